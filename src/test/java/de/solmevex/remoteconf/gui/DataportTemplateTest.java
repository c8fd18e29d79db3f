/*
 * Uploads a data port template first to one selected device and then to two, and checks the TCP
 * port in each device's received tclconfig.xml. Both devices are logged in at level 3 beforehand.
 * The first upload must leave the unselected device without a file.
 */
package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.DeviceConfigSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.gui.panels.DataportConfigPanel;

import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

import standin.StandIn;

/** Data port template upload (ribbon data port upload) to one device and to both: sent as their tclconfig.xml. */
class DataportTemplateTest
{
	/** Opens the template form, enters the TCP port, sends it. */
	private static void upload(MainWindow window, String port) throws Exception
	{
		click(window, "dataportUploadButton");
		waitUntilIdle(window);
		DataportConfigPanel form = find(window.getContentPane(), DataportConfigPanel.class);
		waitFor(form::isShowing, "data port template form");
		// The field is found by its default port, 3001, and overwritten.
		type(fieldShowing(form, "3001"), port);
		press(window, "menu.savechanges");
		answer("msg.savechanges", JOptionPane.YES_OPTION);
		answer("msg.cfgdataport_success", JOptionPane.OK_OPTION);
		waitUntilIdle(window);
	}

	@Test
	void templateGoesToOneDeviceThenToBoth() throws Exception
	{
		List<StandIn> s = startDevices("device1", "device2");
		MainWindow window = start();
		search(window);
		// Both devices are logged in at once at setup level 3.
		login(window, 3, s.get(0), s.get(1));

		select(window, deviceOf(s.get(0)));
		upload(window, "4001");
		assertEquals("4001", text(received(s.get(0), "/intus/tclconfig.xml"), "/tclconfig/channel[@id='A']/tcp/port"));
		// received returns null when no file arrived, so this proves the unselected device was
		// skipped.
		assertNull(received(s.get(1), "/intus/tclconfig.xml"));

		// Selecting both devices makes the upload go to each of them.
		select(window, deviceOf(s.get(0)), deviceOf(s.get(1)));
		upload(window, "5001");
		for (StandIn d : s)
		{
			assertEquals("5001", text(received(d, "/intus/tclconfig.xml"), "/tclconfig/channel[@id='A']/tcp/port"));
		}
	}
}
