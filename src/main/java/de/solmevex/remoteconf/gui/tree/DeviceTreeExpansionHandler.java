/*
 * Reacts to a node being expanded by also expanding the rows that follow it, one after another,
 * until it reaches a row whose node is a device or the end of the tree.
 */
package de.solmevex.remoteconf.gui.tree;

import de.solmevex.remoteconf.datatype.IntusDevice;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.tree.TreePath;

class DeviceTreeExpansionHandler implements TreeExpansionListener {
	@Override
	public void treeCollapsed(TreeExpansionEvent pEvent) {
	}

	@Override
	public void treeExpanded(TreeExpansionEvent pEvent) {
		JTree tree = (JTree)pEvent.getSource();
		TreePath path = pEvent.getPath();
		int row = tree.getRowForPath(path);
		// Example: expanding the node at row 3 expands row 3, then row 4 and so on. It stops once
		// the next row holds an IntusDevice or lies past getRowCount(). The row check comes first,
		// so getPathForRow's result is not used past the end.
		do { // expand the following rows until a device row is reached
			tree.expandRow(row);
			row++;
			path = tree.getPathForRow(row);
		} while (row < tree.getRowCount() && !(path.getLastPathComponent() instanceof IntusDevice));
	}
}
