package de.solmevex.remoteconf.gui.actions;

import de.solmevex.remoteconf.gui.MainWindow;
import de.solmevex.remoteconf.gui.dialogs.AboutDialog;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Shows the modal About dialog over the main window.
 */
public class ShowAboutDialogAction extends AbstractAction
{
	private final MainWindow owner;

	public ShowAboutDialogAction(MainWindow owner)
	{
		super(TextManager.get("toolbar.about"));
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// A new dialog each time, so it shows the current language.
		new AboutDialog(owner).showDialog(owner);
	}
}
