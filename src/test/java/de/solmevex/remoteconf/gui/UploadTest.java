package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.TcpLinkSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.tools.ByteHelper;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import standin.StandIn;

/** Mask, audio, keyboard layout and logo sent to a device logged in at setup2; the size limit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class UploadTest
{
	@TempDir
	static File dir;

	private static MainWindow window;
	private static StandIn standIn;

	@BeforeAll
	static void startProgram() throws Exception
	{
		standIn = startDevices("device1").get(0);
		window = start();
		search(window);
		select(window, waitFor(() -> device("00100001"), "device"));
		login(window, 1, 2, "setup2pwd");
		waitUntilIdle(window);
	}

	@Test
	@Order(1)
	void aFileOverTheLimitGivesTheTooBigMessageAndSendsNothing() throws Exception
	{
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
			assertArrayEquals(Files.readAllBytes(file.toPath()), received(standIn, job[3]), job[3]);
		}
	}
}
