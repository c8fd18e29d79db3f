/*
 * Binds an AbstractPasswordPanel to a SIM PIN node, passing "label.showpin" as its second label
 * key, with HEX_ASCII_ENCODING and the delete option both off.
 */
package de.solmevex.remoteconf.gui.panels.config.ieee8021x;

import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;

public final class SimPinPanel extends AbstractPasswordPanel {
	private static final boolean HEX_ASCII_ENCODING = false;
	private static final boolean HAS_DELETE_OPTION = false;

	public SimPinPanel(final XmlTreeStringNode xtPassword, final LayoutHelper layoutHelper) {
		super("label.sim-pin", "label.showpin", xtPassword, HEX_ASCII_ENCODING, layoutHelper, HAS_DELETE_OPTION);
	}
}
