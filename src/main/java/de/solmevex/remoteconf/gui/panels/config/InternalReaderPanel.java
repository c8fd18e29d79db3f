/*
 * Builds the internal reader settings form, binding controls to tclconfig/reader: combo boxes for
 * the protocol and mode enumerations and a checkbox for barcode2. Each control has a report row
 * beneath it, and the finished form is placed in one task pane.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

class InternalReaderPanel extends AbstractConfigurationPanel {
	/**
	 * These field initializers depend on the inherited xmlInfo, which super(xmlInfo) has already
	 * set before they run.
	 */
	private final XmlTreeRoot xtRoot = new XmlTreeRoot(xmlInfo, "tclconfig");
	private final XmlTreeParentNode xtReader = new XmlTreeParentNode(xtRoot, xmlInfo, "reader");
	private final XmlTreeEnumerationNode xtProtocol = new XmlTreeEnumerationNode(xtReader, xmlInfo, "protocol");
	private final XmlTreeEnumerationNode xtMode = new XmlTreeEnumerationNode(xtReader, xmlInfo, "mode");
	private final XmlTreeBooleanNode xtBarcode2 = new XmlTreeBooleanNode(xtReader, xmlInfo, "barcode2");

	protected InternalReaderPanel(XmlInfo xmlInfo) {
		super(xmlInfo);

		// Row 1 is the reader report, then protocol (2–3) and mode (5–6) after an $rg gap. A
		// larger $ug gap on row 7 sets off the barcode checkbox (8) and its report (9).
		FormLayout formLayout = new FormLayout("p,$rg,p,$glue", "p,p,p,$rg,p,p,$ug,p,p");
		FormBuilder builder = FormBuilder.create().layout(formLayout);
		setValidationRoots(xtRoot);

		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtReader)).at(CC.xyw(1, 1, formLayout.getColumnCount()));
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtProtocol, TextManager.get("label.readerprotocol"))).at(CC.xy(1, 2));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtProtocol)).at(CC.xy(3, 2));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtProtocol)).at(CC.xyw(1, 3, formLayout.getColumnCount()));
		// Unlike the protocol label, the shared mode text has a colon appended here.
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtMode, TextManager.get("common.mode") + ":")).at(CC.xy(1, 5));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtMode)).at(CC.xy(3, 5));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtMode)).at(CC.xyw(1, 6, formLayout.getColumnCount()));
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtBarcode2, TextManager.get("label.additionalbarcodereader"))).at(CC.xyw(1, 8, formLayout.getColumnCount()));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtBarcode2)).at(CC.xyw(1, 9, formLayout.getColumnCount()));

		createTaskPane(builder.getPanel(), TextManager.get("tab.terminalinternalreaderconfig"), false);
	}
}
