package de.solmevex.remoteconf.gui;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * Option pane that wraps its message after a given number of characters per line instead of
 * letting long texts stretch the dialog.
 */
public class NarrowOptionPane extends JOptionPane
{
	private final int maxCharactersPerLine;

	public NarrowOptionPane(int maxCharactersPerLine, Object message, int messageType, int optionType, Icon icon)
	{
		super(message, messageType, optionType, icon);
		this.maxCharactersPerLine = maxCharactersPerLine;
		// The UI was installed by the super constructor while the limit was still 0, which puts
		// every word on its own line; installing it again lays out the message with the limit.
		updateUI();
	}

	/**
	 * JOptionPane's UI breaks string messages into lines of at most this length.
	 */
	@Override
	public int getMaxCharactersPerLineCount()
	{
		return maxCharactersPerLine;
	}
}
