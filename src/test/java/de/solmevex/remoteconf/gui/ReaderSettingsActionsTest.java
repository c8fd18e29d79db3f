/*
 * Runs two reader actions in turn on one logged-in terminal, card configuration with "lock" for
 * reader 1 and a parameter download for reader 2. Each goes through choose, the action's dialog,
 * tick and ok, and then the first result row must report the terminal as OK. The last action file
 * the device received is then checked for its command, its readers and its parameter or password
 * element.
 */
package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.ReaderActionSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.gui.dialogs.LbasSetup_ParCardCfgDialog;
import de.solmevex.remoteconf.gui.dialogs.LbasSetup_ParDLDialog;
import de.solmevex.remoteconf.tools.TextManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.w3c.dom.Element;

/** Card configuration and reader parameters, each to one terminal (key transfer: SeveralReaderActionsTest). */
class ReaderSettingsActionsTest
{
	@Test
	void cardConfigurationAndParametersReachTheReaders(@TempDir Path dir) throws Exception
	{
		MainWindow window = startLoggedIn("device1");
		select(window, device("00100001"));

		// The card configuration dialog is opened through the reader action choice, and the lock
		// option is picked by its localized button text.
		choose(window, "rcardcfg");
		JDialog card = waitForDialog(LbasSetup_ParCardCfgDialog.class::isInstance, "card configuration dialog");
		tick(card, 1);
		onEdt(() -> {
			button(card, TextManager.get("lbas.choose.rcardcfg.lock")).doClick();
			return null;
		});
		ok(card);
		// Only the first result row is checked, and its fourth cell holds the terminal status.
		assertEquals(TextManager.get("label.lbas_terminal_ok"), result(window, "common.lbas_result").get(0).get(3));
		Element action = received(0);
		assertEquals(List.of("rcardcfg"), texts(action, "command"));
		assertEquals(List.of("1"), readers(action));
		assertEquals(List.of("lock"), texts(action, "param"));

		// The parameter file holds plain ASCII text, and the dialog loads it through processFile
		// on the event thread.
		File irpa = dir.resolve("reader.irpa").toFile();
		Files.write(irpa.toPath(), "parameter set".getBytes(StandardCharsets.US_ASCII));
		String password = "abcdefghijkmnopqrstuvwxyz";
		choose(window, "rparadlexecute");
		JDialog params = waitForDialog(LbasSetup_ParDLDialog.class::isInstance, "parameter dialog");
		onEdt(() -> {
			((LbasSetup_ParDLDialog) params).processFile(irpa);
			find(params, JPasswordField.class).setText(password);
			return null;
		});
		tick(params, 2);
		ok(params);
		// The test waits until the progress window counts "/ 8 params" before it takes the result.
		waitForProgress("/ 8 params");
		assertEquals(TextManager.get("label.lbas_terminal_ok"), result(window, "common.lbas_result").get(0).get(3));
		action = received(0);
		assertEquals(List.of("rparadlexecute"), texts(action, "command"));
		assertEquals(List.of("2"), readers(action));
		// The password typed into the dialog is checked by comparing the pass element with a fixed
		// expected text.
		assertEquals(List.of("6162636465666768696a6b6d6e6f707172737475767778797a"), texts(action, "pass"));
	}
}
