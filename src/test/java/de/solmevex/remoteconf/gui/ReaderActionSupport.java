package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static org.junit.jupiter.api.Assertions.*;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.gui.blockingtasks.LbasActionDownloadResult;
import de.solmevex.remoteconf.gui.dialogs.LbasChooseDialog;
import de.solmevex.remoteconf.gui.dialogs.LoginDialog;
import de.solmevex.remoteconf.gui.textfields.UIntTextField;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import standin.StandIn;

/** Test support of the reader (LBus) and flex actions: login, the action dialogs, results, what the stand-in got. */
final class ReaderActionSupport
{
	static final String LBA = "http://www.solmevex.com/2018/lbusaction";

	/** The stand-ins started by startLoggedIn, in order. */
	static List<StandIn> standIns;

	private ReaderActionSupport()
	{
	}

	/** Starts the stand-ins and the program, searches and logs in to every device at setup2. */
	static MainWindow startLoggedIn(String... devices) throws Exception
	{
		standIns = startDevices(devices);
		MainWindow window = start();
		search(window);
		for (StandIn s : standIns)
		{
			IntusDevice d = device(s.getDevice().getSerial());
			select(window, d);
			click(window, "loginButton");
			JDialog login = waitForDialog(LoginDialog.class::isInstance, "login dialog");
			onEdt(() -> {
				for (JRadioButton r : all(login, JRadioButton.class))
				{
					r.setSelected(r.getText().equals("2"));
				}
				find(login, UIntTextField.class).setText(s.getDevice().get("maintenance-group"));
				find(login, JPasswordField.class).setText(s.getDevice().get("setup2-password"));
				return null;
			});
			ok(login);
			waitFor(() -> d.getAuthLevel() == LoginData.User.SETUP2, "login of " + d.getSerial());
			waitUntilIdle(window);
		}
		return window;
	}

	/** Clicks the ribbon's reader action button and picks the action (an LbasActions name). */
	static void choose(MainWindow window, String action) throws Exception
	{
		click(window, "lbasButton");
		JDialog d = waitForDialog(LbasChooseDialog.class::isInstance, "reader action choice");
		onEdt(() -> {
			button(d, TextManager.get("lbas.choose." + action)).doClick();
			return null;
		});
		ok(d);
	}

	/** Ticks the reader check boxes of an action dialog. */
	static void tick(JDialog dialog, int... readers) throws Exception
	{
		onEdt(() -> {
			for (int r : readers)
			{
				button(dialog, LbasActionDownloadResult.readerStr(r)).doClick();
			}
			return null;
		});
	}

	/** The button (or check box, radio button) with the given text. */
	static AbstractButton button(Container c, String text)
	{
		for (AbstractButton b : all(c, AbstractButton.class))
		{
			if (text.equals(b.getText()))
			{
				return b;
			}
		}
		fail("no button " + text);
		return null;
	}

	/** The cells of a table, row by row, as text. */
	static List<List<String>> rows(JTable table) throws Exception
	{
		return onEdt(() -> {
			List<List<String>> rows = new ArrayList<>();
			for (int r = 0; r < table.getModel().getRowCount(); r++)
			{
				List<String> row = new ArrayList<>();
				for (int c = 0; c < table.getModel().getColumnCount(); c++)
				{
					row.add(String.valueOf(table.getModel().getValueAt(r, c)));
				}
				rows.add(row);
			}
			return rows;
		});
	}

	/** Waits until the progress window shows a cell that contains the text. */
	static void waitForProgress(String text) throws Exception
	{
		waitFor(() -> {
			for (Window w : Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing() && TextManager.get("common.progress").equals(((JDialog) w).getTitle()))
				{
					JTable t = find((JDialog) w, JTable.class);
					for (int r = 0; r < t.getModel().getRowCount(); r++)
					{
						for (int c = 0; c < t.getModel().getColumnCount(); c++)
						{
							if (String.valueOf(t.getModel().getValueAt(r, c)).contains(text))
							{
								return true;
							}
						}
					}
				}
			}
			return false;
		}, "progress " + text);
	}

	/** Waits for the result dialog with the title key, returns its table rows and closes it. */
	static List<List<String>> result(MainWindow window, String titleKey) throws Exception
	{
		JDialog d = waitForDialog(w -> TextManager.get(titleKey).equals(w.getTitle()), titleKey);
		List<List<String>> rows = rows(find(d, JTable.class));
		ok(d);
		waitUntilIdle(window);
		return rows;
	}

	/** The root of the last /intus/lbus.action the stand-in (index in standIns) received. */
	static Element received(int device) throws Exception
	{
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(new File(standIns.get(device).getDevice().getReceivedDir(), "intus/lbus.action"))
			.getDocumentElement();
	}

	/** The texts of the elements with the local name below the element, in document order. */
	static List<String> texts(Element e, String name)
	{
		List<String> list = new ArrayList<>();
		for (int i = 0; i < e.getElementsByTagNameNS(LBA, name).getLength(); i++)
		{
			list.add(e.getElementsByTagNameNS(LBA, name).item(i).getTextContent());
		}
		return list;
	}

	/** The addresses of the reader elements below the element. */
	static List<String> readers(Element e)
	{
		List<String> list = new ArrayList<>();
		for (int i = 0; i < e.getElementsByTagNameNS(LBA, "reader").getLength(); i++)
		{
			list.add(((Element) e.getElementsByTagNameNS(LBA, "reader").item(i)).getAttribute("address"));
		}
		return list;
	}
}
