/*
 * Removes found devices from the program through the remove button, the Delete key on the device
 * tree, and remove-all, each confirmed in a yes/no question. The test checks the device manager's
 * list after each answer: yes removes, no keeps.
 */
package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.gui.tree.DeviceTree;

import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** Remove the selected device (button, Delete key) after a yes/no question, and remove all. */
class RemoveDeviceTest
{
	@Test
	void removeSelectedByButtonOrDeleteKeyThenRemoveAll() throws Exception
	{
		startDevices("device1", "device2");
		MainWindow window = start();
		search(window);

		select(window, device("00100001"));
		click(window, "removeButton");
		answer("msg.remove", JOptionPane.YES_OPTION);
		assertNull(device("00100001"));
		// One device is left of the two found.
		assertEquals(1, DeviceManager.getInstance().getDevices().size());

		select(window, device("00100002"));
		DeviceTree tree = find(window.getContentPane(), DeviceTree.class);
		// A focus request may not be granted at once, so it is posted again on each poll until the
		// tree owns the focus.
		waitFor(() -> {
			later(tree::requestFocus);
			return tree.isFocusOwner();
		}, "tree focus");
		// Sends the Delete key as a typed character; the tree reacts to it as to the remove
		// button.
		later(() -> tree.dispatchEvent(new KeyEvent(tree, KeyEvent.KEY_TYPED, System.currentTimeMillis(), 0,
				KeyEvent.VK_UNDEFINED, (char) KeyEvent.VK_DELETE)));
		// Answering no leaves the device in place.
		answer("msg.remove", JOptionPane.NO_OPTION);
		assertNotNull(device("00100002"));

		click(window, "removeAllButton");
		answer("msg.removeall", JOptionPane.YES_OPTION);
		assertTrue(DeviceManager.getInstance().getDevices().isEmpty());
	}
}
