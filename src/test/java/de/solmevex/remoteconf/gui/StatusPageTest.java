package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.TclStatusPageSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.panels.DeviceStatusPanel;
import de.solmevex.remoteconf.gui.panels.StatusPagePanel;
import de.solmevex.remoteconf.gui.panels.StatusPageSubPanel;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.event.HyperlinkEvent;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.Device;

/** Status page: shown, sub-pages (HTML and text) and back, a missing sub-page, save (asking before it replaces a file), refresh; a page without the serial fails. */
class StatusPageTest
{
	/** The editor pane the panel shows now. */
	private static JEditorPane pane(java.awt.Container panel) throws Exception
	{
		return onEdt(() -> find(panel, JEditorPane.class));
	}

	/** Activates a link of the shown page as a click on it does. */
	private static void follow(java.awt.Container panel, String href) throws Exception
	{
		JEditorPane page = pane(panel);
		assertTrue(onEdt(page::getText).contains("href=\"" + href + "\""), href);
		later(() -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, href)));
	}

	@Test
	void pageShowsWithSubPagesSaveAndRefresh(@TempDir Path dir) throws Exception
	{
		Device one = startDevices("device1", "device2,status-serial=00999999").get(0).getDevice();
		MainWindow window = start();
		search(window);
		IntusDevice device = device("00100001");
		select(window, device);
		click(window, "statusButton");
		waitUntilIdle(window);
		StatusPagePanel panel = find(window.getContentPane(), StatusPagePanel.class);
		StatusPageSubPanel sub = find(window.getContentPane(), StatusPageSubPanel.class);
		assertTrue(onEdt(panel::isShowing));
		assertTrue(onEdt(pane(panel)::getText).contains("00100001"));

		follow(panel, "/network");
		waitUntilIdle(window);
		assertTrue(onEdt(sub::isShowing));
		assertEquals("text/html", onEdt(pane(sub)::getContentType));
		assertTrue(onEdt(pane(sub)::getText).contains("255.0.0.0"));
		clickToolbar(sub, "toolbar.back");
		waitFor(panel::isShowing, "status page again");
		follow(panel, "/syslog");
		waitUntilIdle(window);
		assertEquals("text/plain", onEdt(pane(sub)::getContentType));
		assertTrue(onEdt(pane(sub)::getText).startsWith("system log of terminal terminal-one"));
		clickToolbar(sub, "toolbar.back");
		waitFor(panel::isShowing, "status page again");
		// a link to a page the device lacks fails each time, and the device's pages still load after it
		for (int i = 0; i < 3; i++)
		{
			JEditorPane page = pane(panel);
			later(() -> page.fireHyperlinkUpdate(new HyperlinkEvent(page, HyperlinkEvent.EventType.ACTIVATED, null, "/missing")));
			answer("msg.loadstatuspagesubfailed", JOptionPane.OK_OPTION);
			waitUntilIdle(window);
		}

		clickToolbar(panel, "toolbar.save");
		File saved = dir.resolve("page.html").toFile();
		chooseFile(saved);
		waitFor(() -> saved.exists() && new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8).contains("Hall 1"), "saved page");
		// the name without its extension is the same file: the program asks before it replaces it
		clickToolbar(panel, "toolbar.save");
		JFileChooser chooser = find(waitForDialog(d -> find(d.getContentPane(), JFileChooser.class) != null, "file chooser").getContentPane(),
			JFileChooser.class);
		later(() -> {
			chooser.setSelectedFile(dir.resolve("page").toFile());
			chooser.approveSelection();
		});
		answer("msg.filesave.replacequestion", JOptionPane.YES_OPTION, "page.html");
		waitUntilIdle(window);

		one.set("location", "Hall 9");
		clickToolbar(panel, "toolbar.reload");
		waitUntilIdle(window);
		assertTrue(onEdt(panel::isShowing));
		assertTrue(onEdt(pane(panel)::getText).contains("Hall 9"));

		select(window, device("00100002"));
		click(window, "statusButton");
		answer("msg.loadstatuspagefailed", JOptionPane.OK_OPTION);
		assertTrue(onEdt(find(window.getContentPane(), DeviceStatusPanel.class)::isShowing));
	}
}
