/*
 * Renders flex configuration nodes by choosing an icon from the node's type, on top of the default
 * rendering. The text, colours and fallback icon come from DefaultTreeCellRenderer, which labels
 * the node through JTree's default convertValueToText. A node of a type not listed keeps the
 * default leaf, open or closed icon.
 */
package de.solmevex.remoteconf.gui.tree;

import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexDev;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexGW;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexKnob;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FreeFlexReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.NoCommReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.NoFlexReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.OfflineReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBus;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBusConfiguration;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBusPort;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renderer fuer die Darstellung einer Flex-Konfiguration
 * 
 */
class FlexTreeRenderer extends DefaultTreeCellRenderer {

	private static final ImageIcon ICON_LBUSCONF = Resources.getIcon("/img/flexcfg16x16.png");
	private static final ImageIcon ICON_NOFLEX   = Resources.getIcon("/img/flexnoflex16x16.png");
	private static final ImageIcon ICON_LBUS     = Resources.getIcon("/img/flexlbus16x16.png");
	private static final ImageIcon ICON_PORT     = Resources.getIcon("/img/flexslot16x16.png");
	private static final ImageIcon ICON_FREE     = Resources.getIcon("/img/flexfree16x16.png");
	private static final ImageIcon ICON_FLEXDEV  = Resources.getIcon("/img/flexdev16x16.png");
	private static final ImageIcon ICON_FLEXGW   = Resources.getIcon("/img/flexgw16x16.png");
	private static final ImageIcon ICON_FLEXCOM  = Resources.getIcon("/img/flexcomm16x16.png");

	@Override
	public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean sel, final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
		// The superclass sets the text, the selection colours and a default icon, so the checks
		// below only replace the icon.
		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

		// This check stands apart from the else-if chain below, so any match further down would
		// replace this icon.
		if (value instanceof TCLBusConfiguration) {
			setIcon(ICON_LBUSCONF);
		}
		// Within the chain the first matching type wins, so a node that is an instance of several
		// listed types gets the earliest one's icon.
		if (value instanceof TCLBus) {
			setIcon(ICON_LBUS);
		} else if (value instanceof TCLBusPort) {
			setIcon(ICON_PORT);
		} else if (value instanceof FlexGW) {
			setIcon(ICON_FLEXGW);
		} else if (value instanceof FlexDev) {
			setIcon(ICON_FLEXDEV);
		} else if (value instanceof OfflineReader) {
			setIcon(ICON_FREE);
		} else if (value instanceof FreeFlexReader) {
			setIcon(ICON_FREE);
		} else if (value instanceof FlexKnob) {
			setIcon(ICON_FLEXDEV);
		} else if (value instanceof NoFlexReader) {
			setIcon(ICON_NOFLEX);
		} else if (value instanceof NoCommReader) {
			setIcon(ICON_FLEXCOM);
		}
		return this;

	}
}
