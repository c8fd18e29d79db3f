package de.solmevex.remoteconf.gui.actions;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.gui.MainWindow;
import de.solmevex.remoteconf.tools.SettingsManager;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;
import java.util.Locale;

import javax.swing.AbstractAction;

/**
 * Switches between German and English. The choice is stored in the settings and the main window
 * is rebuilt, which applies the stored language to all texts.
 */
public class ChangeLanguageAction extends AbstractAction
{
	/**
	 * @param owner the main window; it is replaced by a new one when the action runs
	 */
	public ChangeLanguageAction(MainWindow owner)
	{
		super(TextManager.get("toolbar.language"));
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Same test as the flag icon of the menu entry: English switches to German, any other
		// language to English.
		Locale newLocale = TextManager.getInstance().isEnglish() ? Locale.GERMAN : Locale.ENGLISH;
		SettingsManager.getInstance().setLocale(newLocale);
		// createWindow reads the stored language before it builds the new window.
		IntusRemoteConf.restartGui();
	}
}
