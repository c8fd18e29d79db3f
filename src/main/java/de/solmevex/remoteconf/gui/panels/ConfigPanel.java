/*
 * Shows the system and TCL configuration tabs for the selected device with four toolbar actions:
 * save via the main window, discard changes, export base configuration sections, and import them.
 * Export validates first, then asks which of the reader, LBUS and TCL sections to write, passing
 * along which of them the device's tclconfig info has. It builds and serializes a document from
 * that choice and copies the bytes into the chosen file. Import parses a file and lets the user
 * pick among the sections that both the file and the device info report. It applies the picked
 * sections to the tclconfig info and lists what was loaded.
 */
package de.solmevex.remoteconf.gui.panels;

import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.MyFileFilter;
import de.solmevex.remoteconf.gui.dialogs.IntusCfgLoadChooseDialog;
import de.solmevex.remoteconf.gui.dialogs.IntusCfgSaveChooseDialog;
import de.solmevex.remoteconf.gui.panels.config.ConfigurationTabbedPane;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.XmlProcessor;
import de.solmevex.remoteconf.xmldeviceconfig.icfg.IntusCfgContent;
import de.solmevex.remoteconf.xmldeviceconfig.icfg.IntusCfgHelper;
import de.solmevex.remoteconf.xmldeviceconfig.icfg.IntusCfgXML;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.jdom2.JDOMException;
import org.xml.sax.SAXException;

public class ConfigPanel extends AbstractBottomBarPanel {
	
	private final ConfigurationTabbedPane configurationTabbedPane = new ConfigurationTabbedPane();

	private final Action saveAction = new SaveAction();

	private final Action discardAction =  new DiscardAction();

	private final Action saveTCLAction = new SaveBaseCfgAction();

	private final Action loadTCLAction = new LoadBaseCfgAction();

	public ConfigPanel() {

		final JPanel panel = new JPanel(new BorderLayout());
		panel.add(configurationTabbedPane, BorderLayout.CENTER);
		setContent(panel, false);
		
		createToolbarButtons();
	}
	
	@Override
    protected void createToolbarButtons() {

        // Buttons appear as save, discard, export and import, with a separator between each pair.
        addToolbarAction(saveAction);
        addToolbarSeparator();
        addToolbarAction(discardAction);
        addToolbarSeparator();
        addToolbarAction(saveTCLAction);
        addToolbarSeparator();
        addToolbarAction(loadTCLAction);
    }


