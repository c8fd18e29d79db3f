/*
 * Shows an offline reader's address, hardware address and encryption message, a report area and a
 * knob-teach button. createPane builds the form once. updateData stores the reader, fills the
 * labels, and picks an info message and the button's visibility from whether the reader has a
 * gateway and whether that gateway is free. It then disables the button again if the gateway
 * overlaps another one. The button listener ignores clicks before updateData, checks FSM data,
 * radio type and knob list, and hands the reader's offset from the FSM base address to the main
 * window unless a knob already uses it.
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
import de.solmevex.remoteconf.xmldeviceconfig.flex.KnobInfo;
import de.solmevex.remoteconf.xmldeviceconfig.flex.OfflineReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.RadioType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

public class OfflineReaderPanel extends AbstractFlexPanel
{

	private DefaultValidationResultModel vmodel;
	private JLabel label1;
	private JLabel label2;
	private JLabel label3;
	private MyTaskPane pane;
	private JButton  teachKnob;

	/**
	 * Set by updateData and read by the button listener; null until the first update.
	 */
	private OfflineReader offline;



	/*****************************************************************************
	 * 
	 *                          Konstruktor
	 * 
	 *****************************************************************************/

	public OfflineReaderPanel()
	{
		// Dialog View und Model generieren
		createView();
	}

	/*****************************************************************************
	 * 
	 *                           View Aufbau
	 * 
	 *****************************************************************************/

	protected void createView() 
	{
		createPane();
		revalidate();
	}

	/*****************************************************************************
	 * 
	 *                           view components
	 * 
	 *****************************************************************************/

	private void createPane()
	{
		// Odd rows hold content: row 7 is the report across all four columns and row 9 the button
		// across columns 1 to 3.
		FormLayout layout = new FormLayout( 
				"160dlu,10dlu,100dlu,p:g:f",  
				"p,$rg,p,$rg,p,$rg,p,$rg,p");
		FormBuilder builder = FormBuilder.create().layout(layout);

		vmodel = new DefaultValidationResultModel();
		ValidationResult validationResult = new ValidationResult();
		// An empty result gives the report panel a value before the first update.
		vmodel.setResult(validationResult);

		JLabel tlabel1= new JLabel(TextManager.get("flex.label.tcladdr")); 
		builder.add(tlabel1).at( CC.xy( 1, 1));
		JLabel tlabel2 = new JLabel(TextManager.get("flex.label.hwaddr"));
		builder.add(tlabel2).at(CC.xy(1,3));
		JLabel tlabel3 = new JLabel(TextManager.get("flex.label.encryption"));
		builder.add(tlabel3).at(CC.xy(1,5));

		label1 = new JLabel();
		builder.add(label1).at(CC.xy(3,1));
		label2 = new JLabel();
		builder.add(label2).at(CC.xy(3,3));
		label3 = new JLabel();
		builder.add(label3).at(CC.xy(3,5));


		builder.add(ReportPanel.create( ReportPanel.Gap.TOP, vmodel))
		.at( CC.xyw( 1, 7, layout.getColumnCount()));

		teachKnob = new JButton(TextManager.get("lbas.desc.flexteach"));
		ImageIcon  icon =Resources.getIcon("/img/flexadd20x20.png");
		teachKnob.setIcon(icon);
		teachKnob.addActionListener(new ButtonActionListener());
		builder.add(teachKnob).at(CC.xyw(1, 9,3));

		pane = createTaskPane( builder.getPanel(), "",false);
	}

	public void updateData(OfflineReader offline)
	{
		this.offline = offline;
		//Daten der Gui zuweisen
		label1.setText(""+offline.getAddress());
		label2.setText(offline.getHWAddressX());
		label3.setText(offline.getEncryptionMsg());

		ValidationResult validationResult = new ValidationResult();
		
		// Without a gateway the button is hidden and disabled, and only an info message is shown.
		if (offline.getGateway()==null)
		{
			teachKnob.setEnabled(false);
			teachKnob.setVisible(false);
			validationResult.addInfo(TextManager.get("flex.info.freeofflinegw"));
		}
		else
		{
			// Both branches show and enable the button. Only the info message differs, depending
			// on whether the reader's gateway is free.
			if (!offline.isReaderGatewayFree())
			{
				teachKnob.setEnabled(true);
				teachKnob.setVisible(true);
				validationResult.addInfo(TextManager.get("flex.info.freeofflinedev"));
			}
			else
			{
				teachKnob.setEnabled(true);
				teachKnob.setVisible(true);
				validationResult.addInfo(TextManager.get("flex.info.freeofflinedevgw"));
			}
		}
		FlexGW  flexgw = offline.getGateway();
		// Checked after the branches so an overlapping gateway disables the button even though it
		// was just enabled, and adds a warning with the other gateway's serial.
		if (flexgw!=null && flexgw.getOverlapGW()!=null)
		{
			validationResult.addWarning(TextManager.get("flex.warn.overlap",flexgw.getOverlapGW().getSerial()));
			teachKnob.setEnabled(false);
		}

		// Replaces the previous result, so messages from an earlier reader disappear.
		vmodel.setResult(validationResult);
		pane.setTitle(offline.toString());
	}

	private class ButtonActionListener implements ActionListener
	{

		public void actionPerformed(ActionEvent e)
		{
			if (offline == null)
				return;
			FlexGW  gw = offline.getGateway();
			// A gateway without FSM data stops the teach step with an error message.
			if (gw.getFsm()==null)
			{
				MessageBox.showError("flex.errmsg.nogwinfo");
				return;
			}
			FSMInfo finfo = gw.getFsm();
			if (finfo == null)
			{
				MessageBox.showError("flex.errmsg.nogwinfo");
				return;
			}
			// Gateways whose FSM reports the RADIO_868MHz type are refused.
			if (finfo.getRadio()==RadioType.RADIO_868MHz)
			{
				MessageBox.showError("flex.warn.radio");
				return;
			}
			if (finfo.getKnobs()==null)
			{
				MessageBox.showError("flex.errmsg.knoblist");
				return;
			}
			// The offset is relative to the FSM base address. For example, hardware address 40
			// with base 32 gives 8, and teaching is refused if any knob already has address 8.
			int hwoffset = offline.getHWAddress()-finfo.getBase_address();
			KnobInfo  kinfo=null;
			for (KnobInfo ki : finfo.getKnobs())
			{
				if (ki.getAddress()==hwoffset)
				{
					kinfo=ki;
					break;
				}
			}
			if (kinfo!=null)
			{
				MessageBox.showError("flex.err.otherknob");
				return; //Bus-Knopf darf nicht auf Knopf zeigen welcher bereits frei geschaltet ist!	
			}
			// Hands the FSM info, the reader and the offset to the main window.
			IntusRemoteConf.getMainWindow().flexDeviceTeachKnob(finfo,offline,hwoffset);

		}

	}
}
