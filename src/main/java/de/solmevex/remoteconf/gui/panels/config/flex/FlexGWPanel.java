/*
 * Shows one flex gateway's addresses, radio type, firmware and device counts in a task pane, with
 * a warning/error report and two buttons for changing the base address and entering service mode.
 * As in the other flex panels, the form is built once in the constructor and updateData fills it
 * from a gateway, also deciding which buttons are enabled. Both button listeners use the gateway
 * stored by the last updateData and repeat the FSM-info and radio checks themselves before handing
 * off to the main window.
 */
package de.solmevex.remoteconf.gui.panels.config.flex;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.util.DefaultValidationResultModel;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.dialogs.FlexChooseHardwareAdressDialog;
import de.solmevex.remoteconf.gui.panels.config.ReportPanel;
import de.solmevex.remoteconf.gui.taskpanes.MyTaskPane;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FSMInfo;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexGW;
import de.solmevex.remoteconf.xmldeviceconfig.flex.OfflineReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.RadioType;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBus;
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBusPort;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class FlexGWPanel extends AbstractFlexPanel {

	private DefaultValidationResultModel vmodel;
	private JLabel labelTclAddr;
	private JLabel labelHwAddr;
	private JLabel labelBaseAddr;
	private JLabel labelRadio;
	private JLabel labelFWVersion;
	private JLabel labelNumDev;
	private JLabel labelMaxDev;
	private MyTaskPane pane;
	private JButton baseaddressButton;
	private JButton gwServiceModeButton;

	private FlexGW flexgw;

	public FlexGWPanel() {
		createView();
	}

	protected void createView() {
		createPane();
		revalidate();
	}

	private void createPane() {
		/* define header content */
		
		FormLayout layout = new FormLayout(
            	COMMON_FLEX_LAYOUT,
            	"p,$rg,p,$ug,p,$rg,p,$rg,p,$ug,p,$rg,p,$ug,p,$rg,p,$rg,p");
        FormBuilder builder = FormBuilder.create()
        		.layout(layout);
		
		vmodel = new DefaultValidationResultModel();
		ValidationResult e = new ValidationResult();
		vmodel.setResult(e);

		JLabel tlabel1 = new JLabel(TextManager.get("flex.label.tcladdr"));
        builder.add(tlabel1).at(CC.xy(1, 1));
		JLabel tlabel2 = new JLabel(TextManager.get("flex.label.hwaddr"));
        builder.add(tlabel2).at(CC.xy(1, 3));
		JLabel tlabel3 = new JLabel(TextManager.get("flex.label.baseaddr"));
        builder.add(tlabel3).at(CC.xy(1, 5));
		JLabel tlabel4 = new JLabel(TextManager.get("flex.label.radio"));
        builder.add(tlabel4).at(CC.xy(1, 7));
		JLabel tlabel5 = new JLabel(TextManager.get("flex.label.fwversion"));
        builder.add(tlabel5).at(CC.xy(1, 9));
		JLabel tlabel6 = new JLabel(TextManager.get("flex.label.numused"));
        builder.add(tlabel6).at(CC.xy(1, 11));
		JLabel tlabel7 = new JLabel(TextManager.get("flex.label.numfree"));
        builder.add(tlabel7).at(CC.xy(1, 13));

		labelTclAddr = new JLabel();
        builder.add(labelTclAddr).at(CC.xy(3, 1));
		labelHwAddr = new JLabel();
        builder.add(labelHwAddr).at(CC.xy(3, 3));
		labelBaseAddr = new JLabel();
        builder.add(labelBaseAddr).at(CC.xy(3, 5));
		labelRadio = new JLabel();
        builder.add(labelRadio).at(CC.xy(3, 7));
		labelFWVersion = new JLabel();
        builder.add(labelFWVersion).at(CC.xy(3, 9));
		labelNumDev = new JLabel();
        builder.add(labelNumDev).at(CC.xy(3, 11));
		labelMaxDev = new JLabel();
        builder.add(labelMaxDev).at(CC.xy(3, 13));

		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, vmodel))
				.at(CC.xyw(1, 15, layout.getColumnCount()));

		baseaddressButton = new JButton(TextManager.get("lbas.desc.flexbaseaddress"));
		ImageIcon icon = Resources.getIcon("/img/flexaddress20x20.png");
		baseaddressButton.setIcon(icon);
		baseaddressButton.addActionListener(new ChangeBaseAddrButtonListener());
		builder.add(baseaddressButton).at(CC.xyw(1, 17, 3));

		gwServiceModeButton = new JButton(TextManager.get("lbas.desc.flexgwservicemode"));
		ImageIcon icon2 = Resources.getIcon("/img/flexservice20x20.png");
		gwServiceModeButton.setIcon(icon2);
		gwServiceModeButton.addActionListener(new ServiceModeButtonListener());
		builder.add(gwServiceModeButton).at(CC.xyw(1, 19, 3));

		/* add it to our container */
		pane = createTaskPane(builder.getPanel(), "", false);
	}

	/**
	 * Every display string starts as "???" and is replaced only by values found in the FSM info;
	 * the free count comes from the gateway itself, so it appears even without FSM info.
	 */
	public void updateData(FlexGW flexgw) {

		this.flexgw = flexgw;
		labelTclAddr.setText("" + flexgw.getAddress());
		labelHwAddr.setText("" + flexgw.getHWAddress());
		labelBaseAddr.setText(flexgw.getEncryptionMsg());

		FSMInfo fsm = flexgw.getFsm();

		ValidationResult e = new ValidationResult();

		String txtBaseAdress = "???";
		String txtRadio = "???";
		String txtCurrent = "???";
		String txtFWVersion = "???";
		String txtFree = "" + flexgw.getFreePossibleReaderCount();

		// Re-enabled on each call so a gateway shown after a disabled one starts fresh; the checks
		// below may turn it off again.
		baseaddressButton.setEnabled(true);
		
		// Service mode depends on the connected device's feature flag; when the flag is missing
		// the button is disabled and its tooltip gives the reason.
		boolean smCap = DeviceManager.getInstance().getDevice().getFeatures().isLbaFlexConfig11Capable();
		gwServiceModeButton.setEnabled(smCap);
		if (!smCap) {
			gwServiceModeButton.setToolTipText(TextManager.get("flex.warn.oldtclfw"));
		}

		// A gateway returned by getOverlapGW adds a warning carrying that gateway's serial.
		if (flexgw.getOverlapGW() != null) {
			e.addWarning(TextManager.get("flex.warn.overlap", flexgw.getOverlapGW()
					.getSerial()));
		}

		// Without FSM info nothing more can be shown, so an error is reported and both buttons are
		// disabled whatever the feature flag says.
		if (fsm == null) {
			e.addError(TextManager.get("flex.errmsg.nogwinfo"));

			baseaddressButton.setEnabled(false);
			gwServiceModeButton.setEnabled(false);

		} else {

			// The base address is shown whenever it is present; if it differs from the gateway's
			// hardware address, only a warning is added.
			if (fsm.getBase_address() != null) {
				if (fsm.getBase_address() != flexgw.getHWAddress()) {
					e.addWarning(TextManager.get("flex.warn.baseaddr"));
				}
				txtBaseAdress = "" + fsm.getBase_address();
			}

			// 868 MHz gets a warning and both buttons disabled, BLE only sets the text, and any
			// other radio type leaves "???".
			switch (fsm.getRadio()) {
			case RADIO_868MHz:
				txtRadio = "868 Mhz";
				e.addWarning(TextManager.get("flex.warn.radio"));

				baseaddressButton.setEnabled(false);
				gwServiceModeButton.setEnabled(false);

				break;
			case RADIO_BLE:
				txtRadio = "BLE";
				break;
			default:
				break;
			}

			// The current count is the size of the FSM knob list; for example, three entries show
			// "3".
			if (fsm.getKnobs() != null) {
				txtCurrent = "" + fsm.getKnobs().size();
			}

			if (fsm.getFwversion() != null) {
				txtFWVersion = fsm.getFwversion();
			}

		}

		// Labels are written only after all checks, so each gets exactly one final value per call.
		labelBaseAddr.setText(txtBaseAdress);
		labelRadio.setText(txtRadio);
		labelFWVersion.setText(txtFWVersion);
		labelNumDev.setText(txtCurrent);
		labelMaxDev.setText(txtFree);

		vmodel.setResult(e);

		pane.setTitle(flexgw.toString());
	}

	/**
	 * Checks the gateway's current FSM info when the button is clicked, because it may have
	 * changed since updateData enabled the button.
	 */
	private class ChangeBaseAddrButtonListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {

			if (flexgw == null)
				return;

			FSMInfo f = flexgw.getFsm();
			if (f == null) {
				MessageBox.showError("flex.errmsg.nogwinfo");
				return;
			}
			if (f.getRadio() == RadioType.RADIO_868MHz) {
				MessageBox.showError("flex.warn.radio");
				return;
			}

			// The base address can only be changed while isEmpty reports true; otherwise an error
			// is shown.
			if (!f.isEmpty()) {
				MessageBox.showError("flex.errmsg.changebase");
				return;
			}

			TCLBus lbus = flexgw.getTclBusPort().getTclBus();
			
			// The dialog picks from the bus's free addresses, so an empty list ends here with an
			// error naming the bus.
			List<OfflineReader> freeList = lbus.getFreeList();
			if (freeList.isEmpty()) {
				MessageBox.showError("flex.errmsg.listfull", lbus.toString());
				return;
			}

			FlexChooseHardwareAdressDialog setupDialog = new FlexChooseHardwareAdressDialog(
					IntusRemoteConf.getMainWindow(), lbus);
			// The change is applied only when showDialog returns true.
			boolean validAndOK = setupDialog.showDialog(IntusRemoteConf
					.getMainWindow());

			if (validAndOK) {
				OfflineReader newAddr = setupDialog.getOfflineReader();
				// The target port is the chosen reader's gateway port if the reader has a gateway,
				// else the reader's own port. It is passed on only when it differs from this
				// gateway's port; a reader on the same port gives null.
				TCLBusPort newPort = newAddr.getGateway() != null ? newAddr
						.getGateway().getTclBusPort() : newAddr.getTclBusPort();

				TCLBusPort port = null;
				if (newPort != flexgw.getTclBusPort()) {
					port = newPort;
				}
				IntusRemoteConf.getMainWindow().flexDeviceBaseAdress(f, newAddr, port);
			}

		}
	}

	/**
	 * Needs only FSM info and a radio other than 868 MHz; the feature flag is enforced only
	 * through the button's enabled state.
	 */
	private class ServiceModeButtonListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {

			if (flexgw == null)
				return;

			FSMInfo f = flexgw.getFsm();
			if (f == null) {
				MessageBox.showError("flex.errmsg.nogwinfo");
				return;
			}
			if (f.getRadio() == RadioType.RADIO_868MHz) {
				MessageBox.showError("flex.warn.radio");
				return;
			}

			IntusRemoteConf.getMainWindow().flexDeviceGWServiceMode(f);
		}
	}

}
