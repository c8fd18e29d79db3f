/*
 * Summarises a bus configuration by showing three counts from it in captioned rows, plus a report
 * area for warnings. createPane builds the form and the report binding once. updateData writes the
 * counts as text, builds a new validation result from three further counts and sets the task pane
 * title from the configuration's toString.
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
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBusConfiguration;

import javax.swing.JLabel;

public class TCLBusConfigurationPanel extends AbstractFlexPanel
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

	public TCLBusConfigurationPanel()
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
		// Seven rows with content on rows 1, 3, 5 and 7; the report spans all four columns on row
		// 7.
		FormLayout layout = new FormLayout( 
				"160dlu,10dlu,100dlu,p:g:f",  
				"p,$rg,p,$rg,p,$rg,p");
		FormBuilder builder = FormBuilder.create().layout(layout);

		vmodel = new DefaultValidationResultModel();
		ValidationResult validationResult = new ValidationResult();
		// An empty result gives the report panel a value before the first update.
		vmodel.setResult(validationResult);

		JLabel tlabel1= new JLabel(TextManager.get("flex.label.numflexaddr")); 
		builder.add(tlabel1).at( CC.xy( 1, 1));
		JLabel tlabel2 = new JLabel(TextManager.get("flex.label.numgw"));
		builder.add(tlabel2).at(CC.xy(1,3));
		JLabel tlabel3 = new JLabel(TextManager.get("flex.label.numdev"));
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

	public void updateData(TCLBusConfiguration cfg)
	{
		//Daten der Gui zuweisen
		label1.setText(""+cfg.getConfigureadReaderCount());
		// Counts are turned into label text by string concatenation.
		label2.setText(""+cfg.getFlexGatewayCount());
		label3.setText(""+cfg.getFlexDevCount());

		// Each of the three checks below adds its own warning when its count is nonzero, so the
		// result holds zero to three warnings. With all three counts at zero the report stays
		// empty.
		ValidationResult validationResult = new ValidationResult();

		if (cfg.getNoCommReaderCount()!=0)
		{
			validationResult.addWarning(TextManager.get("flex.warn.nocomm"));
		}

		if (cfg.getNoflexReaderCount()!=0)
		{
			validationResult.addWarning(TextManager.get("flex.warn.noflex"));
		}

		if (cfg.getFlexKnobCount()!=0)
		{
			validationResult.addWarning(TextManager.get("flex.warn.nolbus"));
		}

		// Replaces the previous result, so warnings from an earlier configuration do not linger.
		vmodel.setResult(validationResult);
		pane.setTitle(cfg.toString());
	}

}
