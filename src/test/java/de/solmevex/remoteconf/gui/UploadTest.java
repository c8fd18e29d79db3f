package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.TcpLinkSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.tools.ByteHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;

/** Mask, audio, keyboard layout and logo sent to a device logged in at setup2; the size limit for one and for two devices. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UploadTest
{
	/**
	 * Shared by all tests; the made-up files stay here for the whole class.
	 */
	@TempDir
	static File dir;

	private static MainWindow window;
	private static StandIn standIn;
	private static StandIn standIn2;

	/**
	 * Logs in once at level 2, offered at level 1, for both devices; every test depends on that
	 * login.
	 */
	@BeforeAll
	static void startProgram() throws Exception
	{
		// one login dialog gives both devices the same maintenance group
		List<StandIn> started = startDevices("device1", "device2,maintenance-group=0");
		standIn = started.get(0);
		standIn2 = started.get(1);
		window = start();
		search(window);
		select(window, waitFor(() -> device("00100001"), "device 1"), waitFor(() -> device("00100002"), "device 2"));
		login(window, 1, 2, "setup2pwd");
		waitUntilIdle(window);
	}

	/**
	 * Runs first, while both devices are selected from the login.
	 */
	@Test
	@Order(0)
	void aFileOverTheLimitToSeveralDevicesGivesTheTooBigMessageWithTheLimit() throws Exception
	{
		select(window, device("00100001"), device("00100002"));
		click(window, "keyboardButton");
		// 50 * 1024 + 1 = 51201 bytes, one byte over the limit.
		chooseFile(makeFile(dir, "big2.ikf", 50 * 1024 + 1));
		// The message names the limit of 51200 bytes in its readable form.
		answer("msg.keyboardtoobig", JOptionPane.OK_OPTION, ByteHelper.humanReadableByteCount(50 * 1024, false));
		waitUntilIdle(window);
		// Neither device receives any part of the file.
		assertNull(received(standIn, "/intus/keyboard.qml"));
		assertNull(received(standIn2, "/intus/keyboard.qml"));
	}

	@Test
	@Order(1)
	void aFileOverTheLimitGivesTheTooBigMessageAndSendsNothing() throws Exception
	{
		// Leaves only device 1 selected, and the next test sends to that selection.
		select(window, device("00100001"));
		click(window, "keyboardButton");
		chooseFile(makeFile(dir, "big.ikf", 50 * 1024 + 1));
		answer("msg.keyboardtoobig", JOptionPane.OK_OPTION, ByteHelper.humanReadableByteCount(50 * 1024, false));
		waitUntilIdle(window);
		assertNull(received(standIn, "/intus/keyboard.qml"));
	}

	@Test
	@Order(2)
	void eachFileArrivesAtItsDevicePath() throws Exception
	{
		// Columns: button, file name, size in bytes, device path, success message key.
		String[][] jobs = {
			{ "maskButton", "screen.igma", "30000", "/intus/gui.igma", "msg.masksuccess" },
			{ "audioButton", "beep.iaa", "7000", "/intus/audio.iaa", "msg.audiosuccess" },
			{ "keyboardButton", "layout.ikf", "51200", "/intus/keyboard.qml", "msg.keyboardsuccess" },
			{ "logoButton", "logo.png", "2500", "/intus/custom/logo.png", "msg.logosuccess" } };
		for (String[] job : jobs)
		{
			click(window, job[0]);
			File file = makeFile(dir, job[1], Integer.parseInt(job[2]));
			chooseFile(file);
			answer(job[4], JOptionPane.OK_OPTION);
			waitUntilIdle(window);
			// Only device 1 is checked, since it is the only device selected.
			assertArrayEquals(Files.readAllBytes(file.toPath()), received(standIn, job[3]), job[3]);
		}
	}
}
