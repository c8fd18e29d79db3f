/*
 * Presents the dataport channel configuration in a tabbed pane that fills the panel, with a bottom
 * toolbar offering save and discard. Validation and preparation before sending are passed straight
 * to the tabbed pane, and saving hands off to the main window's dataport upload. Discarding checks
 * the change flag of the dataport template and asks the user only when changes exist, then returns
 * to the status panel. Discard does nothing while no template is loaded.
 */
package de.solmevex.remoteconf.gui.panels;

import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.panels.config.ChannelTabbedPane;
import de.solmevex.remoteconf.template.DataportTemplate;
import de.solmevex.remoteconf.template.Template;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

public class DataportConfigPanel extends AbstractBottomBarPanel {

	/**
	 * Single holder of the edited channel settings; validation and preparation forward to it, so
	 * they act on whatever the user has entered.
	 */
	private final ChannelTabbedPane channelTabbedPane = new ChannelTabbedPane();

	private final Action saveAction = new SaveAction();
	private final Action discardAction = new DiscardAction();

	public DataportConfigPanel()
	{
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(channelTabbedPane, BorderLayout.CENTER);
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
		// Returns the tabbed pane's result unchanged, so callers see exactly the messages it
		// reports.
		return channelTabbedPane.validateConfiguration(true);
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
			Template template = DataportTemplate.getInstance().getTemplate();

			if (template != null)
			{
				// Only the change flag of template_dataport.xml decides whether to ask; an entry
				// must be stored under that key.
				boolean tclConfigChanged = template.getXmlInfos().get("template_dataport.xml").hasChanged();


				boolean noChange = !tclConfigChanged;

				// Short-circuit: when nothing changed the yes/no dialog never appears and discard
				// is true; otherwise the user's answer decides.
				boolean discard = noChange ||

						MessageBox.requestYesNo(TextManager.get("msg.discardchanges"),
						TextManager.get("msg.discardchangestitle"));

				if (discard)
				{
					// Discarding means leaving this panel for the status panel; the edited values
					// are not reset by this action.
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
			// The upload is done entirely by the main window; this action runs no validation of
			// its own.
			IntusRemoteConf.getMainWindow().uploadDataportConfig();
		}
	}

	public void prepareConfigForSending()
	{
		// Forwards to the tabbed pane; this panel keeps no configuration state of its own.
		channelTabbedPane.prepareConfigForSending();
	}
}
