/*
 * Builds the hardware settings form from two separate XML trees: tclconfig (hardware, buzzer,
 * display emulation, blue brightness) and sysconfig (display contrast and backlight saver). Both
 * roots are registered for validation. The constructor first adds an error-only task pane for the
 * hardware node, then three task panes from helper methods, each assembled with its own
 * FormBuilder. The display and magic-eye helpers register their labels with the shared
 * layoutHelper, and finish() is called only after all of them have run. A property listener keeps
 * the error pane's visibility in step with the hardware node's validation result.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeIntegerNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

/**
 * Panel mit Konfigurationsmöglichkeiten für Einstellungen der Hardware
 */
class HardwarePanel extends AbstractConfigurationPanel {
	/**
	 * This is the tclconfig tree, built on the inherited xmlInfo, which is the second constructor
	 * argument passed to super.
	 */
	private final XmlTreeRoot xtRoot = new XmlTreeRoot(xmlInfo, "tclconfig");

	private final XmlTreeParentNode xtHardware = new XmlTreeParentNode(xtRoot, xmlInfo, "hardware");
	private final XmlTreeIntegerNode xtBlueBrightness = new XmlTreeIntegerNode(xtHardware, xmlInfo, "blue-brightness");
	private final XmlTreeEnumerationNode xtDisplayEmulation = new XmlTreeEnumerationNode(xtHardware, xmlInfo, "display-emulation");
	private final XmlTreeParentNode xtHardwareBuzzer = new XmlTreeParentNode(xtHardware, xmlInfo, "buzzer");
	private final XmlTreeIntegerNode xtBuzzerFrequency = new XmlTreeIntegerNode(xtHardwareBuzzer, xmlInfo, "frequency");
	private final XmlTreeBooleanNode xtBuzzerClickFKeys = new XmlTreeBooleanNode(xtHardwareBuzzer, xmlInfo, "click-fkeys");
	private final XmlTreeBooleanNode xtBuzzerClickKeys = new XmlTreeBooleanNode(xtHardwareBuzzer, xmlInfo, "click-keys");
	private final XmlTreeBooleanNode xtBuzzerTcl = new XmlTreeBooleanNode(xtHardwareBuzzer, xmlInfo, "tcl");

	/**
	 * The sysconfig nodes are final but assigned in the constructor, because they need the
	 * separate sysconfig XmlInfo parameter, which field initializers cannot see.
	 */
	private final XmlTreeRoot xtRootSysconfig;
	private final XmlTreeParentNode xtSysconfigDisplay;
	private final XmlTreeIntegerNode xtSysconfigDisplayContrast;
	private final XmlTreeEnumerationNode xtSysconfigDisplayBacklightSaver;

	/**
	 * Collects the labels from the display and magic-eye panels. The buzzer frequency label is not
	 * added to it.
	 */
	private final LayoutHelper layoutHelper = LayoutHelper.create();

