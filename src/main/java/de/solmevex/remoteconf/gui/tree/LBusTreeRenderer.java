/*
 * Draws each tree node with the default label and selection look. It then picks the icon from the
 * node's user object: bus, port, reader address (Integer), or anything else, such as the root's
 * count text.
 */
package de.solmevex.remoteconf.gui.tree;

import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.xmldeviceconfig.rules.LBus;
import de.solmevex.remoteconf.xmldeviceconfig.rules.LBusPort;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

class LBusTreeRenderer extends DefaultTreeCellRenderer
{
	private static final ImageIcon ICON_DATA = Resources.getIcon("/img/data16x16.png");
	private static final ImageIcon ICON_READER = Resources.getIcon("/img/reader16x16.png");
	private static final ImageIcon ICON_LBUS = Resources.getIcon("/img/lbus16x16.png");
	private static final ImageIcon ICON_PORT = Resources.getIcon("/img/slot16x16.png");

	@Override
	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
	{
		// The super call sets text, colours and a default icon first; the setIcon calls below
		// replace only the icon.
		super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);

		// The cast relies on every node being a DefaultMutableTreeNode, which holds for all nodes
		// LBusTreeModel creates.
		Object obj = ((DefaultMutableTreeNode)value).getUserObject();
		if (obj instanceof LBus)
			setIcon(ICON_LBUS);
		else if (obj instanceof LBusPort)
			setIcon(ICON_PORT);
		else if (obj instanceof Integer)
			setIcon(ICON_READER);
		else
			setIcon(ICON_DATA);
		return this;
	}
}
