/*
 * Sends a reader firmware file to readers 1 and 2 of a terminal that has a reader at address 1
 * only. The firmware is 3000 bytes, written to a temporary .irfw file and loaded into the firmware
 * dialog. The test then waits for the byte progress and checks the result table: a partial
 * terminal row, success for reader 1 and the error for the missing reader 2. Finally it checks
 * that the last action the device received names both readers and carries the firmware as Base64.
 */
package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.ReaderActionSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.gui.blockingtasks.LbasActionDownloadResult;
import de.solmevex.remoteconf.gui.dialogs.LbasSetup_RfwExecDialog;
import de.solmevex.remoteconf.tools.TextManager;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Base64;
import java.util.List;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/** Reader firmware to readers 1 and 2 of a terminal that has a reader at address 1 only. */
class ReaderFirmwareTest
{
	@Test
	void firmwareReachesReaderOneAndTheMissingReaderShowsItsError(@TempDir Path dir) throws Exception
	{
		MainWindow window = startLoggedIn("device1,lbus-readers=1");
		// Each byte is its index cast to byte, so the values run 0 to 127, then -128 to -1, and
		// then repeat. That gives a content which the Base64 check below can compare byte by byte.
		byte[] firmware = new byte[3000];
		for (int i = 0; i < firmware.length; i++)
		{
			firmware[i] = (byte) i;
		}
		File irfw = dir.resolve("reader.irfw").toFile();
		Files.write(irfw.toPath(), firmware);

		select(window, device("00100001"));
		choose(window, "rfwdlexecute");
		JDialog setup = waitForDialog(LbasSetup_RfwExecDialog.class::isInstance, "firmware dialog");
		onEdt(() -> {
			((LbasSetup_RfwExecDialog) setup).processFile(irfw);
			return null;
		});
		tick(setup, 1, 2);
		ok(setup);

		// The progress window shows the total size, so "/ 3000 bytes" appears only when the whole
		// file is being sent.
		waitForProgress("/ 3000 bytes");
		String desc = TextManager.get("lbas.desc.rfwdlexecute");
		// Row order: the terminal row with an empty reader cell and the partial status, then
		// reader 1 with success value 100, then reader 2 with its error text.
		assertEquals(List.of(
			List.of("00100001", "", desc, TextManager.get("label.lbas_terminal_reader_status_part")),
			List.of("00100001", LbasActionDownloadResult.readerStr(1), desc,
				TextManager.get("lbas.reader.status_succ") + ": " + TextManager.get("lbas.reader.status_value") + " (100)"),
			List.of("00100001", LbasActionDownloadResult.readerStr(2), desc,
				TextManager.get("lbas.reader.status_err") + ": " + TextManager.get("lbas.reader.status2_err10"))),
			result(window, "common.lbas_result"));

		Element action = received(0);
		assertEquals("rfwdlexecute", texts(action, "command").get(0));
		// Both ticked addresses are sent, even though only reader 1 exists.
		assertEquals(List.of("1", "2"), readers(action));
		assertArrayEquals(firmware, Base64.getDecoder().decode(texts(action, "content").get(0)));
	}
}
