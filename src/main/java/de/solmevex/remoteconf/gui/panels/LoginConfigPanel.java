/*
 * Presents the login and password configuration in a tabbed pane with a save and discard toolbar
 * at the bottom. Saving triggers the main window's login upload, while validation and preparation
 * for sending are passed on to the tabbed pane. Discard looks only at the change flag of the
 * security template. It asks for confirmation when that flag is set and then switches to the
 * status panel. It does nothing while no security template is loaded.
 */
package de.solmevex.remoteconf.gui.panels;

import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.panels.config.LoginTabbedPane;
import de.solmevex.remoteconf.template.SecurityTemplate;
import de.solmevex.remoteconf.template.Template;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

public class LoginConfigPanel extends AbstractBottomBarPanel {

	/**
	 * Holds all edited login settings; validateConfiguration and prepareConfigForSending both
	 * reach it directly.
	 */
	private final LoginTabbedPane passwordTabbedPane = new LoginTabbedPane();

	private final Action saveAction = new SaveAction();
	private final Action discardAction = new DiscardAction();

	public LoginConfigPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(passwordTabbedPane, BorderLayout.CENTER);
		setContent(panel, false);
		createToolbarButtons();
	}

	@Override
	protected void createToolbarButtons()
	{
		addToolbarAction(saveAction);
		addToolbarSeparator();
		addToolbarAction(discardAction);
		addToolbarSeparator();
	}

	public com.jgoodies.validation.ValidationResult validateConfiguration()
	{
		// The tabbed pane's result is returned as is, without further checks here.
		return passwordTabbedPane.validateConfiguration(true);
	}

	private class DiscardAction extends AbstractAction
	{
		public DiscardAction()
		{
			putValue(NAME, TextManager.get("menu.discardchanges"));
			putValue(SHORT_DESCRIPTION, TextManager.get("tt.discard"));
			putValue(LARGE_ICON_KEY, Resources.getIcon("/img/discardchanges32x32.png"));
		}

		public void actionPerformed(ActionEvent e)
		{
			Template template = SecurityTemplate.getInstance().getTemplate();

			if (template != null)
			{
				// Only the change flag of template_security.xml decides whether to ask; an entry
				// must be stored under that key.
				boolean sysConfigChanged = template.getXmlInfos().get("template_security.xml").hasChanged();

				boolean noChange = !sysConfigChanged;

				// The confirmation dialog appears only when the security template reports a
				// change; an unchanged template is discarded silently.
				boolean discard = noChange ||

						MessageBox.requestYesNo(TextManager.get("msg.discardchanges"),
						TextManager.get("msg.discardchangestitle"));

				if (discard)
				{
					// Leaving for the status panel is the entire discard; this action does not
					// roll back any field values.
					IntusRemoteConf.getMainWindow().showStatusPanel();
				}
			}
		}
	}

	private class SaveAction extends AbstractAction
	{
		public SaveAction()
		{
			putValue(NAME, TextManager.get("menu.savechanges"));
			putValue(SHORT_DESCRIPTION, TextManager.get("tt.saveconfig_devices"));
			putValue(LARGE_ICON_KEY, Resources.getIcon("/img/download32x32.png"));
		}

		public void actionPerformed(ActionEvent e)
		{
			// The main window performs the login upload; this action adds no checks before it.
			IntusRemoteConf.getMainWindow().uploadLoginConfig();
		}
	}

	public void prepareConfigForSending()
	{
		// Forwards to the tabbed pane, which owns the values that will be sent.
		passwordTabbedPane.prepareConfigForSending();
	}
}
