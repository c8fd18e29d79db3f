/*
 * Tests the program start and each application menu entry, run in a fixed order against one main
 * window started once. A logging handler is installed before start so the first test can assert
 * that nothing at WARNING or above was logged. Menu entries are found by their localized text and
 * triggered through their action listener. The language test runs last and replaces the shared
 * window, because a switch shows a new main window.
 */
package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.gui.dialogs.AboutDialog;
import de.solmevex.remoteconf.gui.panels.StartPanel;
import de.solmevex.remoteconf.gui.tree.DeviceTree;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.prefs.Preferences;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.pushingpixels.flamingo.api.ribbon.RibbonApplicationMenuEntryPrimary;

/** The start of the program and the entries of its application menu: language, help, about, exit. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class ApplicationTest
{
	/**
	 * Holds every record at WARNING or above from the program's logger; the handler fills it and
	 * the first test reads it.
	 */
	private static final List<LogRecord> warnings = new ArrayList<>();

	/**
	 * Shared by the ordered tests and reassigned after each language switch so that menuEntry
	 * searches the window that is showing.
	 */
	private static MainWindow window;

	@BeforeAll
	static void startProgram() throws Exception
	{
		// Registered before start() so that warnings logged during startup are caught too.
		Logger.getLogger("de.solmevex.remoteconf").addHandler(new Handler()
		{
			@Override
			public void publish(LogRecord record)
			{
				// Only records at WARNING or above are collected; with the standard levels,
				// WARNING (900) and SEVERE (1000) pass and INFO (800) does not.
				if (record.getLevel().intValue() >= Level.WARNING.intValue())
				{
					warnings.add(record);
				}
			}

			@Override
			public void flush()
			{
			}

			@Override
			public void close()
			{
			}
		});
		window = start();
	}

	/** The entry of the application menu with the given text key. */
	private static RibbonApplicationMenuEntryPrimary menuEntry(String key)
	{
		// Entries come in groups and are compared with the text for the current language, so the
		// lookup still works after a switch; if nothing matches, the AssertionError fails the
		// test.
		for (List<RibbonApplicationMenuEntryPrimary> group : window.getRibbon().getApplicationMenu().getPrimaryEntries())
		{
			for (RibbonApplicationMenuEntryPrimary entry : group)
			{
				if (entry.getText().equals(TextManager.get(key)))
				{
					return entry;
				}
			}
		}
		throw new AssertionError("no menu entry " + key);
	}

	private static void click(RibbonApplicationMenuEntryPrimary entry)
	{
		// Fires the entry's main action with a synthetic event rather than a mouse click; it goes
		// through later, and the test waits for the resulting dialog separately.
		later(() -> entry.getMainActionListener().actionPerformed(new ActionEvent(entry, ActionEvent.ACTION_PERFORMED, "")));
	}

	@Test
	@Order(1)
	void startShowsTheEmptyMainWindowInGerman() throws Exception
	{
		// German is the expected starting language.
		assertEquals(Locale.GERMAN.getLanguage(), TextManager.getInstance().getLocale().getLanguage());
		assertTrue(window.getTitle().endsWith(" " + IntusRemoteConf.VERSION.getStringWithoutV()), window.getTitle());
		assertEquals(2, window.getRibbon().getTaskCount());
		assertEquals(TextManager.get("ribbontask.list"), window.getRibbon().getTask(0).getTitle());
		assertEquals(TextManager.get("ribbontask.terminal"), window.getRibbon().getTask(1).getTitle());
		assertEquals("Suchen", TextManager.get("button.search"));
		DeviceTree tree = find(window.getContentPane(), DeviceTree.class);
		// The tree model is read on the EDT; a root without children means the device list starts
		// empty.
		assertEquals(0, onEdt(() -> tree.getModel().getChildCount(tree.getModel().getRoot())));
		assertTrue(onEdt(() -> find(window.getContentPane(), StartPanel.class).isShowing()));
		// The supplier runs only when the assertion fails, so warnings.get(0) is never called on
		// an empty list.
		assertTrue(warnings.isEmpty(), () -> "log: " + warnings.get(0).getMessage());
	}

	@Test
	@Order(2)
	void aboutShowsVersionInformationAndLicences() throws Exception
	{
		click(menuEntry("toolbar.about"));
		JDialog about = waitForDialog(d -> d instanceof AboutDialog, "about dialog");
		String version = IntusRemoteConf.VERSION.getStringWithoutV();
		assertTrue(onEdt(() -> find(about.getContentPane(), JEditorPane.class).getText().contains("RemoteConf")));
		JList<?> licences = find(about.getContentPane(), JList.class);
		assertTrue(onEdt(() -> licences.getModel().getSize()) > 10);
		assertTrue(onEdt(() -> containsText(about.getContentPane(), version)));
		onEdt(() -> {
			about.dispose();
			return null;
		});
	}

	/**
	 * Searches label texts recursively; String.valueOf turns a null label text into "null" instead
	 * of throwing.
	 */
	private static boolean containsText(java.awt.Container c, String text)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (child instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) child).getText()).contains(text)
					|| child instanceof java.awt.Container && containsText((java.awt.Container) child, text))
			{
				return true;
			}
		}
		return false;
	}

	@Test
	@Order(3)
	void helpShowsTheHelpText() throws Exception
	{
		click(menuEntry("toolbar.help"));
		// The help box is matched by the first 20 characters of its text; a help text shorter than
		// 20 characters would make substring throw.
		JDialog help = waitForDialog(d -> message(d).startsWith(TextManager.get("msg.help").substring(0, 20)), "help box");
		answer(help, JOptionPane.OK_OPTION);
	}

	@Test
	@Order(4)
	void languageSwitchRebuildsTheWindowAndIsKept() throws Exception
	{
		Preferences prefs = Preferences.userRoot().node("intusremoteconf");
		click(menuEntry("toolbar.language"));
		// A switch shows a different main window, so the test waits for the one visibleMainWindow
		// finds in place of the old window.
		MainWindow english = waitFor(() -> visibleMainWindow(window), "window in English");
		assertEquals("en", prefs.get("language", null));
		assertEquals("Terminal list", onEdt(() -> english.getRibbon().getTask(0).getTitle()));
		assertFalse(window.isShowing());

		// menuEntry reads this field, so it must point to the English window before the next
		// click.
		window = english;
		click(menuEntry("toolbar.language"));
		MainWindow german = waitFor(() -> visibleMainWindow(english), "window in German");
		assertEquals("de", prefs.get("language", null));
		assertEquals(TextManager.get("ribbontask.list"), onEdt(() -> german.getRibbon().getTask(0).getTitle()));
		window = german;
	}
}
