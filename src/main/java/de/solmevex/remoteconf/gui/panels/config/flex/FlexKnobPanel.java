/*
 * Shows a flex knob in a task pane: the two address fields always show "?", only the knob's offset
 * is filled in, and the same warning is always reported. The form is built once in the
 * constructor, and updateData stores the knob and refreshes the labels, the warning and the title.
 * The delete button looks up the knob's entry in its gateway's FSM knob list by serial and passes
 * it, with the FSM info, to the main window.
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
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexGW;
import de.solmevex.remoteconf.xmldeviceconfig.flex.FlexKnob;
import de.solmevex.remoteconf.xmldeviceconfig.flex.KnobInfo;
import de.solmevex.remoteconf.xmldeviceconfig.flex.RadioType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

@SuppressWarnings("serial")
public class FlexKnobPanel extends AbstractFlexPanel {

	private DefaultValidationResultModel vmodel;
	/**
	 * In order, these show the TCL address, the hardware address and the position.
	 */
	private JLabel label1, label2, label3;
	private MyTaskPane pane;
	private JButton deleteKnob;
	/**
	 * Knob from the last updateData; while it is null the delete button does nothing.
	 */
	private FlexKnob flexdev;

	public FlexKnobPanel() {
		createView();
	}

	protected void createView() {
		createPane();
		revalidate();
	}

	private void createPane() {
		FormLayout layout = new FormLayout(
            	COMMON_FLEX_LAYOUT,
            	"p,$rg,p,$rg,p,$rg,p,$rg,p");
        FormBuilder builder = FormBuilder.create()
        		.layout(layout);
        
		vmodel = new DefaultValidationResultModel();
		ValidationResult e = new ValidationResult();
		vmodel.setResult(e);
		
		JLabel tlabel1 = new JLabel(TextManager.get("flex.label.tcladdr"));
		builder.add(tlabel1).at(CC.xy(1, 1));
		JLabel tlabel2 = new JLabel(TextManager.get("flex.label.hwaddr"));
		builder.add(tlabel2).at(CC.xy(1, 3));
		JLabel tlabel3 = new JLabel(TextManager.get("flex.label.posknob"));
		builder.add(tlabel3).at(CC.xy(1, 5));
		
		label1 = new JLabel();
		builder.add(label1).at(CC.xy(3, 1));
		label2 = new JLabel();
		builder.add(label2).at(CC.xy(3, 3));
		label3 = new JLabel();
		builder.add(label3).at(CC.xy(3, 5));

		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, vmodel))
				.at(CC.xyw(1, 7, layout.getColumnCount()));

		deleteKnob = new JButton(TextManager.get("lbas.desc.flexdelete"));
		ImageIcon icon = Resources.getIcon("/img/flexdel20x20.png");
		deleteKnob.setIcon(icon);
		deleteKnob.addActionListener(new ButtonActionListener());
		builder.add(deleteKnob).at(CC.xyw(1, 9, 3));


		/* add it to our container */
		pane = createTaskPane(builder.getPanel(), "FlexDevPanel", false);
	}

	public void updateData(FlexKnob reader) {
		
		flexdev = reader;

		// The TCL and hardware addresses are not read from the knob; only getOffset is displayed.
		label1.setText("?");
		label2.setText("?");
		label3.setText(""+reader.getOffset());
		
		// Every knob gets this same warning, which replaces any earlier result.
		ValidationResult e = new ValidationResult();
		e.addWarning(TextManager.get("flex.warn.knoblbus"));
		vmodel.setResult(e);
		
		pane.setTitle(reader.toString());
	}

	private class ButtonActionListener implements ActionListener {
		@Override
		public void actionPerformed(ActionEvent event) {

			if (flexdev == null) {
				return;
			}
			
			// The knob's gateway supplies the FSM info that the delete call needs.
			FlexGW gw = flexdev.getGateway();
			if (gw.getFsm() == null) {
			}
			
			FSMInfo fsm = gw.getFsm();
			if (fsm == null) {
				MessageBox.showError("flex.errmsg.nogwinfo");
				return;
			}

			if (fsm.getRadio() == RadioType.RADIO_868MHz) {
				MessageBox.showError("flex.warn.radio");
				return;
			}

			// Without a knob list there is nothing to search, so the delete stops here.
			if (fsm.getKnobs() == null) {
				MessageBox.showError("flex.errmsg.knoblist");
				return;
			}
		
			// The first entry whose serial equals the knob's serial is taken; with no match, knob
			// stays null and is passed on as null.
			KnobInfo knob = null;
			for (KnobInfo ki : fsm.getKnobs()) {
				if (ki.getSerial().equals(flexdev.getSerial())) {
					knob = ki; break;
				}
			}
			
			IntusRemoteConf.getMainWindow().flexDeviceDeleteKnob(fsm, knob);
		}
	}
	
}
