package de.solmevex.remoteconf.gui.actions;

import de.solmevex.remoteconf.gui.MainWindow;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;

/**
 * Closes the main window the same way as its close button: a WINDOW_CLOSING event lets the
 * window's own handler ask before it exits.
 */
public class CloseAction extends AbstractAction
{
	private final MainWindow owner;

	public CloseAction(MainWindow owner)
	{
		super(TextManager.get("common.exit"));
		this.owner = owner;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		owner.dispatchEvent(new WindowEvent(owner, WindowEvent.WINDOW_CLOSING));
	}
}
