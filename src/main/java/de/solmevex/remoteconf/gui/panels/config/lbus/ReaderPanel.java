/*
 * Shows one reader's mode radio buttons and encryption check box, each followed by its report
 * panel, in a single task pane titled with the reader's displayed number. setParameters must run
 * before createView, because the model arrays are indexed with lbusId-1 and address-1 and the
 * starting address of -1 would give a negative index.
 */
package de.solmevex.remoteconf.gui.panels.config.lbus;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.solmevex.remoteconf.gui.panels.config.ReportPanel;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;

/**
 * GUI for a single reader of an interface. 
 * The layout is based on the {@link FormLayout}.
 */
public class ReaderPanel extends AbstractLBusPanel {
	private int address = -1;
	private int offset = -1;

	public ReaderPanel(LBusXmlTreeModel model) {
		super(model);
	}

	@Override
	protected void createView() {
		XmlTreeEnumerationNode xtMode = model.xtReaderMode[lbusId-1][address-1];
		XmlTreeBooleanNode xtEncryption = model.xtReaderEncryption[lbusId-1][address-1];
		// One growing column; the rows are the label, an unrelated gap, the top-aligned radio
		// buttons, the mode report, a related gap, the check box and the encryption report.
		FormLayout layout = new FormLayout("p:g:f", "p,$ug,t:p,p,$rg,p,p");
		FormBuilder builder = FormBuilder.create().layout(layout);
		builder.addLabel(TextManager.get("common.modeofoperation")+":").at(CC.xy(1, 1)); //$NON-NLS-1$
		builder.add(BasicXmlBoundComponentFactory.createRadioButtons(xtMode, false, true, true)).at(CC.xy(1, 3));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtMode)).at(CC.xyw(1, 4, layout.getColumnCount()));
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtEncryption, TextManager.get("common.encryption"))).at(CC.xy(1, 6)); //$NON-NLS-1$
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtEncryption)).at(CC.xyw(1, 7, layout.getColumnCount()));
		clearTaskPanes();
		// The title shows address plus offset, e.g. address 2 with offset 8 shows 10.
		createTaskPane(builder.getPanel(), TextManager.get("lbus.reader", String.valueOf(address+offset)), false);
		revalidate();
	}
	
	public void setParameters(int lbusId, int address, int offset) {
		setLBusId(lbusId);
		this.address = address;
		this.offset = offset;
		createView();
	}
}
