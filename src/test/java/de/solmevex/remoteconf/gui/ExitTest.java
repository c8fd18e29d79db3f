/*
 * Drives the three ways of quitting the main window while a modified device is selected: the
 * application menu's footer entry, the Escape key binding on the root pane and the window's close
 * box. Declining the modified-device question leaves the window displayable with no exit status,
 * and accepting it ends the program with status 0. The question helper matches the dialog by its
 * message text.
 */
package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.tree.DeviceTree;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.tree.TreePath;

import org.junit.jupiter.api.Test;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryFooter;

/** Exit through the menu's footer entry, the Escape key and the close box, asking first for a modified device. */
class ExitTest
{
	@Test
	void exitAsksForAModifiedDeviceThenEnds() throws Exception
	{
		// The device is created, registered and selected on the event thread, and it is only then
		// marked modified, so the exit path has a modified selected device to ask about.
		MainWindow window = start();
		IntusDevice device = onEdt(() -> {
			IntusDevice d = new IntusDevice("00100001");
			d.getDeviceInfo().setModel("5600");
			DeviceManager.getInstance().addDevice(d);
			DeviceTree tree = find(window.getContentPane(), DeviceTree.class);
			// The path has to match the tree's shape: the root, then the model string "5600" set
			// above, then the device itself.
			tree.setSelectionPath(new TreePath(new Object[] { tree.getModel().getRoot(), "5600", d }));
			d.setModified(true);
			return d;
		});
		// The device manager's current device follows the tree selection, so the question below
		// concerns this device.
		assertSame(device, DeviceManager.getInstance().getDevice());

		// Exit is looked up as the first footer entry and then checked by its text, so a reordered
		// footer fails here and not later.
		RibbonApplicationMenuEntryFooter footer = window.getRibbon().getApplicationMenu().getFooterEntries().get(0);
		assertEquals(TextManager.get("common.exit"), footer.getText());
		// The action is started through later, and the question it raises is then answered from
		// this thread by answer.
		later(() -> footer.getMainActionListener().actionPerformed(new ActionEvent(footer, ActionEvent.ACTION_PERFORMED, "")));
		answer(question(), JOptionPane.NO_OPTION);

		// Escape is bound in the root pane's WHEN_IN_FOCUSED_WINDOW input map, and the action key
		// found there is then looked up in the root pane's action map.
		Object escape = window.getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW)
				.get(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		later(() -> window.getRootPane().getActionMap().get(escape)
				.actionPerformed(new ActionEvent(window, ActionEvent.ACTION_PERFORMED, "")));
		answer(question(), JOptionPane.NO_OPTION);
		// Two NO answers in a row must both keep the program running: the window is still
		// displayable and no exit status has been set.
		assertTrue(window.isDisplayable());
		assertNull(getExitStatus());

		// A WINDOW_CLOSING event has the same effect as pressing the close box.
		later(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
		answer(question(), JOptionPane.YES_OPTION);
		// waitFor polls until an exit status is set, and a YES answer must give status 0.
		assertEquals(0, waitFor(() -> getExitStatus(), "exit"));
		assertFalse(window.isDisplayable());
	}

	private static JDialog question() throws Exception
	{
		return waitForDialog(d -> message(d).equals(TextManager.get("msg.terminalmodified")), "device modified question");
	}
}
