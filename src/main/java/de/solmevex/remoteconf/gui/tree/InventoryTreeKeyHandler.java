/*
 * Expands or collapses the selected JXTreeTable row on a key press, but only when a row is
 * selected and no modifier key is held.
 */
package de.solmevex.remoteconf.gui.tree;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import org.jdesktop.swingx.JXTreeTable;

public final class InventoryTreeKeyHandler extends KeyAdapter {

	@Override public void keyPressed(KeyEvent e) {
		JXTreeTable tree = (JXTreeTable) e.getSource();
		int row = tree.getSelectedRow();
		int code = e.getKeyCode();
		int mod = e.getModifiersEx();
		if (row != -1 && mod == 0) {
			// Plus, numpad add, right arrow and key code 227 expand the row, and the matching
			// minus group below collapses it.
			if (code == KeyEvent.VK_PLUS || code == KeyEvent.VK_ADD || code == KeyEvent.VK_RIGHT || code == 227) {
				tree.expandRow(row);
			}
			else if (code == KeyEvent.VK_MINUS || code == KeyEvent.VK_SUBTRACT || code == KeyEvent.VK_LEFT || code == 226) {
				tree.collapseRow(row);
			}
		}
	}
	
}
