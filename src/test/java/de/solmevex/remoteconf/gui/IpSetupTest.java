package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.dialogs.IpSetupDialog;
import de.solmevex.remoteconf.gui.panels.DeviceStatusPanel;
import de.solmevex.remoteconf.gui.textfields.ipv4.IPv4AddressTextField;
import de.solmevex.remoteconf.tools.TextManager;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

/**
 * IP setup of a device reachable by broadcast only: a wrong maintenance group fails; the right one
 * sets the values, the device restarts, is found again and shows them.
 */
class IpSetupTest
{
	@Test
	void wrongGroupFailsRightGroupSetsNewValues() throws Exception
	{
		startDevices("device1", "device2,broadcast-only=true");
		MainWindow window = start();
		search(window);
		IntusDevice two = device("00100002");
		assertTrue(two.isBroadcastOnly());
		select(window, two);

		ipSetup(window, "3");
		answer("msg.ipsetupfailed_secid_wcount", JOptionPane.OK_OPTION, "1");

		ipSetup(window, "7");
		answer("msg.ipsetupdone", JOptionPane.OK_OPTION);
		assertEquals(IntusDevice.State.REBOOTING, two.getState());
		// The program looks for the restarted device after 45 s.
		answer(waitForDialog(90, d -> message(d).equals(TextManager.get("msg.sysrebootfinished", "terminal-two")), "found again"), JOptionPane.OK_OPTION);
		assertEquals(IntusDevice.State.ONLINE, two.getState());
		assertFalse(two.isBroadcastOnly());

		select(window, two);
		DeviceStatusPanel panel = find(window.getContentPane(), DeviceStatusPanel.class);
		waitFor(() -> panel.isShowing(), "status card");
		String page = onEdt(() -> find(panel, JEditorPane.class).getText());
		assertTrue(page.contains("127.0.0.1"), page); // the new gateway
	}

	/** Runs IP setup on the selected device with the maintenance group and fixed loopback values. */
	private static void ipSetup(MainWindow window, String group) throws Exception
	{
		click(window, "ipSetupButton");
		answer("msg.ipsetupwarning", JOptionPane.YES_OPTION);
		JDialog dialog = waitForDialog(d -> d instanceof IpSetupDialog, "IP setup dialog");
		onEdt(() -> {
			((JTextField) field(dialog, "maintgroup")).setText(group);
			((JCheckBox) field(dialog, "dhcpCheckBox")).doClick();
			((IPv4AddressTextField) field(dialog, "ipv4_addr")).setText("127.0.0.3");
			((IPv4AddressTextField) field(dialog, "ipv4_netmask")).setText("255.255.0.0");
			((IPv4AddressTextField) field(dialog, "ipv4_gateway")).setText("127.0.0.1");
			return null;
		});
		later(dialog.getRootPane().getDefaultButton()::doClick);
	}
}
