package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;
import static org.junit.jupiter.api.Assertions.fail;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.dialogs.LoginDialog;
import de.solmevex.remoteconf.gui.tree.DeviceTree;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.JRadioButton;

import standin.StandIn;

/** Test support of the TCP-link jobs: the program's login dialog, tree icons, what the stand-in received. */
final class TcpLinkSupport
{
	private TcpLinkSupport()
	{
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
		List<JRadioButton> levels = all(dialog.getContentPane(), JRadioButton.class);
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
}
