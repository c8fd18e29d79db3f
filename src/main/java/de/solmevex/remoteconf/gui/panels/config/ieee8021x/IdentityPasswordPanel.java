/*
 * Binds an AbstractPasswordPanel to an identity password node with HEX_ASCII_ENCODING on and no
 * delete option, through the superclass constructor that takes a single label key.
 */
package de.solmevex.remoteconf.gui.panels.config.ieee8021x;

import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;

public final class IdentityPasswordPanel extends AbstractPasswordPanel {
	private static final boolean HEX_ASCII_ENCODING = true;
	private static final boolean HAS_DELETE_OPTION = false;

	public IdentityPasswordPanel(final XmlTreeStringNode xtPassword, final LayoutHelper layoutHelper) {
		super("label.password", xtPassword, HEX_ASCII_ENCODING, layoutHelper, HAS_DELETE_OPTION);
	}
}
