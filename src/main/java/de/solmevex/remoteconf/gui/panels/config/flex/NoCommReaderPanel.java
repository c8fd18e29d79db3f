/*
 * Shows a reader's address, hardware address, encryption message, firmware version and model in
 * captioned rows, with a report area below that always holds one warning built from the reader's
 * communication status. createPane builds the form and binds a validation model to the report
 * panel once. updateData fills the value labels, replaces the model's result and sets the task
 * pane title. Nothing in this panel reacts to user input.
 */
package de.solmevex.remoteconf.gui.panels.config.flex;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;
import com.jgoodies.validation.util.DefaultValidationResultModel;

import de.solmevex.remoteconf.gui.panels.config.ReportPanel;
import de.solmevex.remoteconf.gui.taskpanes.MyTaskPane;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.flex.NoCommReader;

import javax.swing.JLabel;

public class NoCommReaderPanel extends AbstractFlexPanel
{

	private DefaultValidationResultModel vmodel;
	private JLabel labelTCLAddr;
	private JLabel labelHWAddr;
	private JLabel labelEncryption;
	private JLabel labelFWVersion;
	private JLabel labelModel;
	private MyTaskPane pane;

	/*****************************************************************************
	 * 
	 *                          Konstruktor
	 * 
	 *****************************************************************************/

	public NoCommReaderPanel()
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
		// Eleven rows with content on the odd ones. The unrelated gap between rows 5 and 7 sets
		// firmware version and model apart from the address fields, and row 11 holds the report
		// across all four columns.
		FormLayout layout = new FormLayout( 
				"160dlu,10dlu,100dlu,p:g:f",  
				"p,$rg,p,$rg,p,$ug,p,$rg,p,$rg,p");
		FormBuilder builder = FormBuilder.create().layout(layout);

		vmodel = new DefaultValidationResultModel();
		ValidationResult validationResult = new ValidationResult();
		// An empty result gives the report panel a value before updateData is first called.
		vmodel.setResult(validationResult);
		
		JLabel tlabel1= new JLabel(TextManager.get("flex.label.tcladdr")); 
		builder.add(tlabel1).at( CC.xy( 1, 1));
		JLabel tlabel2 = new JLabel(TextManager.get("flex.label.hwaddr"));
		builder.add(tlabel2).at(CC.xy(1,3));
		JLabel tlabel3 = new JLabel(TextManager.get("flex.label.encryption"));
		builder.add(tlabel3).at(CC.xy(1,5));
		JLabel tlabel4 = new JLabel(TextManager.get("flex.label.fwversion"));
		builder.add(tlabel4).at(CC.xy(1,7));
		JLabel tlabel5 = new JLabel(TextManager.get("flex.label.model"));
		builder.add(tlabel5).at(CC.xy(1,9));
		
		labelTCLAddr = new JLabel();
		builder.add(labelTCLAddr).at(CC.xy(3,1));
		labelHWAddr = new JLabel();
		builder.add(labelHWAddr).at(CC.xy(3,3));
		labelEncryption = new JLabel();
		builder.add(labelEncryption).at(CC.xy(3,5));
		labelFWVersion = new JLabel();
		builder.add(labelFWVersion).at(CC.xy(3,7));
		labelModel = new JLabel();
		builder.add(labelModel).at(CC.xy(3,9));

		builder.add(ReportPanel.create( ReportPanel.Gap.TOP, vmodel))
		.at( CC.xyw( 1, 11, layout.getColumnCount()));
		
		
		pane = createTaskPane( builder.getPanel(), "",false);
	}
	
	public void updateData(NoCommReader rdev)
	{
		// "???" is shown for firmware version and model whenever the reader returns null for them.
		String fwversion = "???";
		String model     = "???";
		if (rdev.getFwversion()!=null)
			fwversion = rdev.getFwversion();
		if (rdev.getModel()!=null)
			model = rdev.getModelX();
		//Daten der Gui zuweisen
		labelTCLAddr.setText(""+rdev.getAddress());
		labelHWAddr.setText(rdev.getHWAddressX());
		labelEncryption.setText(rdev.getEncryptionMsg());
		labelFWVersion.setText(fwversion);
		labelModel.setText(model);

		// A new result on each call replaces the previous one. Exactly one warning is shown, with
		// the status message filled into the text resource.
		ValidationResult validationResult = new ValidationResult();
		String status = rdev.getCommStatusMsg();
		validationResult.addWarning(TextManager.get("flex.warn.comm",status));
		
		vmodel.setResult(validationResult);
		// The title comes from the reader's toString.
		pane.setTitle(rdev.toString());
	}

}
