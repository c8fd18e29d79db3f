package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.gui.blockingtasks.Connect;
import de.solmevex.remoteconf.gui.blockingtasks.EnterLoginData;
import de.solmevex.remoteconf.gui.blockingtasks.Login;
import de.solmevex.remoteconf.gui.panels.ConfigPanel;
import de.solmevex.remoteconf.gui.panels.config.ConfigurationTabbedPane;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

import org.apache.commons.lang3.StringEscapeUtils;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.input.SAXBuilder;
import org.jdom2.xpath.XPathFactory;

import standin.StandIn;

/** Test support of the device configuration jobs: login, what a form shows, what a stand-in received. */
final class DeviceConfigSupport
{
	private DeviceConfigSupport()
	{
	}

	/** The program's device of a stand-in. */
	static IntusDevice deviceOf(StandIn standIn)
	{
		return device(standIn.getDevice().getSerial());
	}

	/** Logs the stand-ins in at the level with the login job's tasks (connect, login data, login), without its dialog. */
	static void login(MainWindow window, int level, StandIn... standIns) throws Exception
	{
		BlockingTaskManager manager = field(window, "blockingTaskManager");
		LoginData.User user = LoginData.User.valueOf("SETUP" + level);
		for (StandIn s : standIns)
		{
			IntusDevice d = deviceOf(s);
			char[] password = s.getDevice().get("setup" + level + "-password").toCharArray();
			manager.queueTask(new Connect(d), false);
			manager.queueTask(new EnterLoginData(d, new LoginData(user, s.getDevice().getInt("maintenance-group", 0), password)), true);
			manager.queueTask(new Login(d), true);
		}
		waitUntilIdle(window);
		for (StandIn s : standIns)
		{
			waitFor(() -> deviceOf(s).getAuthLevel() == user, "login at setup" + level);
		}
	}

	/** Opens the configuration of the selected device and returns its tabs. */
	static ConfigurationTabbedPane openConfiguration(MainWindow window) throws Exception
	{
		click(window, "configButton");
		waitUntilIdle(window);
		ConfigPanel panel = find(window.getContentPane(), ConfigPanel.class);
		waitFor(panel::isShowing, "configuration card");
		return find(panel, ConfigurationTabbedPane.class);
	}

	static void selectTab(ConfigurationTabbedPane tabs, String titleKey) throws Exception
	{
		onEdt(() -> {
			tabs.setSelectedIndex(tabs.indexOfTab(TextManager.get(titleKey)));
			return null;
		});
	}

	/** The texts the user sees in the container: fields, labels (without HTML), selected buttons, combo box choices. */
	static List<String> shown(Container container)
	{
		List<String> texts = new ArrayList<>();
		for (Component c : container.getComponents())
		{
			if (!c.isShowing())
			{
				continue;
			}
			if (c instanceof JTextComponent)
			{
				texts.add(((JTextComponent) c).getText());
			}
			else if (c instanceof JLabel && ((JLabel) c).getText() != null)
			{
				texts.add(StringEscapeUtils.unescapeHtml3(((JLabel) c).getText().replaceAll("<[^>]*>", "")));
			}
			else if (c instanceof AbstractButton && ((AbstractButton) c).isSelected())
			{
				texts.add(((AbstractButton) c).getText());
			}
			else if (c instanceof JComboBox)
			{
				texts.add(String.valueOf(((JComboBox<?>) c).getSelectedItem()));
			}
			if (c instanceof Container)
			{
				texts.addAll(shown((Container) c));
			}
		}
		return texts;
	}

	/** The showing text field holding the text. */
	static JTextComponent fieldShowing(Container container, String text) throws Exception
	{
		return waitFor(() -> all(container, JTextComponent.class).stream().filter(c -> c.isShowing() && text.equals(c.getText()))
			.findFirst().orElse(null), "field showing " + text);
	}

	/** Types the text into the field as the user does (replacing what it held). */
	static void type(JTextComponent field, String text) throws Exception
	{
		onEdt(() -> {
			field.requestFocusInWindow();
			field.setText(text);
			return null;
		});
	}

	/** Clicks the showing button with the text of the key (e.g. a toolbar action). */
	static void press(Container container, String key) throws Exception
	{
		String text = TextManager.get(key);
		JButton b = waitFor(() -> all(container, JButton.class).stream().filter(c -> c.isShowing() && text.equals(c.getText()))
			.findFirst().orElse(null), key);
		later(b::doClick);
	}

	/** A text of a device file's language file (stubs/files/intus/<name>_de|en.xml) in the program's language. */
	static String deviceText(String name, String key) throws Exception
	{
		Properties p = new Properties();
		String lang = TextManager.getInstance().isGerman() ? "de" : "en";
		try (InputStream in = new FileInputStream("stubs/files/intus/" + name + "_" + lang + ".xml"))
		{
			p.loadFromXML(in);
		}
		return p.getProperty(key);
	}

	/** The file the stand-in received for the device path, or null when none came. */
	static Document received(StandIn standIn, String devicePath) throws Exception
	{
		File f = new File(standIn.getDevice().getReceivedDir(), devicePath.substring(1));
		return f.isFile() ? new SAXBuilder().build(f) : null;
	}

	/** The text of the first element at the XPath, or null when there is none. */
	static String text(Document doc, String xpath)
	{
		Element e = XPathFactory.instance().compile(xpath, Filters.element()).evaluateFirst(doc);
		return e == null ? null : e.getText();
	}
}
