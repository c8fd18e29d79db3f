/*
 * Shows three counts from a TCLBusPort config in a caption/value form with a warnings area below,
 * all inside a task pane. The constructor builds the form once and stores the value labels, the
 * validation model and the pane. updateData copies the counts into the labels, rebuilds the
 * warnings and retitles the pane, and relies on construction having created those fields.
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
import de.solmevex.remoteconf.xmldeviceconfig.flex.TCLBusPort;

import javax.swing.JLabel;

public class TCLBusPortPanel extends AbstractFlexPanel
{
	private DefaultValidationResultModel vmodel;

	private JLabel label1;
	private JLabel label2;
	private JLabel label3;	

	/**
	 * Created in createPane with an empty title; each updateData call sets the title to the port
	 * config's toString.
	 */
	private MyTaskPane pane;
	
	public TCLBusPortPanel()
	{
		// create GUI
		createView();
	}
	
	protected void createView()
	{
		createPane();
		
		revalidate();
	}

	private void createPane()
	{
		// Column 1 holds captions, 2 is a fixed gap, 3 holds values and 4 grows to fill the width.
		// Content sits in the odd rows 1, 3, 5 and 7, separated by related gaps, with the report
		// area in row 7 spanning all four columns.
		FormLayout layout	= new FormLayout(
				"160dlu,10dlu,100dlu,p:g:f",
				"p,$rg,p,$rg,p,$rg,p"
				);
		
		// use a builder to compose the panels in the form
		FormBuilder	builder	= FormBuilder.create().layout(layout);

		// create the model on which to signal and display warnings
		vmodel = new DefaultValidationResultModel();
		ValidationResult result = new ValidationResult();
		// Starting from an empty result keeps the report area blank until the first updateData.
		vmodel.setResult(result);

		// add caption and value labels
		JLabel tlabel1 = new JLabel(TextManager.get("flex.label.numflexaddr"));
		builder.add(tlabel1).at(CC.xy(1, 1));

		JLabel tlabel2 = new JLabel(TextManager.get("flex.label.numgw"));
		builder.add(tlabel2).at(CC.xy(1, 3));
		
		JLabel tlabel3 = new JLabel(TextManager.get("flex.label.numdev"));
		builder.add(tlabel3).at(CC.xy(1, 5));
		
		label1 = new JLabel();
		builder.add(label1).at(CC.xy(3, 1));

		label2 = new JLabel();
		builder.add(label2).at(CC.xy(3, 3));

		label3 = new JLabel();
		builder.add(label3).at(CC.xy(3, 5));
				
		// add area for validation warnings
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, vmodel))
			.at(CC.xyw(1, 7, layout.getColumnCount()));

		// create task pane
		pane= createTaskPane(builder.getPanel(),"",false);
	}
	

	public void updateData(TCLBusPort cfg)
	{
		// The three labels show getConfigureadReaderCount, getFlexGatewayCount and getFlexDevCount
		// as decimal strings, in that order.
		label1.setText(cfg.getConfigureadReaderCount()+"");
		label2.setText(cfg.getFlexGatewayCount()+"");
		label3.setText(cfg.getFlexDevCount()+"");
		
        // Each call builds a new result, adding one warning per non-zero count, so stale warnings
        // never carry over. Example: counts 0, 2, 0 for no-comm, no-flex and knob produce only the
        // no-flex warning.
        ValidationResult result = new ValidationResult();
        
        if (cfg.getNoCommReaderCount()!=0)
            result.addWarning(TextManager.get("flex.warn.nocomm"));

        if (cfg.getNoflexReaderCount()!=0)
            result.addWarning(TextManager.get("flex.warn.noflex"));
        
        if (cfg.getFlexKnobCount()!=0)
            result.addWarning(TextManager.get("flex.warn.nolbus"));
		
		// vmodel is the model the report area was created with, so this is where the new warnings
		// are shown.
		vmodel.setResult(result);
		pane.setTitle(cfg.toString());
	}
}
