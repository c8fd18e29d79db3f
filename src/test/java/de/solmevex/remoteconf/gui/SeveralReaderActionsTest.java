package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.ReaderActionSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.gui.dialogs.LbasChooseMultiDialog;
import de.solmevex.remoteconf.gui.dialogs.LbasEnterMultiDialog;
import de.solmevex.remoteconf.gui.dialogs.LbasSetup_KeyTransDialog;
import de.solmevex.remoteconf.gui.dialogs.LbasSetup_ParCardCfgDialog;
import de.solmevex.remoteconf.tools.TextManager;

import java.util.List;
import java.util.stream.Collectors;

import javax.swing.JDialog;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Element;

/** Several reader actions in one go, and one action on both terminals. */
class SeveralReaderActionsTest
{
	@Test
	void twoActionsRunInOrderThenOneActionRunsOnBothTerminals() throws Exception
	{
		MainWindow window = startLoggedIn("device1", "device2");
		select(window, device("00100001"));
		choose(window, "multiple");
		// The several-actions dialog stays open while actions are added; it is confirmed only
		// after both.
		JDialog multi = waitForDialog(LbasEnterMultiDialog.class::isInstance, "several actions dialog");
		add(multi, "rkeytrans");
		JDialog keys = waitForDialog(LbasSetup_KeyTransDialog.class::isInstance, "key transfer dialog");
		// Readers 1 and 9 are ticked for the key transfer.
		tick(keys, 1, 9);
		ok(keys);
		add(multi, "rcardcfg");
		JDialog card = waitForDialog(LbasSetup_ParCardCfgDialog.class::isInstance, "card configuration dialog");
		onEdt(() -> {
			// Card configuration takes the readers of the previous action; the request later lists
			// 1 and 9 twice.
			button(card, TextManager.get("lbas.rpanel.select_prev")).doClick();
			button(card, TextManager.get("lbas.choose.rcardcfg.unlock")).doClick();
			return null;
		});
		ok(card);
		ok(multi);

		// The first row is the second action, numbered "2 -", with its terminal OK; three rows in
		// all.
		List<List<String>> rows = result(window, "common.lbas_result");
		assertEquals(List.of("00100001", "", "2 - " + TextManager.get("lbas.desc.rcardcfg"), TextManager.get("label.lbas_terminal_ok")),
			rows.get(0));
		assertEquals(3, rows.size());
		Element sent = received(0);
		assertEquals(List.of("rkeytrans", "rcardcfg"), texts(sent, "command"));
		assertEquals(List.of("1", "9", "1", "9"), readers(sent));

		select(window, device("00100001"), device("00100002"));
		choose(window, "rkeytrans");
		JDialog both = waitForDialog(LbasSetup_KeyTransDialog.class::isInstance, "key transfer dialog");
		// Confirming without ticking readers runs the action on each terminal's readers.
		ok(both);
		rows = result(window, "common.lbas_result");
		// readers 1, 2 and 9 of each terminal; the addresses without a reader are left out
		assertEquals(List.of("00100001", "00100001", "00100001", "00100001", "00100002", "00100002", "00100002", "00100002"),
			rows.stream().map(r -> r.get(0)).collect(Collectors.toList()));
		assertEquals(TextManager.get("label.lbas_terminal_ok"), rows.get(4).get(3));
		// The second request names 16 reader entries.
		assertEquals(16, readers(received(1)).size());
	}

	/** Adds an action to the several-actions dialog. */
	private static void add(JDialog multi, String action) throws Exception
	{
		// The click is posted without waiting, so the test thread can go on to find the choice
		// dialog it opens.
		later(button(multi, TextManager.get("lbas.enter.multiple.add"))::doClick);
		JDialog choice = waitForDialog(LbasChooseMultiDialog.class::isInstance, "action choice");
		onEdt(() -> {
			// The button text comes from the key "lbas.choose." plus the action name, so the
			// action name must match its text key.
			button(choice, TextManager.get("lbas.choose." + action)).doClick();
			return null;
		});
		ok(choice);
	}
}
