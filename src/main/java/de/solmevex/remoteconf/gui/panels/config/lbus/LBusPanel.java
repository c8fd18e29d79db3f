/*
 * Shows the settings of one LBus at a time: reader protocol, easy addressing and a button that
 * generates a key from a passphrase. Nothing is built until setLBusId stores the bus number and
 * rebuilds the single task pane. Each control binds to the model's node for that bus, and the key
 * button's enabled state follows that bus's key node.
 */
package de.solmevex.remoteconf.gui.panels.config.lbus;

import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.panels.config.ReportPanel;
import de.solmevex.remoteconf.tools.IntusKeyGenerator;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JOptionPane;

public final class LBusPanel extends AbstractLBusPanel {

	/**
	 * Kept so the binding can be released when the view is rebuilt.
	 */
	private PropertyConnector keyConnector;
	
	public LBusPanel(final LBusXmlTreeModel model) {
		super(model);
	}
	
	/**
	 * (Re)creates the view for the currently selected LBus.
	 */
	@Override
	protected void createView() {
		// Indexes with lbusId - 1, so setLBusId must have stored 1 or 2 first; the initial value
		// of -1 would give index -2.
		final XmlTreeEnumerationNode xtProtocol = model.xtProtocol[lbusId - 1];
		final XmlTreeBooleanNode xtEasyAddressing = model.xtEasyAddressing[lbusId - 1];
		final XmlTreeStringNode xtKey = model.xtKey[lbusId - 1];
		final FormLayout layout = new FormLayout("d, $glue", "p,$rg,p,p,$ug,p,p,$rg,p,p");
		final FormBuilder builder = FormBuilder.create().layout(layout);

		final JButton createKeyButton = new JButton(new KeyButtonAction());
		// Unbinds the previous button, so it stops following the key node.
		if (keyConnector != null) {
			keyConnector.release();
		}
		keyConnector = PropertyConnector.connect(createKeyButton, "enabled", xtKey, "enabled");
		// Copies the key node's current enabled state into the new button once, because connecting
		// does not synchronize the two.
		keyConnector.updateProperty1();

		builder.addLabel(TextManager.get("label.readerprotocol")).at(CC.xyw(1, 1, layout.getColumnCount()));
		builder.add(BasicXmlBoundComponentFactory.createRadioButtonsVertical(xtProtocol)).at(CC.xy(1, 3));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtProtocol)).at(CC.xyw(1, 4, layout.getColumnCount()));
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtEasyAddressing, TextManager.get("lbus.easyaddressing"))).at(CC.xyw(1, 6, 2));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtEasyAddressing)).at(CC.xyw(1, 7, layout.getColumnCount()));
		builder.add(createKeyButton).at(CC.xy(1, 9));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtKey)).at(CC.xyw(1, 10, layout.getColumnCount()));

		// Old panes are removed first, so only the pane for the chosen bus remains, titled for
		// example "LBus 2".
		clearTaskPanes();
		createTaskPane(builder.getPanel(), "LBus " + lbusId, false);
		revalidate();
	}

	@Override
	public void setLBusId(final int id) {
		super.setLBusId(id);
		createView();
	}

	private class KeyButtonAction extends AbstractAction {
		KeyButtonAction() {
			super(TextManager.get("button.generatekey_rc4"));
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// input passphrase dialog and generate
			String pass = JOptionPane.showInputDialog(IntusRemoteConf.getMainWindow(), TextManager.get("label.enterpassphrase"), TextManager.get("common.passphrase"), JOptionPane.QUESTION_MESSAGE);
			// An empty string is not null, so it still goes on to validation.
			if (pass == null) { // dialog cancelled
				return;
			}
			IntusKeyGenerator keygen = new IntusKeyGenerator(pass);
			ValidationResult result = keygen.validate();
			if (!result.hasErrors()) {
				model.xtKey[lbusId - 1].setValue(keygen.getKey());
			} else {
				MessageBox.showError(result.getMessagesText(), true);
			}
		}

		@Override
		public boolean isEnabled() {
			boolean enabled = false;
			// Before a bus is chosen, lbusId is -1, so the action reports itself disabled instead
			// of indexing the array.
			if (lbusId > 0) {
				return model.xtKey[lbusId - 1].isEnabled();
			}
			return enabled;
		}
	}
}
