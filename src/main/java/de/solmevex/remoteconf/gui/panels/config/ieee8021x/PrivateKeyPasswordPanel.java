/*
 * Binds an AbstractPasswordPanel to the private key password node with HEX_ASCII_ENCODING on;
 * among the password panels here, it is the only one that passes true for the delete option.
 */
package de.solmevex.remoteconf.gui.panels.config.ieee8021x;

import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;

public final class PrivateKeyPasswordPanel extends AbstractPasswordPanel {
	private static final boolean HEX_ASCII_ENCODING = true;
	private static final boolean HAS_DELETE_OPTION = true;

	public PrivateKeyPasswordPanel(final XmlTreeStringNode xtPassword, final LayoutHelper layoutHelper) {
		super("label.passwordprivatekey", xtPassword, HEX_ASCII_ENCODING, layoutHelper, HAS_DELETE_OPTION);
	}
}
