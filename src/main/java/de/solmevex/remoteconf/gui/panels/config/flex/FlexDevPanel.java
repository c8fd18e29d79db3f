/*
 * Shows one flex device's addresses, encryption, firmware version and model in a single task pane,
 * with a warning area and a delete button. The constructor builds the form once through
 * createPane, and updateData must then be called with a device before the value labels hold
 * anything; each call replaces the labels, the warning list and the pane title. The delete
 * listener reads the device stored by the last updateData and walks from device to gateway to FSM
 * info, stopping with an error message at the first missing or refused piece before asking the
 * main window to delete the knob.
 */
package de.solmevex.remoteconf.gui.panels.config.flex;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.util.DefaultValidationResultModel;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.panels.config.ReportPanel;
import de.solmevex.remoteconf.gui.taskpanes.MyTaskPane;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FSMInfo;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexDev;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexGW;
import de.solmevex.remoteconf.xmldeviceconfig.flex.KnobInfo;
import de.solmevex.remoteconf.xmldeviceconfig.flex.RadioType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class FlexDevPanel extends AbstractFlexPanel {

	/**
	 * A firmware version equal to this string is shown as "???", the same as a missing version.
	 */
	private static final String INVLAID_FLEXDEV_FWVERSION = "2.0.0";
	private DefaultValidationResultModel vmodel;
	private JLabel labelTCLAddr;
	private JLabel labelHWAddr;
	private JLabel labelEncryption;
	private JLabel labelFWVersion;
	private JLabel labelModel;
	private MyTaskPane pane;
	private JButton deleteKnob;
	/**
	 * Device from the latest updateData; while it is null the delete button does nothing.
	 */
	private FlexDev flexdev;

	public FlexDevPanel() {
		createView();
	}

	protected void createView() {
		createPane();
		revalidate();
	}

	private void createPane() {

		// Rows 1 to 9 hold the five label/value pairs, row 11 the report panel and row 13 the
		// button; odd rows carry content and even rows are related or unrelated gaps, so inserting
		// a row means shifting every later CC row index by two.
		FormLayout layout = new FormLayout(
        	COMMON_FLEX_LAYOUT, 
        	"p,$rg,p,$rg,p,$ug,p,$rg,p,$ug,p,$rg,p");
        FormBuilder builder = FormBuilder.create()
        		.layout(layout);
                
		// Starts with an empty result so the report panel has a model before any device is shown.
		vmodel = new DefaultValidationResultModel();
		ValidationResult e = new ValidationResult();
		vmodel.setResult(e);

		JLabel tlabel1 = new JLabel(TextManager.get("flex.label.tcladdr"));
		builder.add(tlabel1).at(CC.xy(1, 1));
		JLabel tlabel2 = new JLabel(TextManager.get("flex.label.hwaddr"));
		builder.add(tlabel2).at(CC.xy(1, 3));
		JLabel tlabel3 = new JLabel(TextManager.get("flex.label.encryption"));
		builder.add(tlabel3).at(CC.xy(1, 5));
		JLabel tlabel4 = new JLabel(TextManager.get("flex.label.fwversion"));
		builder.add(tlabel4).at(CC.xy(1, 7));
		JLabel tlabel5 = new JLabel(TextManager.get("flex.label.model"));
		builder.add(tlabel5).at(CC.xy(1, 9));

		labelTCLAddr = new JLabel();
		builder.add(labelTCLAddr).at(CC.xy(3, 1));
		labelHWAddr = new JLabel();
		builder.add(labelHWAddr).at(CC.xy(3, 3));
		labelEncryption = new JLabel();
		builder.add(labelEncryption).at(CC.xy(3, 5));
		labelFWVersion = new JLabel();
		builder.add(labelFWVersion).at(CC.xy(3, 7));
		labelModel = new JLabel();
		builder.add(labelModel).at(CC.xy(3, 9));

		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, vmodel))
				.at(CC.xyw(1, 11, layout.getColumnCount()));

		deleteKnob = new JButton(TextManager.get("lbas.desc.flexdelete"));
		ImageIcon icon = Resources.getIcon("/img/flexdel20x20.png");
		deleteKnob.setIcon(icon);
		deleteKnob.addActionListener(new ButtonActionListener());
		builder.add(deleteKnob).at(CC.xyw(1, 13, 3));

		/* add it to our container */
		pane = createTaskPane(builder.getPanel(), "", false);
	}

	/**
	 * Fields that cannot be read show "???"; the model label takes getModelX, but only once
	 * getModel is non-null.
	 */
	public void updateData(FlexDev flexdev) {

		this.flexdev = flexdev;

		String fwversion = "???";
		String model = "???";

		if (flexdev.getFwversion() != null && !flexdev.getFwversion().equals(INVLAID_FLEXDEV_FWVERSION)) {
			fwversion = flexdev.getFwversion();
		}

		if (flexdev.getModel() != null) {
			model = flexdev.getModelX();
		}

		labelTCLAddr.setText("" + flexdev.getAddress());
		labelHWAddr.setText("" + flexdev.getHWAddress());
		labelEncryption.setText(flexdev.getEncryptionMsg());
		labelFWVersion.setText(fwversion);
		labelModel.setText(model);

		// A fresh result on each call drops earlier warnings; when getDuplicateKnobGw returns a
		// gateway, a warning naming that gateway's serial is added.
		ValidationResult e = new ValidationResult();
		if (flexdev.getDuplicateKnobGw() != null) {
			e.addWarning(TextManager.get("flex.warn.othergw", flexdev.getDuplicateKnobGw()
					.getSerial()));
		}
		vmodel.setResult(e);

		pane.setTitle(flexdev.toString());
	}

	private class ButtonActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {

			if (flexdev == null) {
				return;
			}

			// A missing serial or the serial "FFFFFFFF" is refused with the invalid-serial
			// message.
			if ((null == flexdev.getSerial())
					|| flexdev.getSerial().equals("FFFFFFFF")) {
				MessageBox.showError("flex.errmsg.invalidflexsn");
				return;
			}

			FlexGW gw = flexdev.getGateway();
			if (gw == null) {
				MessageBox.showError("flex.errmsg.nogwinfo");
				return;
			}

			FSMInfo fsm = gw.getFsm();
			if (fsm == null) {
				MessageBox.showError("flex.errmsg.nogwinfo");
				return;
			}

			// 868 MHz gateways are refused here, just as FlexGWPanel disables its buttons for
			// them.
			if (fsm.getRadio() == RadioType.RADIO_868MHz) {
				MessageBox.showError("flex.warn.radio");
				return;
			}

			KnobInfo knob = flexdev.getKnobInfo();
			if (knob == null) {
				MessageBox.showError("flex.err.knoblist");
				return;
			}

			// Only reached when serial, gateway, FSM info and knob info are all present and the
			// radio is not 868 MHz.
			IntusRemoteConf.getMainWindow().flexDeviceDeleteKnob(fsm, knob);
		}
	}

}
