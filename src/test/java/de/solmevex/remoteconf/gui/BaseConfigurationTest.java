package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.DeviceConfigSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.gui.panels.config.ConfigurationTabbedPane;
import de.solmevex.remoteconf.tools.TextManager;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.jdom2.Document;
import org.jdom2.input.SAXBuilder;
import org.junit.jupiter.api.Test;

import standin.StandIn;

/** Base configuration: export of chosen sections to an .icfg file and its import into the configuration. */
class BaseConfigurationTest
{
	/** Answers the message box that starts with the text of the key (the sections follow it) with OK. */
	private static void okStartingWith(String key) throws Exception
	{
		String text = TextManager.get(key);
		answer(waitForDialog(d -> message(d).startsWith(text), key), JOptionPane.OK_OPTION);
	}

	/** Answers the section dialog with the given title: unticks the named sections, then Next. */
	private static void sections(String titleKey, String... untickKeys) throws Exception
	{
		JDialog d = waitForDialog(x -> TextManager.get(titleKey).equals(x.getTitle()), titleKey);
		for (String key : untickKeys)
		{
			JCheckBox box = all(d, JCheckBox.class).stream().filter(c -> TextManager.get(key).equals(c.getText())).findFirst().get();
			onEdt(() -> {
				box.doClick();
				return null;
			});
		}
		press(d, "common.next");
	}

	@Test
	void exportOfChosenSectionsImportsBackAndInvalidFileFails() throws Exception
	{
		StandIn s = startDevices("device1").get(0);
		MainWindow window = start();
		search(window);
		select(window, deviceOf(s));
		login(window, 1, s);
		ConfigurationTabbedPane tabs = openConfiguration(window);
		Path dir = Files.createTempDirectory(Path.of("target"), "icfg");

		// export TCL and LBus, not the internal reader
		File file = dir.resolve("base.icfg").toFile();
		press(window, "menu.icfg_save");
		sections("icfg_save.choose.title", "tab.terminalinternalreaderconfig");
		chooseFile(file);
		okStartingWith("msg.icfg_save_succ");
		Document icfg = new SAXBuilder().build(file);
		assertEquals("v1", text(icfg, "/icfg/version"));
		assertNotNull(text(icfg, "/icfg/content/tcl"));
		assertNotNull(text(icfg, "/icfg/content/lbus"));
		assertNull(text(icfg, "/icfg/content/reader"));
		assertEquals("200", text(icfg, "/icfg/tclconfig/tcl/tablefield-size"));
		assertEquals("mp", text(icfg, "/icfg/tclconfig/lbus[@id='2']/wiring"));
		assertNull(text(icfg, "/icfg/tclconfig/tcl/pin"), "cleaned of the PIN");

		// an edited file imports into the configuration, which shows its value
		Files.writeString(file.toPath(), Files.readString(file.toPath()).replace(">200<", ">3100<"));
		press(window, "menu.icfg_load");
		chooseFile(file);
		sections("icfg_load.choose.title");
		okStartingWith("msg.icfg_load_succ");
		selectTab(tabs, "tab.terminaltclparamconfig");
		assertTrue(shown(tabs).contains("3100"));

		// a file not matching the schema is refused
		File bad = dir.resolve("bad.icfg").toFile();
		Files.writeString(bad.toPath(), "<icfg><tclconfig/></icfg>", StandardCharsets.UTF_8);
		press(window, "menu.icfg_load");
		chooseFile(bad);
		answer("msg.icfg_load_fail", JOptionPane.OK_OPTION);
	}
}
