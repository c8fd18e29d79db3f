package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.TcpLinkSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.dialogs.ResetDialog;
import de.solmevex.remoteconf.tools.TextManager;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;

/**
 * Firmware update and reset, of one device and of both at once: what the devices receive, their
 * reboot and the program finding them again (the program's first relocation comes 45 s, after a
 * firmware update 55 s, after the reboot starts).
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RebootTest
{
	/**
	 * Shared by all tests; the firmware files each test writes stay here until the class ends.
	 */
	@TempDir
	static File dir;

	/**
	 * Set once in startProgram and read by every test, so each test starts with the devices as the
	 * previous test left them.
	 */
	private static MainWindow window;
	private static StandIn standIn1;
	private static StandIn standIn2;
	private static IntusDevice one;
	private static IntusDevice two;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// one login dialog gives both devices the same maintenance group
		List<StandIn> started = startDevices("device1", "device2,maintenance-group=0");
		standIn1 = started.get(0);
		standIn2 = started.get(1);
		window = start();
		search(window);
		// The search may not have added the device yet, so the lookup is polled until it returns
		// one.
		one = waitFor(() -> device("00100001"), "device 1");
		two = waitFor(() -> device("00100002"), "device 2");
	}

	/** Logs in to both devices at setup2, while the program's background load after their search or reboot may still run. */
	private static void loginBoth() throws Exception
	{
		// Login applies to the selected devices, so both are selected first; one login dialog then
		// covers both.
		select(window, one, two);
		// Level 1 is the level offered and preselected, and level 2 is the level chosen.
		login(window, 1, 2, "setup2pwd");
		// Waits for the login and any load still running before the test changes the selection.
		waitUntilIdle(window);
	}

	private static void awaitCommands(StandIn standIn, String commands) throws Exception
	{
		waitFor(() -> commands.equals(commands(standIn)), commands);
	}

	@Test
	@Order(1)
	void firmwareToOneDeviceAndWarmResetOfTheOtherRebootBothAndFindThemAgain() throws Exception
	{
		loginBoth();
		select(window, one);
		click(window, "fwUpdateButton");
		File firmware = makeFile(dir, "one.ifw", 40_000);
		chooseFile(firmware);
		// With a single device the success message announces the reboot; with both devices at once
		// (second test) a different message appears.
		answer("msg.fwupdatesuccessreboot", JOptionPane.OK_OPTION);
		waitUntilIdle(window);
		assertArrayEquals(Files.readAllBytes(firmware.toPath()), received(standIn1, "/intus/update.ifw"));
		// The state changes as soon as the update succeeds, long before the device is found again.
		assertEquals(IntusDevice.State.REBOOTING, one.getState());

		select(window, two);
		click(window, "rebootButton");
		JDialog reset = waitForDialog(d -> d instanceof ResetDialog, "reset dialog");
		// The first mode is preselected, and confirming it unchanged sends "reset warm".
		assertTrue(all(reset.getContentPane(), JRadioButton.class).get(0).isSelected());
		ok(reset);
		awaitCommands(standIn2, "reset warm\n");

		// Device one is found 55 s after its reboot starts and device two 45 s after its own, so
		// device two appears first if its reset follows within 10 s.
		answer(waitForDialog(60, d -> message(d).equals(TextManager.get("msg.sysrebootfinished", "terminal-two")), "two found"), JOptionPane.OK_OPTION);
		answer(waitForDialog(20, d -> message(d).equals(TextManager.get("msg.sysrebootfinished", "terminal-one")), "one found"), JOptionPane.OK_OPTION);
		// Once both messages are acknowledged, both devices count as online again.
		assertEquals(IntusDevice.State.ONLINE, one.getState());
		assertEquals(IntusDevice.State.ONLINE, two.getState());
	}

	@Test
	@Order(2)
	void firmwareToBothAtOnce() throws Exception
	{
		// loginBoth leaves both devices selected, so the update goes to both.
		loginBoth();
		click(window, "fwUpdateButton");
		File firmware = makeFile(dir, "both.ifw", 25_000);
		chooseFile(firmware);
		// The wait can be as long as 80, because both devices reboot and must be found again
		// before this one message appears.
		answer(waitForDialog(80, d -> message(d).equals(TextManager.get("msg.fwupdatesuccess")), "update done"), JOptionPane.OK_OPTION);
		waitUntilIdle(window);
		byte[] sent = Files.readAllBytes(firmware.toPath());
		assertArrayEquals(sent, received(standIn1, "/intus/update.ifw"));
		assertArrayEquals(sent, received(standIn2, "/intus/update.ifw"));
		assertEquals(IntusDevice.State.ONLINE, one.getState());
		assertEquals(IntusDevice.State.ONLINE, two.getState());
	}

	@Test
	@Order(3)
	void resetOfBothAtOnceWithSystemReboot() throws Exception
	{
		loginBoth();
		click(window, "rebootButton");
		JDialog reset = waitForDialog(d -> d instanceof ResetDialog, "reset dialog");
		// The fourth mode is taken by position, and the next line checks that its label is the
		// cold reset.
		JRadioButton cold = all(reset.getContentPane(), JRadioButton.class).get(3);
		assertEquals(TextManager.get("reset.cold"), cold.getText());
		onEdt(() -> {
			cold.doClick();
			// Ticking the dialog's only checkbox adds "sysboot" to the cold reset command.
			find(reset.getContentPane(), JCheckBox.class).doClick();
			return null;
		});
		ok(reset);
		awaitCommands(standIn1, "reset cold sysboot\n");
		// Device 2 was reset warm in the first test, so its log holds that line before the new
		// one.
		awaitCommands(standIn2, "reset warm\nreset cold sysboot\n");
	}
}