	protected HardwarePanel(XmlInfo xmlInfoSysconfig, XmlInfo xmlInfoTclconfig) {
		super(xmlInfoTclconfig);
		xtRootSysconfig = new XmlTreeRoot(xmlInfoSysconfig, "sysconfig");
		xtSysconfigDisplay = new XmlTreeParentNode(xtRootSysconfig, xmlInfoSysconfig, "display");
		xtSysconfigDisplayContrast = new XmlTreeIntegerNode(xtSysconfigDisplay, xmlInfoSysconfig, "contrast");
		xtSysconfigDisplayBacklightSaver = new XmlTreeEnumerationNode(xtSysconfigDisplay, xmlInfoSysconfig, "backlight-saver");
		// Both trees are registered, so validation covers the tclconfig and sysconfig nodes on
		// this panel.
		setValidationRoots(xtRoot, xtRootSysconfig);

		Component hardwareErrorTaskPane = createTaskPane(ReportPanel.create(ReportPanel.Gap.NONE, xtHardware),
				TextManager.get("tab.terminalhardwareconfig"), false);
		// The pane shows only a report for the hardware parent node. It starts visible only when
		// the current result is not the shared ValidationResult.EMPTY constant, compared by
		// reference.
		hardwareErrorTaskPane.setVisible(xtHardware.getResult() != ValidationResult.EMPTY);
		// This listener applies the same test to every new "result" value, so the pane appears and
		// disappears as hardware validation changes.
		xtHardware.addPropertyChangeListener("result", new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				hardwareErrorTaskPane.setVisible(evt.getNewValue() != ValidationResult.EMPTY);
			}
		});

		createTaskPane(createDisplayPanel(), TextManager.get("common.display"), false);
		createTaskPane(createMagicEyePanel(), TextManager.get("common.magiceye"), false);
		createTaskPane(createBuzzerPanel(), TextManager.get("common.buzzer"), false);

		// This must come after the three create*Panel calls, because those calls are what feed
		// labels into layoutHelper.add.
		layoutHelper.finish();
	}

	private JPanel createDisplayPanel() {
		// Labels go in column 1 and controls in column 3. Row 1 is the display report, then
		// contrast (rows 2–3), emulation (5–6) and backlight saver (8–9), each a control row plus
		// a report row, with gap rows 4 and 7.
		FormLayout formLayout = new FormLayout("p,$rg,p,$glue", "p,p,p,$rg,p,p,$rg,p,p");
		FormBuilder builder = FormBuilder.create().layout(formLayout);
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtSysconfigDisplay)).at(CC.xyw(1, 1, formLayout.getColumnCount()));

		// Display contrast
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtSysconfigDisplayContrast, TextManager.get("label.displaycontrast")))).at(CC.xy(1, 2));
		builder.add(BasicXmlBoundComponentFactory.createSpinner(xtSysconfigDisplayContrast)).at(CC.xy(3, 2));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtSysconfigDisplayContrast)).at(CC.xyw(1, 3, formLayout.getColumnCount()));

		// Display emulation
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtDisplayEmulation, TextManager.get("label.displayemulation")))).at(CC.xy(1, 5));
		// Display emulation comes from the tclconfig tree, while the rows around it are bound to
		// sysconfig nodes, so this one panel edits both trees.
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtDisplayEmulation)).at(CC.xy(3, 5));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtDisplayEmulation)).at(CC.xyw(1, 6, formLayout.getColumnCount()));

		// Backlight saver
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtSysconfigDisplayBacklightSaver, TextManager.get("label.backlightsaver")))).at(CC.xy(1, 8));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtSysconfigDisplayBacklightSaver)).at(CC.xy(3, 8));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtSysconfigDisplayBacklightSaver)).at(CC.xyw(1, 9, formLayout.getColumnCount()));

		return builder.getPanel();
	}

	private JPanel createMagicEyePanel() {
		// There is one control row for the blue brightness spinner, and row 2 is its report.
		FormLayout formLayout = new FormLayout("p,$rg,p,$glue", "p,p");
		FormBuilder builder = FormBuilder.create().layout(formLayout);
		int row = 1;

		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtBlueBrightness, TextManager.get("label.bluebrightness")))).at(CC.xy(1, row));
		builder.add(BasicXmlBoundComponentFactory.createSpinner(xtBlueBrightness)).at(CC.xy(3, row));
		row++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtBlueBrightness)).at(CC.xyw(1, row, formLayout.getColumnCount()));

		return builder.getPanel();
	}

	private JPanel createBuzzerPanel() {
		// Row 1 is the buzzer parent report and rows 2–3 are frequency. Each of the three
		// checkboxes then takes a gap row, a control row and a report row, for rows 4 to 12.
		FormLayout formLayout = new FormLayout("p,$rg,p,$glue", "p,p,p,3*($rg,p,p)");
		FormBuilder builder = FormBuilder.create().layout(formLayout);
		int row = 1;

		// Buzzer
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtHardwareBuzzer)).at(CC.xyw(1, row, formLayout.getColumnCount()));
		row++;

		builder.add(BasicXmlBoundComponentFactory.createLabel(xtBuzzerFrequency, TextManager.get("label.defaultfrequency"))).at(CC.xy(1, row));
		builder.add(BasicXmlBoundComponentFactory.createSpinner(xtBuzzerFrequency)).at(CC.xy(3, row));
		row++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtBuzzerFrequency)).at(CC.xyw(1, row, formLayout.getColumnCount()));
		// Adding 2 steps over the $rg gap row, so the checkboxes land on rows 5, 8 and 11.
		row += 2;

		// The checkboxes carry their own label text, so they span all columns instead of using the
		// label/control split.
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtBuzzerClickFKeys, TextManager.get("label.click-fkey"))).at(CC.xyw(1, row, formLayout.getColumnCount()));
		row++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtBuzzerClickFKeys)).at(CC.xyw(1, row, formLayout.getColumnCount()));
		row += 2;

		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtBuzzerClickKeys, TextManager.get("label.click-key"))).at(CC.xyw(1, row, formLayout.getColumnCount()));
		row++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtBuzzerClickKeys)).at(CC.xyw(1, row, formLayout.getColumnCount()));
		row += 2;

		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtBuzzerTcl, TextManager.get("label.buzzertcl"))).at(CC.xyw(1, row, formLayout.getColumnCount()));
		row++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtBuzzerTcl)).at(CC.xyw(1, row, formLayout.getColumnCount()));

		return builder.getPanel();
	}
}
