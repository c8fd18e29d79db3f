/*
 * Logs in to one device, opens its configuration, visits all nine tabs and checks that the
 * device's values appear. It then edits two fields, saves, and checks the XML files the device
 * received. A second pass enters an invalid address, which blocks saving. Discard must then leave
 * the received file byte-for-byte unchanged.
 */
package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.DeviceConfigSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.gui.panels.config.ConfigurationTabbedPane;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;

import org.jdom2.Document;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/**
 * Configuration (ribbon configuration button): the tabs show the stand-in's values, Save sends both
 * files, a malformed value keeps Save from sending, Discard sends nothing.
 */
class ConfigurationTest
{
	@Test
	void tabsShowTheDeviceSaveSendsInvalidValueBlocksAndDiscardSendsNothing() throws Exception
	{
		StandIn s = startDevices("device1").get(0);
		MainWindow window = start();
		search(window);
		select(window, deviceOf(s));
		// Configuration needs a login; this one is at setup level 1.
		login(window, 1, s);

		ConfigurationTabbedPane tabs = openConfiguration(window);
		List<String> seen = new ArrayList<>();
		// shown only collects showing components, so each tab must be selected before its texts
		// can be read.
		for (int i = 0; i < tabs.getTabCount(); i++)
		{
			// The lambda needs an effectively final copy of the loop index.
			int tab = i;
			onEdt(() -> {
				tabs.setSelectedIndex(tab);
				return null;
			});
			seen.addAll(shown(tabs));
		}
		assertEquals(9, tabs.getTabCount());
		assertTrue(seen.containsAll(List.of("TCP/IP", "3001", "terminal", "MIFARE", deviceText("tclconfig", "wiring.mp"),
			deviceText("tclconfig", "bmi.small"), deviceText("sysconfig", "saver.5min"), "ntp.example.org",
			deviceText("sysconfig", "offset.manual"))), seen.toString());

		// change the host name and a time server, save
		selectTab(tabs, "tab.terminalipconfig");
		// Fields are found by the value they currently show, which avoids depending on their
		// layout.
		type(fieldShowing(tabs, "terminal"), "terminal-new");
		selectTab(tabs, "tab.terminaltimeconfig");
		type(fieldShowing(tabs, "ntp.example.org"), "ntp2.example.org");
		press(window, "menu.savechanges");
		// Saving raises three boxes in order: remember passwords, confirm the save, report
		// success.
		answer("msg.rememberpasswords", JOptionPane.OK_OPTION);
		answer("msg.savechanges", JOptionPane.YES_OPTION);
		answer("msg.writesuccess", JOptionPane.OK_OPTION);
		Document sys = received(s, "/intus/sysconfig.xml");
		assertEquals("terminal-new", text(sys, "/sysconfig/ip-options/hostname"));
		assertEquals("ntp2.example.org", text(sys, "/sysconfig/time/ntp/server[@id='1']"));
		Document tcl = received(s, "/intus/tclconfig.xml");
		assertEquals("3001", text(tcl, "/tclconfig/channel/tcp/port"));
		// The version element is expected to be absent from the downloaded file.
		assertNull(text(tcl, "/tclconfig/tcl/version"), "removed before download");

		// a malformed IPv4 address is reported and not sent
		Path sent = s.getDevice().getReceivedDir().toPath().resolve("intus/sysconfig.xml");
		// Bytes captured before the blocked save are compared after the discard.
		byte[] before = Files.readAllBytes(sent);
		ConfigurationTabbedPane again = openConfiguration(window);
		selectTab(again, "tab.terminalipconfig");
		// An octet of 300 is above 255, so the address is invalid.
		type(fieldShowing(again, "10.0.0.1"), "10.0.0.300");
		assertTrue(shown(again).contains(deviceText("sysconfig", "msg.ipv4")));
		press(window, "menu.savechanges");
		answer("msg.formcontainserrors", JOptionPane.OK_OPTION);

		// discard: nothing sent
		press(window, "menu.discardchanges");
		answer("msg.discardchanges", JOptionPane.YES_OPTION);
		// Waiting for idle first means a late send would still change the file before the
		// comparison.
		waitUntilIdle(window);
		assertArrayEquals(before, Files.readAllBytes(sent));
	}
}
