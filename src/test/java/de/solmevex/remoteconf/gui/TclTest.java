package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.TclStatusPageSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.panels.DeviceStatusPanel;
import de.solmevex.remoteconf.gui.panels.TclPanel;
import de.solmevex.remoteconf.tools.TextManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Device;
import standin.StandIn;
import standin.TclService;

/** TCL terminal: command, file and set time reach the device and its answers show; an active channel is refused. */
class TclTest
{
	@Test
	void terminalSendsCommandFileAndTimeThenDisconnects(@TempDir Path dir) throws Exception
	{
		// Device 2 is started in active data port mode for the refusal at the end.
		List<StandIn> standIns = startDevices("device1", "device2,dataport-mode=active");
		Device one = standIns.get(0).getDevice();
		File received = new File(one.getReceivedDir(), TclService.RECEIVED_FILE);
		MainWindow window = start();
		search(window);
		IntusDevice device = device("00100001");
		select(window, device);
		click(window, "tclButton");
		waitUntilIdle(window);
		TclPanel panel = find(window.getContentPane(), TclPanel.class);
		assertTrue(onEdt(panel::isShowing));
		assertTrue(device.getConnmanTcl().isConnected());
		// Read by reflection from the panel's private fields; the same is done for the input and
		// buttons below.
		JTextArea console = field(panel, "consoleOutput");

		JComboBox<String> input = field(panel, "inputField");
		onEdt(() -> {
			((JTextField) input.getEditor().getEditorComponent()).setText("PRINT 'hello'");
			((JButton) field(panel, "sendButton")).doClick();
			return null;
		});
		// The console echoes the command and the device's "ok", both ended by CRLF.
		waitFor(() -> console.getText().contains("PRINT 'hello'\r\nok\r\n"), "answer in the console");
		// ISO-8859-1 maps each byte to one character, so text lengths equal byte lengths.
		assertTrue(new String(Files.readAllBytes(received.toPath()), StandardCharsets.ISO_8859_1).startsWith("PRINT 'hello'\r\n"));

		StringBuilder script = new StringBuilder();
		for (int i = 0; i < 500; i++)
		{
			// Each line is 17 characters plus the digits of i: 10 one-digit, 90 two-digit and 400
			// three-digit lines give 8500 + 1390 = 9890 bytes.
			script.append("SETVAR,'line ").append(i).append("':\r\n");
		}
		File tcl = dir.resolve("script.tcl").toFile();
		Files.write(tcl.toPath(), script.toString().getBytes(StandardCharsets.ISO_8859_1));
		later(((JButton) field(panel, "selectTclFileButton"))::doClick);
		chooseFile(tcl);
		later(((JButton) field(panel, "sendTclFileButton"))::doClick);
		answer("msg.tclfilesuccess", JOptionPane.OK_OPTION);
		// The file is complete when it holds the 15-byte command plus the script, 15 + 9890 = 9905
		// bytes.
		waitFor(() -> received.length() == "PRINT 'hello'\r\n".length() + tcl.length(), "whole file received");
		assertTrue(new String(Files.readAllBytes(received.toPath()), StandardCharsets.ISO_8859_1).endsWith(script.toString()));

		clickToolbar(panel, "menu.settime");
		// Only the first 20 characters of the text are compared.
		String asked = TextManager.get("msg.tcldatestimeset").substring(0, 20);
		answer(waitForDialog(d -> message(d).startsWith(asked), "read back question"), JOptionPane.YES_OPTION);
		String time = waitFor(() -> one.get("clock-time"), "clock set"); // set after clock-date
		String date = one.get("clock-date");
		// Rearranges the stored date: characters 2–3, then 0–1, then everything from index 5,
		// joined by dots; "ABCD_EF" gives "CD.AB.EF", then a space and the time.
		String readBack = date.substring(2, 4) + "." + date.substring(0, 2) + "." + date.substring(5) + " " + time;
		waitFor(() -> console.getText().contains(readBack), "time read back");

		clickToolbar(panel, "menu.disconnect");
		DeviceStatusPanel status = find(window.getContentPane(), DeviceStatusPanel.class);
		waitFor(status::isShowing, "status card");
		waitFor(() -> "".equals(one.get("tcl-client")), "device sees the client leave");
		assertFalse(device.getConnmanTcl().isConnected());

		select(window, device("00100002"));
		click(window, "tclButton");
		// The active data port refuses the terminal, and the window stays on the status card.
		answer("msg.tclmodeactive", JOptionPane.OK_OPTION);
		assertTrue(onEdt(status::isShowing));
	}
}
