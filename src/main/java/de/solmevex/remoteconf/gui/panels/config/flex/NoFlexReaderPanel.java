/*
 * Shows a reader's address, hardware address and encryption message in captioned rows above a
 * report area, and always flags the reader with a single error message. createPane builds the form
 * and binds a validation model to the report panel. updateData fills the labels, replaces the
 * model's result with that error and titles the task pane from the reader's toString. The panel
 * has no button and keeps no reference to the device.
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
import de.solmevex.remoteconf.xmldeviceconfig.flex.NoFlexReader;

import javax.swing.JLabel;

public class NoFlexReaderPanel extends AbstractFlexPanel
{

	private DefaultValidationResultModel vmodel;
	private JLabel label1;
	private JLabel label2;
	private JLabel label3;
	private MyTaskPane pane;

	/*****************************************************************************
	 * 
	 *                          Konstruktor
	 * 
	 *****************************************************************************/

	public NoFlexReaderPanel()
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
		// Columns hold captions, a fixed gap, values and a growing filler. Content sits on odd
		// rows, and the report takes row 7 across all four columns.
		FormLayout layout = new FormLayout( 
				"160dlu,10dlu,100dlu,p:g:f",  
				"p,$rg,p,$rg,p,$rg,p,$rg,p");
		FormBuilder builder = FormBuilder.create().layout(layout);

		vmodel = new DefaultValidationResultModel();
		ValidationResult validationResult = new ValidationResult();
		// An empty result lets the report panel start with a model value.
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

		pane = createTaskPane( builder.getPanel(), "",false);
	}
	
	public void updateData(NoFlexReader fdev)
	{
		//Daten der Gui zuweisen
		label1.setText(""+fdev.getAddress());
		label2.setText(fdev.getHWAddressX());
		label3.setText(fdev.getEncryptionMsg());
		
		// Built fresh on each call, so the panel shows exactly this one error whatever was shown
		// before.
		ValidationResult validationResult = new ValidationResult();
		validationResult.addError(TextManager.get("flex.err.noflex"));
		
		vmodel.setResult(validationResult);
		pane.setTitle(fdev.toString());
	}

}