    public ValidationResult validateConfiguration() {

		return configurationTabbedPane.validateConfiguration(true);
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
            if (device != null) {
                // Both the sysconfig and tclconfig entries are read, so each must exist in the
                // device's XML infos. A change in either one triggers the confirmation.
                final boolean sysConfigChanged = device.getXmlInfos().get("/intus/sysconfig.xml").hasChanged();
                final boolean tclConfigChanged = device.getXmlInfos().get("/intus/tclconfig.xml").hasChanged();
                final boolean noChange = !sysConfigChanged && !tclConfigChanged;
                // Short-circuits: when neither file changed, the dialog is skipped and the changes
                // are discarded directly.
                final boolean discard = noChange || MessageBox.requestYesNo(TextManager.get("msg.discardchanges"), TextManager.get("msg.discardchangestitle"));

                if (discard) {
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

			// Transferring the configuration to the device is left to the main window's
			// saveDevice.
			IntusRemoteConf.getMainWindow().saveDevice();
		}
	}

	@SuppressWarnings("serial")
	private class SaveBaseCfgAction extends AbstractAction {



		public SaveBaseCfgAction() {

			putValue(NAME, TextManager.get("menu.icfg_save"));
			putValue(SHORT_DESCRIPTION, TextManager.get("tt.icfg_save"));
			putValue(LARGE_ICON_KEY, Resources.getIcon("/img/save32x32.png"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {

			// Validation runs before any dialog. On errors, the HTML-escaped message text is
			// unescaped for the error box and nothing is written.
			final ValidationResult result = validateConfiguration();
			if (result.hasErrors()) {
				final String text = StringEscapeUtils.unescapeHtml3(result.getMessagesText());
				MessageBox.showError(text, true);
				return;
			}

            final IntusDevice device = DeviceManager.getInstance().getDevice();
            final XmlInfo tcl = device.getXmlInfos().get("/intus/tclconfig.xml");

			// These flags tell the save dialog which sections the device's tclconfig info actually
			// holds.
			boolean enableReader = tcl.hasReaderSection();
			boolean enableLbus = tcl.hasLbusSection();
			boolean enableTcl = tcl.hasTCLSection();

			final IntusCfgSaveChooseDialog setupDialog = new IntusCfgSaveChooseDialog(IntusRemoteConf.getMainWindow(), enableReader, enableLbus, enableTcl);
			// A false result ends the export before any file chooser opens.
			boolean validAndOK = setupDialog.showDialog(IntusRemoteConf.getMainWindow());
			if (!validAndOK) {
				return;
			}
			final IntusCfgContent cfg = setupDialog.getData();

			// Restricts the shared chooser to base configuration files before showing it.
			MyFileChooser.getInstance().replaceFileFilter(null, MyFileFilter.BASECFG);

			int rc = MyFileChooser.getInstance().showSaveDialog(IntusRemoteConf.getMainWindow());
			if (rc != JFileChooser.APPROVE_OPTION) {
				return;
			}

			// rc is reused as a success flag. It is reset to CANCEL_OPTION and set to
			// APPROVE_OPTION only after the copy completes, so any caught exception leads to the
			// failure message in finally.
			rc = JFileChooser.CANCEL_OPTION;
			final File file = MyFileChooser.getInstance().getSelectedFile();
	    	FileOutputStream ostream = null;
            ByteArrayInputStream istream = null;
	    	IntusCfgXML bcfg = null;

            try {
	    		// The document is built from the user's section choice and the device's tclconfig
	    		// info.
	    		bcfg = IntusCfgHelper.createXml(cfg, tcl);

	    		byte[] output = XmlProcessor.serialize(bcfg.getDoc());

	    		ostream = new java.io.FileOutputStream(file);
				istream = new ByteArrayInputStream(output);
	    		IOUtils.copy(istream, ostream);

	    		rc = JFileChooser.APPROVE_OPTION;
	    	}
	    	catch (IOException ex) {
	    		MyLogger.getInstance().logFileIOException(ex);
	    	}
	    	catch (Exception ex) {
	    		MyLogger.getInstance().logIllegalState(ex);
	    	} finally {
	    		// closeQuietly also accepts the null streams left when an earlier step threw
	    		// before they were opened.
	    		IOUtils.closeQuietly(ostream);
                IOUtils.closeQuietly(istream);

	    		// Reporting sits in finally, so it runs after success and after either kind of
	    		// caught exception.
	    		if (rc != JFileChooser.APPROVE_OPTION) {
	    			MessageBox.showError("msg.icfg_save_fail");
	    			
	    		} else {
	    			showInfoBox(bcfg);
	    		}
	    	}

		}

		/**
		 * Appends one "- " line per section that the written document reports containing, after
		 * the success text.
		 */
		private void showInfoBox(final IntusCfgXML bcfg) {

			final StringBuilder msg = new StringBuilder();
			msg.append(TextManager.get("msg.icfg_save_succ"));
			if (bcfg.hasReader()) {
				msg.append("- ").append(TextManager.get("tab.terminalinternalreaderconfig")).append("\n");
			}
			if (bcfg.hasLbus()) {
				msg.append("- ").append(TextManager.get("tab.terminallbusconfig")).append("\n");
			}
			if (bcfg.hasTcl()) {
				msg.append("- ").append(TextManager.get("tab.terminaltclparamconfig")).append("\n");
			}
			
			MessageBox.showInfo(msg.toString(), true);
		}
	}


	@SuppressWarnings("serial")
	private class LoadBaseCfgAction extends AbstractAction {
		
		
		
		public LoadBaseCfgAction() {
			
			putValue(NAME, TextManager.get("menu.icfg_load"));
			putValue(SHORT_DESCRIPTION, TextManager.get("tt.icfg_load"));
			putValue(LARGE_ICON_KEY, Resources.getIcon("/img/load32x32.png"));
		}
		
		@Override
		public void actionPerformed(ActionEvent e) {
			// Same base configuration filter as the export uses.
			MyFileChooser.getInstance().replaceFileFilter(null, MyFileFilter.BASECFG);

			// Stays false unless the file is parsed and every picked section is applied without an
			// I/O or XML error.
			boolean rc = false;
			if (MyFileChooser.getInstance().showOpenDialog(IntusRemoteConf.getMainWindow()) != JFileChooser.APPROVE_OPTION) {
				return;
			}
            final IntusDevice device = DeviceManager.getInstance().getDevice();
            // Picked sections are written into this info object; nothing changes until the user
            // confirms the dialog.
            final XmlInfo info = device.getXmlInfos().get("/intus/tclconfig.xml");
            final File fileXml = MyFileChooser.getInstance().getSelectedFile();
            MyLogger.getInstance().logLoadPersistent (fileXml.getName());

            FileInputStream streamXml = null;
            IntusCfgContent cfg = null;

            try {
				streamXml = new FileInputStream(fileXml);
				// The whole file is parsed before the dialog, so a malformed file fails without
				// asking the user anything.
				IntusCfgXML bcfg = IntusCfgHelper.readXML(streamXml);
				boolean addReader = bcfg.hasReader();
				boolean addLbus = bcfg.hasLbus();
				boolean addTcl = bcfg.hasTcl();

				boolean enableReader = info.hasReaderSection();
				boolean enableLbus = info.hasLbusSection();
				boolean enableTcl = info.hasTCLSection();

				// The dialog receives which sections the file contains and which sections the
				// device info has.
				final IntusCfgLoadChooseDialog setupDialog = new IntusCfgLoadChooseDialog(IntusRemoteConf.getMainWindow(), addReader, addLbus, addTcl, enableReader, enableLbus, enableTcl);
				boolean validAndOK = setupDialog.showDialog(IntusRemoteConf.getMainWindow());
				if (!validAndOK) {
					return;
				}

				// hidden while the loaded sections are applied
				configurationTabbedPane.setVisible(false);
				
				cfg = setupDialog.getData();
				// Sections are applied in the order TCL, reader, LBUS, each one writing into the
				// same tclconfig info.
				if (cfg.isTcl()) {
					bcfg.applyTCL(info);
				}
				if (cfg.isReader()) {
					bcfg.applyReader(info);
				}
				if (cfg.isLbus()) {
					bcfg.applyLBus(info);
				}
				rc = true;

	    	} catch (JDOMException ex) {
                MyLogger.getInstance().logXmlDeserializationFailure(this.getClass().getSimpleName(), fileXml.getName(), ex);
            } catch (IOException ex) {
	    		MyLogger.getInstance().logFileIOException (ex);
	    	}  catch (SAXException ex) {
				MyLogger.getInstance().logXmlDeserializationFailure(this.getClass().getSimpleName(), fileXml.getName(), ex);
			} finally {
	    		// Also runs on the early return after a cancelled dialog, so the file stream is
	    		// closed on every path.
	    		IOUtils.closeQuietly(streamXml);
	    	}

	    	// Runs after the try block. A cancelled dialog has already returned, so no message is
	    	// shown in that case.
	    	if (!rc) {
	    		MessageBox.showError("msg.icfg_load_fail");
	    	} else {
				// Only the success path makes the tabs visible again.
				configurationTabbedPane.setVisible(true);
				showInfoBox(cfg);
	    	}

		}

		/**
		 * Lists the sections the user picked in the dialog, not all the sections found in the
		 * file, one "- " line each.
		 */
		private void showInfoBox(final IntusCfgContent bcfg) {

			final StringBuilder msg = new StringBuilder();
			msg.append(TextManager.get("msg.icfg_load_succ"));
			if (bcfg.isReader()) {
				msg.append("- ").append(TextManager.get("tab.terminalinternalreaderconfig")).append("\n");
			}
			if (bcfg.isLbus()) {
				msg.append("- ").append(TextManager.get("tab.terminallbusconfig")).append("\n");
			}
			if (bcfg.isTcl()) {
				msg.append("- ").append(TextManager.get("tab.terminaltclparamconfig")).append("\n");
			}

			MessageBox.showInfo(msg.toString(), true);
		}
	}

    public void prepareConfigForSending() {

        // Delegates to the tabbed pane and, unlike the CRS panel, returns nothing to the caller.
        configurationTabbedPane.prepareConfigForSending();
    }
}
