/*
 * Opens the custom reader settings of a logged-in device, whose two readers appear as tabs titled
 * with addresses 1 and 9. Every usage box set to "entry" is switched to "exit", and the settings
 * are saved. The test then decodes the sent crsexecute action's Base64 XML content and checks each
 * reader's usage there.
 */
package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static de.solmevex.remoteconf.gui.ReaderActionSupport.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.gui.panels.CRSConfigPanel;
import de.solmevex.remoteconf.gui.panels.config.CRSConfigTabbedPane;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.rules.EnumerationElement;

import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathFactory;

import org.junit.jupiter.api.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** Custom reader settings: the terminal's readers are shown, a changed setting goes out as crsexecute. */
class CustomReaderSettingsTest
{
	@Test
	void changedReaderSettingArrivesAsCrsexecuteAction() throws Exception
	{
		MainWindow window = startLoggedIn("device1");
		select(window, device("00100001"));
		choose(window, "crsconfig");
		waitUntilIdle(window);
		CRSConfigPanel panel = find(window.getContentPane(), CRSConfigPanel.class);
		CRSConfigTabbedPane tabs = find(panel, CRSConfigTabbedPane.class);
		// The tabs are filled after the panel appears, so the test waits until both are present.
		waitFor(() -> tabs.isShowing() && tabs.getTabCount() == 2, "reader tabs");
		assertEquals(List.of(TextManager.get("tab.readerconfig", "1"), TextManager.get("tab.readerconfig", "9")),
			onEdt(() -> List.of(tabs.getTitleAt(0), tabs.getTitleAt(1))));

		// The combo items are EnumerationElement objects, so values are compared by their XML
		// value rather than their display text.
		onEdt(() -> {
			for (JComboBox<?> usage : all(panel, JComboBox.class))
			{
				if ("entry".equals(((EnumerationElement) usage.getSelectedItem()).getXmlValue()))
				{
					// This only affects boxes currently on "entry"; reader 9's usage is not
					// "entry" and stays "entry-exit", as checked below.
					for (int i = 0; i < usage.getItemCount(); i++)
					{
						if ("exit".equals(((EnumerationElement) usage.getItemAt(i)).getXmlValue()))
						{
							usage.setSelectedIndex(i);
						}
					}
				}
			}
			return null;
		});
		// later is used because the click opens a confirmation box that is answered next.
		later(button(panel, TextManager.get("menu.savechanges"))::doClick);
		answer("msg.savechanges", JOptionPane.YES_OPTION);
		// Column 3 of the first result row holds the terminal status.
		assertEquals(TextManager.get("label.lbas_terminal_ok"), result(window, "common.lbas_result").get(0).get(3));

		// The first action the device received.
		Element action = received(0);
		assertEquals(List.of("crsexecute"), texts(action, "command"));
		assertEquals(List.of("1", "9"), readers(action));
		// The content is Base64-encoded crsconfig XML, so it is decoded before XPath can read the
		// reader usages.
		Document sent = DocumentBuilderFactory.newInstance().newDocumentBuilder()
			.parse(new ByteArrayInputStream(Base64.getDecoder().decode(texts(action, "content").get(0))));
		assertEquals("exit", XPathFactory.newInstance().newXPath().evaluate("/crsconfig/reader[@address='1']/settings/k5s01/usage", sent));
		assertEquals("entry-exit", XPathFactory.newInstance().newXPath().evaluate("/crsconfig/reader[@address='9']/settings/k5s01/usage", sent));
	}
}
