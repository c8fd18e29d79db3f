/*
 * Checks that adding a device by address puts exactly that one device in the list and brings it
 * online, while an unresolvable name only shows an error. Two devices are started but only one is
 * added, so the count of one shows that the search was limited to the given address. The add
 * helper drives the add dialog the way a user would.
 */
package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.dialogs.AddDeviceDialog;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/** Add device: an address adds the one device there; a name that does not resolve is reported. */
class AddDeviceTest
{
	@Test
	void addressAddsThatDeviceAndUnknownNameIsReported() throws Exception
	{
		startDevices("device1", "device2");
		MainWindow window = start();

		// The device count of 1 and the online state of serial 00100002 are the proof that this
		// address reached only that device.
		add(window, "127.0.0.3");
		answer("msg.searchsuccess", JOptionPane.OK_OPTION);
		assertEquals(1, DeviceManager.getInstance().getDevices().size());
		assertEquals(IntusDevice.State.ONLINE, device("00100002").getState());

		// The .invalid top-level domain is reserved and never resolves, so this name reliably
		// takes the error path.
		add(window, "no-such-terminal.invalid");
		answer("msg.hostnotresolved", JOptionPane.OK_OPTION);
		// The count stays at 1: a failed lookup adds no entry.
		assertEquals(1, DeviceManager.getInstance().getDevices().size());
	}

	/** Clicks "add", types the address into its dialog and confirms. */
	private static void add(MainWindow window, String address) throws Exception
	{
		click(window, "addButton");
		// The dialog is matched by its class, not its title, so the match holds in either
		// language.
		JDialog dialog = waitForDialog(d -> d instanceof AddDeviceDialog, "add dialog");
		onEdt(() -> {
			find(dialog.getContentPane(), JTextField.class).setText(address);
			// Pressing the root pane's default button confirms the dialog as Enter would, without
			// looking up the button's localized text.
			dialog.getRootPane().getDefaultButton().doClick();
			return null;
		});
	}
}
