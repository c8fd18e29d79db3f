package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.panels.DeviceStatusPanel;
import de.solmevex.remoteconf.tools.TextManager;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/** Search: the stand-in terminals appear online under their model; none answering fails. */
class SearchTest
{
	@Test
	void searchFindsBothDevicesThenFailsWhenNoneAnswers() throws Exception
	{
		startDevices("device1", "device2");
		MainWindow window = start();
		search(window);

		assertEquals(2, DeviceManager.getInstance().getDevices().size());
		IntusDevice one = device("00100001");
		assertEquals(IntusDevice.State.ONLINE, one.getState());
		assertEquals(IntusDevice.State.ONLINE, device("00100002").getState());
		assertFalse(one.isBroadcastOnly());

		select(window, one);
		DeviceStatusPanel panel = find(window.getContentPane(), DeviceStatusPanel.class);
		// The card is filled when the device is selected, so the test waits until it shows before
		// reading its page.
		waitFor(() -> panel.isShowing(), "status card");
		String page = onEdt(() -> find(panel, JEditorPane.class).getText());
		for (String shown : new String[] { "00100001", "5600", "terminal-one", "127.0.0.2", "1.4.2", "Hall 1", "Facilities desk" })
		{
			assertTrue(page.contains(shown), shown);
		}

		stopDevices();
		click(window, "searchButton");
		JDialog failed = waitForDialog(d -> message(d).equals(TextManager.get("msg.searchfailed")), "search failed");
		answer(failed, JOptionPane.OK_OPTION);
	}
}
