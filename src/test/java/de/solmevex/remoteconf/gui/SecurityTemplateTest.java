package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.DeviceConfigSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.gui.panels.LoginConfigPanel;
import de.solmevex.remoteconf.tools.TextManager;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JOptionPane;

import org.jdom2.Document;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** Security template upload (ribbon login upload) to one device and to both: sent as their sysconfig.xml. */
class SecurityTemplateTest
{
	/** Opens the template form, enters the group and the three setup passwords, sends it. */
	private static void upload(MainWindow window, String group, boolean tickAutoclone) throws Exception
	{
		// The form is filled in after the click, so the test waits for it to show before typing.
		click(window, "loginUploadButton");
		waitUntilIdle(window);
		LoginConfigPanel form = find(window.getContentPane(), LoginConfigPanel.class);
		waitFor(form::isShowing, "security template form");
		// Enters the maintenance group into the field that shows "0".
		type(fieldShowing(form, "0"), group);
		for (int i = 1; i <= 3; i++)
		{
			// Each pass fills a field that still shows empty text, so the three passes fill setup1
			// to setup3 in turn; the checks read setup1-new and setup3-new back at those levels.
			type(fieldShowing(form, ""), "setup" + i + "-new");
		}
		if (tickAutoclone)
		{
			// The box is found by its label text; get() throws if no box has that label.
			JCheckBox box = all(form, JCheckBox.class).stream()
				.filter(c -> TextManager.get("label.secopt-autoclone").equals(c.getText())).findFirst().get();
			onEdt(() -> {
				box.doClick();
				return null;
			});
		}
		// Saving raises the questions in this order: remember passwords, confirm save, then
		// success.
		press(window, "menu.savechanges");
		answer("msg.rememberpasswords", JOptionPane.OK_OPTION);
		answer("msg.savechanges", JOptionPane.YES_OPTION);
		answer("msg.cfglogin_success", JOptionPane.OK_OPTION);
		waitUntilIdle(window);
	}

	@Test
	void templateGoesToOneDeviceThenToBoth() throws Exception
	{
		List<StandIn> s = startDevices("device1", "device2");
		MainWindow window = start();
		search(window);
		login(window, 3, s.get(0), s.get(1));

		select(window, deviceOf(s.get(0)));
		// Group "0" with autoclone ticked goes to device 1 only.
		upload(window, "0", true);
		Document one = received(s.get(0), "/intus/sysconfig.xml");
		assertEquals("setup3-new", text(one, "/sysconfig/security/setup3-pwd"));
		assertEquals("true", text(one, "/sysconfig/sec-opt/autoclone"));
		// Device 2 was not selected, so it received no file.
		assertNull(received(s.get(1), "/intus/sysconfig.xml"));

		select(window, deviceOf(s.get(0)), deviceOf(s.get(1)));
		// Both devices receive group "12", and with the box not ticked autoclone reads "false".
		upload(window, "12", false);
		for (StandIn d : s)
		{
			Document doc = received(d, "/intus/sysconfig.xml");
			assertEquals("12", text(doc, "/sysconfig/security/maintenance-group"));
			assertEquals("setup1-new", text(doc, "/sysconfig/security/setup1-pwd"));
			assertEquals("false", text(doc, "/sysconfig/sec-opt/autoclone"));
		}
	}
}
