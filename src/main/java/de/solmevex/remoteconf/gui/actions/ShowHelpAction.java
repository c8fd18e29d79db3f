package de.solmevex.remoteconf.gui.actions;

import de.solmevex.remoteconf.gui.MainWindow;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the program's help text from the text bundle in an information box. There is no separate
 * help file.
 */
public class ShowHelpAction extends AbstractAction
{
	/**
	 * @param owner the main window; the message box centres on it
	 */
	public ShowHelpAction(MainWindow owner)
	{
		super(TextManager.get("toolbar.help"));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// MessageBox places the box over the main window and formats the text with MessageFormat.
		MessageBox.showInfo("msg.help");
	}
}
