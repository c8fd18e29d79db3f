/*
 * Shows one wiring pane for each of the two LBusses, followed by a common settings pane with the
 * shared AES customer key and the customer-key-only checkbox. Unlike LBusPanel, it does not depend
 * on lbusId: the constructor builds the whole view at once and passes each bus number explicitly.
 */
package de.solmevex.remoteconf.gui.panels.config.lbus;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.solmevex.remoteconf.gui.panels.config.ReportPanel;
import de.solmevex.remoteconf.gui.panels.config.ieee8021x.EncryptionKeyAESPanel;
import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;

public class LBusWiringPanel extends AbstractLBusPanel {

	public LBusWiringPanel(final LBusXmlTreeModel model) {
		super(model);
		createView();
	}

	/**
	 * (Re)creates the wiring panes of both LBusses and the common settings pane.
	 */
	@Override
	protected void createView() {
		// Bus numbers are 1-based; createWiringPane turns them into array indices.
		for (int i = 1; i <= 2; i++) {
			createWiringPane(i);
		}
		createCommonPane();
		revalidate();
	}

	private void createCommonPane() {
		final LayoutHelper layoutHelper = LayoutHelper.create();
		final XmlTreeStringNode xtKeyCommon = model.xtKeyCommon;
		final XmlTreeBooleanNode xtAESCustomerKeyOnly = model.xtAESCustomerKeyOnly;

		// Four columns: the AES panel spans all of them in row 1, while row 2 puts the checkbox in
		// column 1 and its report in column 3.
		final FormLayout formLayout = new FormLayout("left:p,$rg,left:p,$glue", "p,p,$rg");
		final FormBuilder builder = FormBuilder.create().layout(formLayout);
		builder.add(new EncryptionKeyAESPanel(xtKeyCommon, layoutHelper)).at(CC.xyw(1, 1, formLayout.getColumnCount()));
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtAESCustomerKeyOnly, TextManager.get("label.aes-customer-key-only"))).at(CC.xy(1, 2));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtAESCustomerKeyOnly)).at(CC.xy(3, 2));

		createTaskPane(builder.getPanel(), TextManager.get("label.lbus_common_settings"), false);
		// Called only after the AES panel that received this LayoutHelper has been built and
		// placed.
		layoutHelper.finish();
	}

	private void createWiringPane(int lbusId) {
		XmlTreeEnumerationNode xtWiring = model.xtWiring[lbusId - 1];
		FormLayout layout = new FormLayout("p:g:f", "p,p");
		FormBuilder builder = FormBuilder.create().layout(layout);
		builder.add(BasicXmlBoundComponentFactory.createRadioButtonsVertical(xtWiring)).at(CC.xy(1, 1));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtWiring)).at(CC.xyw(1, 2, layout.getColumnCount()));
		// The bus number goes as a text argument into the "lbus.wiring" title, so each bus gets
		// its own pane title.
		createTaskPane(builder.getPanel(), TextManager.get("lbus.wiring", String.valueOf(lbusId)), false);
	}
}
