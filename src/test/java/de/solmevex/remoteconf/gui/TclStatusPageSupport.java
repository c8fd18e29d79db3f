package de.solmevex.remoteconf.gui;

import static de.solmevex.remoteconf.ProgramUnderTest.*;

import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.lang.reflect.Field;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;

/** Test support for the TCL terminal and status page panels: toolbar buttons, file chooser, fields. */
final class TclStatusPageSupport
{
	private TclStatusPageSupport()
	{
	}

	/** Clicks the toolbar button of the panel whose action has the given text key, without waiting. */
	static void clickToolbar(Container panel, String textKey)
	{
		JButton button = toolbarButton(panel, TextManager.get(textKey));
		if (button == null)
		{
			throw new AssertionError("no toolbar button " + textKey);
		}
		later(button::doClick);
	}

	private static JButton toolbarButton(Container container, String name)
	{
		for (Component c : container.getComponents())
		{
			if (c instanceof JButton && ((JButton) c).getAction() != null
					&& name.equals(((JButton) c).getAction().getValue(Action.NAME)))
			{
				return (JButton) c;
			}
			if (c instanceof Container)
			{
				JButton found = toolbarButton((Container) c, name);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/** Picks the file in the program's open or save dialog, as the user does. */
	static void chooseFile(File file) throws Exception
	{
		JDialog dialog = waitForDialog(d -> find(d.getContentPane(), JFileChooser.class) != null, "file chooser");
		JFileChooser chooser = find(dialog.getContentPane(), JFileChooser.class);
		onEdt(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
			return null;
		});
		waitFor(() -> !dialog.isShowing(), "file chooser to close");
	}

	/** A private field of a panel (its controls). */
	@SuppressWarnings("unchecked")
	static <T> T field(Object owner, String name) throws ReflectiveOperationException
	{
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return (T) f.get(owner);
	}
}
