/*
 * Renders InventoryTreeTableNode rows in a SwingX tree: the node's getIcon supplies the icon, and
 * its column-0 value supplies the text.
 */
package de.solmevex.remoteconf.gui.tree;

import javax.swing.Icon;

import org.jdesktop.swingx.renderer.DefaultTreeRenderer;
import org.jdesktop.swingx.renderer.IconValue;
import org.jdesktop.swingx.renderer.StringValue;

public class InventoryTreeCellRenderer extends DefaultTreeRenderer {

	public InventoryTreeCellRenderer() {
		super(new InventoryTreeCellIconValue(), new InventoryTreeCellStringValue(), false);
	}

	
	
	private static final class InventoryTreeCellIconValue implements IconValue {
		@Override
		public Icon getIcon(Object value) {
			// A null value yields no icon, while a value that is not a node fails the cast with a
			// ClassCastException.
			InventoryTreeTableNode node = (InventoryTreeTableNode) value;
			return (node!=null ? node.getIcon() : null);
		}
	}

	private static final class InventoryTreeCellStringValue implements StringValue {
		@Override
		public String getString(Object value) {
			InventoryTreeTableNode node = (InventoryTreeTableNode) value;
			// Column 0 of a node is its key, so the key is the displayed text.
			return (node!=null ? node.getValueAt(0).toString() : null);
		}
	}

}
