/*
 * Shows the CRS configuration tabs for the selected device, with toolbar buttons to save or
 * discard changes. Saving is handed to the main window's saveReaderConfig. Discarding asks for
 * confirmation only when the device's crsconfig XML info reports changes, then clears the device's
 * modified flag and returns to the status panel. validateConfiguration and prepareConfigForSending
 * pass straight through to the tabbed pane, and the latter returns the Readers object it produces.
 */
package de.solmevex.remoteconf.gui.panels;

import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.beans.lba.Readers;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.panels.config.CRSConfigTabbedPane;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;

public class CRSConfigPanel extends AbstractBottomBarPanel {

    private final CRSConfigTabbedPane configTabbedPane = new CRSConfigTabbedPane();

    private final Action saveAction = new SaveAction();

    private final Action discardAction =  new DiscardAction();

    public CRSConfigPanel() {

        final JPanel panel = new JPanel(new BorderLayout());
        panel.add(configTabbedPane, BorderLayout.CENTER);
        // Passing false places the tabs directly in CENTER, without an extra scroll pane around
        // them.
        setContent(panel, false);

        // Called after setContent; the buttons end up as save, separator, discard, separator.
        createToolbarButtons();
    }

    @Override
    protected void createToolbarButtons() {

        addToolbarAction(saveAction);
        addToolbarSeparator();
        addToolbarAction(discardAction);
        addToolbarSeparator();
    }


    public ValidationResult validateConfiguration() {

        return configTabbedPane.validateConfiguration();
    }

    @SuppressWarnings("serial")
    private class DiscardAction extends AbstractAction {

        public DiscardAction() {

            putValue(NAME, TextManager.get("menu.discardchanges"));
            putValue(SHORT_DESCRIPTION, TextManager.get("tt.discard"));
            putValue(LARGE_ICON_KEY, Resources.getIcon("/img/discardchanges32x32.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            final IntusDevice device = DeviceManager.getInstance().getDevice();
            // With no device selected, the action does nothing.
            if (device != null) {
                // Expects the device's XML infos to hold an entry for "/intus/crsconfig.xml".
                final boolean noChange = !device.getXmlInfos().get("/intus/crsconfig.xml").hasChanged();
                // Short-circuits, so the yes/no dialog appears only when the crsconfig info has
                // changed. An unchanged configuration is left without asking.
                final boolean discard = noChange || MessageBox.requestYesNo(TextManager.get("msg.discardchanges"), TextManager.get("msg.discardchangestitle"));

                if (discard) {
                    // Reached only if nothing changed or the user answered yes; a no answer keeps
                    // the user on this panel.
                    device.setModified(false);
                    IntusRemoteConf.getMainWindow().showStatusPanel();
                }
            }

        }
    }

    @SuppressWarnings("serial")
    private class SaveAction extends AbstractAction {

        public SaveAction() {

            putValue(NAME, TextManager.get("menu.savechanges"));
            putValue(SHORT_DESCRIPTION, TextManager.get("tt.saveconfig"));
            putValue(LARGE_ICON_KEY, Resources.getIcon("/img/download32x32.png"));
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Writing the reader configuration is left entirely to the main window.
            IntusRemoteConf.getMainWindow().saveReaderConfig();
        }
    }

    public Readers prepareConfigForSending() {

        return configTabbedPane.prepareConfigForSending();
    }
}
