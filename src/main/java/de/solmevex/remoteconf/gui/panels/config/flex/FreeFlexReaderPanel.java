/*
 * Shows a free flex reader's address, hardware address and encryption message in a form, together
 * with a report area for validation messages and a button that starts teaching a knob. createPane
 * builds the widgets once. updateData fills the labels, remembers the reader for the button, swaps
 * a fresh validation result into the model the report panel is bound to, and titles the task pane.
 * The button listener does nothing until updateData has run. After that it checks the gateway, FSM
 * data, radio type and knob list before handing the computed hardware offset to the main window.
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
import de.solmevex.remoteconf.xmldeviceconfig.flex.FreeFlexReader;
import de.solmevex.remoteconf.xmldeviceconfig.flex.KnobInfo;
import de.solmevex.remoteconf.xmldeviceconfig.flex.RadioType;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

public class FreeFlexReaderPanel extends AbstractFlexPanel
{

	/**
	 * Bound to the report panel. updateData replaces its result as a whole rather than adding to
	 * it, so messages never pile up across devices.
	 */
	private DefaultValidationResultModel vmodel;
	private JLabel label1;
	private JLabel label2;
	private JLabel label3;
	private MyTaskPane pane;
	private JButton  teachKnob;

	/**
	 * Reader last passed to updateData. It is null until then, which makes the button listener
	 * return at once.
	 */
	private FreeFlexReader freeflex;


	/*****************************************************************************
	 * 
	 *                          Konstruktor
	 * 
	 *****************************************************************************/

	public FreeFlexReaderPanel()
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
		// Four columns: captions, a fixed gap, values and a growing filler. Nine rows, where odd
		// rows hold content and even rows are related-component gaps, so row 7 is the report and
		// row 9 the button.
		FormLayout layout = new FormLayout( 
				"160dlu,10dlu,100dlu,p:g:f",  
				"p,$rg,p,$rg,p,$rg,p,$rg,p");
		FormBuilder builder = FormBuilder.create().layout(layout);

		vmodel = new DefaultValidationResultModel();
		ValidationResult validationResult = new ValidationResult();
		// Starts with an empty result so the report panel has a model value before any device is
		// shown.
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
		// The title is left empty here and set from the device's toString in updateData.
		pane = createTaskPane( builder.getPanel(), "",false);
	}
	
	public void updateData(FreeFlexReader fdev)
	{
		freeflex = fdev;
		//Daten der Gui zuweisen
		label1.setText(""+fdev.getAddress());
		label2.setText(fdev.getHWAddressX());
		label3.setText(fdev.getEncryptionMsg());
		
		ValidationResult validationResult = new ValidationResult();
		validationResult.addInfo(TextManager.get("flex.info.freedevbase"));
		FlexGW  flexgw = fdev.getGateway();
		// Re-enabled on every call because an earlier device with an overlapping gateway may have
		// disabled it.
		teachKnob.setEnabled(true);
		// An overlapping gateway adds a warning naming that gateway's serial and blocks teaching.
		if (flexgw!=null && flexgw.getOverlapGW()!=null)
		{
			validationResult.addWarning(TextManager.get("flex.warn.overlap",flexgw.getOverlapGW().getSerial()));
			teachKnob.setEnabled(false);
		}
		
		vmodel.setResult(validationResult);
		pane.setTitle(fdev.toString());
	}
	
	//---------------------------------------------------------------------------------------
	
	private class ButtonActionListener implements ActionListener
	{

		public void actionPerformed(ActionEvent e)
		{
			if (freeflex == null)
				return;
			FlexGW  gw = freeflex.getGateway();
			if (gw == null)
			{
				MessageBox.showError("flex.errmsg.nogwinfo");
				return;
			}
			if (gw.getFsm()==null)
				;
			FSMInfo finfo = gw.getFsm();
			if (finfo == null)
			{
				MessageBox.showError("flex.errmsg.nogwinfo");
				return;
			}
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
			// Knob addresses are relative to the FSM base address. For example, hardware address
			// 37 with base address 32 gives offset 5, and the loop then looks for a knob whose
			// address is 5.
			int hwoffset = freeflex.getHWAddress()-finfo.getBase_address();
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
			// Passes the FSM info, the reader and the offset on to the main window; this panel
			// does nothing further itself.
			IntusRemoteConf.getMainWindow().flexDeviceTeachKnob(finfo,freeflex,hwoffset);
		}
		
	}

}
