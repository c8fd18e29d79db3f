package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static org.junit.jupiter.api.Assertions.fail;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.dialogs.AbstractDialog;
import de.solmevex.remoteconf.gui.dialogs.LoginDialog;
import de.solmevex.remoteconf.gui.tree.DeviceTree;
import de.solmevex.remoteconf.tools.TextManager;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;
import javax.swing.JToggleButton;

import standin.StandIn;

/** Test support of the TCP-link jobs (issue 4): the program's login dialog, file chooser, tree icons. */
final class TcpLinkSupport
{
	private TcpLinkSupport()
	{
	}

	/** Clicks the OK button of one of the program's dialogs. */
	static void ok(JDialog dialog) throws Exception
	{
		Field f = AbstractDialog.class.getDeclaredField("buttonOk");
		f.setAccessible(true);
		JButton ok = (JButton) f.get(dialog);
		later(ok::doClick);
		waitFor(() -> !dialog.isShowing(), "dialog to close");
	}

	/** The radio buttons or check boxes of a dialog, in their order. */
	static <T extends JToggleButton> List<T> toggles(JDialog dialog, Class<T> type)
	{
		List<T> found = new ArrayList<>();
		collect(dialog.getContentPane(), type, found);
		return found;
	}

	private static <T> void collect(java.awt.Container c, Class<T> type, List<T> found)
	{
		for (java.awt.Component child : c.getComponents())
		{
			if (type.isInstance(child))
			{
				found.add(type.cast(child));
			}
			else if (child instanceof java.awt.Container)
			{
				collect((java.awt.Container) child, type, found);
			}
		}
	}

	/**
	 * Clicks login, checks that the dialog offers the given level (1..3) preselected, enters the
	 * password and confirms.
	 */
	static void login(MainWindow window, int offeredLevel, String password) throws Exception
	{
		login(window, offeredLevel, offeredLevel, password);
	}

	/** As login, choosing another level than the offered one. */
	static void login(MainWindow window, int offeredLevel, int level, String password) throws Exception
	{
		click(window, "loginButton");
		JDialog dialog = waitForDialog(d -> d instanceof LoginDialog, "login dialog");
		List<JRadioButton> levels = toggles(dialog, JRadioButton.class);
		if (!levels.get(offeredLevel - 1).isSelected() || offeredLevel > 1 && levels.get(offeredLevel - 2).isEnabled())
		{
			fail("login dialog does not offer level " + offeredLevel);
		}
		JPasswordField pw = find(dialog.getContentPane(), JPasswordField.class);
		onEdt(() -> {
			levels.get(level - 1).setSelected(true);
			pw.setText(password);
			return null;
		});
		ok(dialog);
	}

	/** Waits for the program's message box with the text of the key, answers it with OK. */
	static void expectMessage(String key, String... insertions) throws Exception
	{
		String text = TextManager.get(key, insertions);
		answer(waitForDialog(d -> message(d).equals(text), key), JOptionPane.OK_OPTION);
	}

	/** As expectMessage, waiting up to the given seconds (reboots). */
	static void expectMessageWithin(int seconds, String key, String... insertions) throws Exception
	{
		String text = TextManager.get(key, insertions);
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end)
		{
			for (java.awt.Window w : java.awt.Window.getWindows())
			{
				if (w instanceof JDialog && w.isShowing() && message((JDialog) w).equals(text))
				{
					answer((JDialog) w, JOptionPane.OK_OPTION);
					return;
				}
			}
			Thread.sleep(200);
		}
		fail("no message " + key + " within " + seconds + " s");
	}

	/** Chooses the file in the program's file chooser once it shows. */
	static void choose(File file) throws Exception
	{
		MyFileChooser chooser = MyFileChooser.getInstance();
		waitFor(chooser::isShowing, "file chooser");
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
	}

	/** The file name of the icon the tree shows for the device, e.g. "authlevelone16x16.png". */
	static String treeIcon(MainWindow window, IntusDevice device) throws Exception
	{
		DeviceTree tree = find(window.getContentPane(), DeviceTree.class);
		return onEdt(() -> {
			JLabel label = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, device, false, false, true, 0, false);
			String url = ((ImageIcon) label.getIcon()).getDescription();
			return url.substring(url.lastIndexOf('/') + 1);
		});
	}

	/** A test file of the given size with varying bytes. */
	static File makeFile(File dir, String name, int size) throws IOException
	{
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++)
		{
			data[i] = (byte) (i * 31 + i / 251);
		}
		File f = new File(dir, name);
		Files.write(f.toPath(), data);
		return f;
	}

	/** What the stand-in keeps for the device path, or null. */
	static byte[] received(StandIn standIn, String devicePath) throws IOException
	{
		File f = new File(standIn.getDevice().getReceivedDir(), devicePath.substring(1));
		return f.isFile() ? Files.readAllBytes(f.toPath()) : null;
	}

	/** The reset commands the stand-in received, one per line. */
	static String commands(StandIn standIn) throws IOException
	{
		File f = new File(standIn.getDevice().getReceivedDir(), "commands.log");
		return f.isFile() ? new String(Files.readAllBytes(f.toPath())) : "";
	}

	/** Polls up to the given seconds until the condition holds. */
	static void waitLong(int seconds, Supplier<Boolean> condition, String what) throws InterruptedException
	{
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!condition.get())
		{
			if (System.currentTimeMillis() > end)
			{
				fail("timed out waiting for " + what);
			}
			Thread.sleep(200);
		}
	}
}
