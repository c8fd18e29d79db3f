/*
 * Binds an AbstractPasswordPanel to an AES customer key node, using "label.showkey" as its second
 * label key, with HEX_ASCII_ENCODING and the delete option both switched off.
 */
package de.solmevex.remoteconf.gui.panels.config.ieee8021x;

import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;

public final class EncryptionKeyAESPanel extends AbstractPasswordPanel {
	private static final boolean HEX_ASCII_ENCODING = false;
	private static final boolean HAS_DELETE_OPTION = false;

	public EncryptionKeyAESPanel(final XmlTreeStringNode xtPassword, final LayoutHelper layoutHelper) {
		super("label.aes-customer-key", "label.showkey", xtPassword, HEX_ASCII_ENCODING, layoutHelper, HAS_DELETE_OPTION);
	}
}
