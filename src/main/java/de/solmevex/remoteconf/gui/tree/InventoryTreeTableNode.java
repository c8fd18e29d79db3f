/*
 * Tree-table node with two columns: column 0 is a key that setKey can replace, and column 1 is a
 * fixed value. The node also carries a fixed icon that the cell renderer reads.
 */
package de.solmevex.remoteconf.gui.tree;

import javax.swing.Icon;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public class InventoryTreeTableNode extends AbstractMutableTreeTableNode {
	
	private final String value;
	private String key;
	private final Icon icon;
	
	public InventoryTreeTableNode(String key, String value, Icon icon) {
		this.key = key;
		this.value = value;
		this.icon = icon;
	}
	
	public Icon getIcon() { return this.icon; }

	public void setKey(String key) { this.key = key; }
	
	@Override public Object getValueAt(int column) {
		if (column == 0) {
			return key;
		}
		else if (column == 1) {
			return value;
		}
		else {
			// Any column other than 0 or 1 throws here, which matches the two columns that
			// getColumnCount reports.
			throw new IllegalStateException();
		}
	}

	@Override
	public int getColumnCount() {
		return 2;
	}

}
