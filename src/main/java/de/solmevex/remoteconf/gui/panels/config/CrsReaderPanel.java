/*
 * Builds a configuration panel for one card reader, identified by address, inside a "crsconfig"
 * XML document. The constructor first builds a tree of XML-bound nodes, from the root through the
 * reader element down to each setting leaf. It then builds one form per settings group from those
 * nodes and adds each form as a task pane. Every form uses the same column layout, a row counter
 * that must match its row spec, and a shared LayoutHelper that receives every field label before
 * finish runs. Readers flagged as internal get only the first four panes.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import javax.swing.JComponent;

@SuppressWarnings("serial")
class CrsReaderPanel extends AbstractConfigurationPanel {
	
	/**
	 * Nine columns in total: column 1 holds the labels, column 3 is the 80dlu field, and column 5
	 * holds the tooltip icon next to a combo box. The text field spans columns 3 to 6, so its icon
	 * sits in column 8. Full-width rows span all nine columns through layout.getColumnCount().
	 */
	private static final String COLSPEC_COMMON = "p,$lcg,80dlu,$lcg,p,35dlu,$lcg,p,$glue";
	/**
	 * The nodes below form a tree; each constructor receives its parent node and the path segment
	 * it adds under that parent. Parent nodes are passed to report panels that sit above their
	 * groups, and leaf nodes are bound to the input widgets.
	 */
	private final XmlTreeRoot xtRoot;
	private final XmlTreeParentNode xtReader;
	private final XmlTreeParentNode xtControl;
	private final XmlTreeBooleanNode xtDisabled;
	private final XmlTreeBooleanNode xtResetDefault;
	private final XmlTreeParentNode xtSettings;
	private final XmlTreeParentNode xtK5s01;
	private final XmlTreeStringNode xtK5s01Name;
	private final XmlTreeEnumerationNode xtK5s01Usage;
	private final XmlTreeParentNode xtK5s50;
	private final XmlTreeEnumerationNode xtK5s50MinimumRssi;
	private final XmlTreeEnumerationNode xtK5s50wakeUpSensitivity;
	private final XmlTreeParentNode xtK5s52;
	private final XmlTreeEnumerationNode xtK5s52AccessResult;
	private final XmlTreeEnumerationNode xtK5s52MobileAccessMode;
	private final XmlTreeParentNode xtK5s54;
	private final XmlTreeEnumerationNode xtK5s54AuthentificationMode;
	private final XmlTreeParentNode xtK5s95;
	private final XmlTreeEnumerationNode xtK5s95TamperContactSensitity;
	private final XmlTreeParentNode xtK5s96;
	private final XmlTreeEnumerationNode xtk5s96BuzzerFrequency;
	private final XmlTreeEnumerationNode xtk5s96KeyclickFrequency;
	private final XmlTreeParentNode xtK5s97;
	private final XmlTreeEnumerationNode xtk5s97KeyboardBrightness;
	
	/**
	 * Shared by every pane so that all field labels pass through the same helper; it is created
	 * just before the first pane is built.
	 */
	private final LayoutHelper layoutHelper;

	/**
	 * The address selects which reader element the whole subtree binds to. When internalReader is
	 * true, the tamper, sound and keyboard panes are not added, although their nodes are still
	 * created and attached to the tree.
	 */
	public CrsReaderPanel(XmlInfo xmlInfo, String address, boolean internalReader) {
		super(xmlInfo);
		xtRoot = new XmlTreeRoot(xmlInfo, "crsconfig");
		// Runs before any child node exists and is repeated at the end of the constructor, after
		// the full tree and all panes are built.
		setValidationRoots(xtRoot);
		
		// The address is placed inside an attribute predicate, so this node matches the reader
		// element whose address attribute equals the argument, for example reader[@address='3']
		// for address "3".
		xtReader = new XmlTreeParentNode(xtRoot, xmlInfo, "reader[@address='" + address + "']");
		xtControl = new XmlTreeParentNode(xtReader, xmlInfo, "control");
		xtDisabled = new XmlTreeBooleanNode(xtControl, xmlInfo, "settings-disabled");
		xtResetDefault = new XmlTreeBooleanNode(xtControl, xmlInfo, "reset-default");
		xtSettings = new XmlTreeParentNode(xtReader, xmlInfo, "settings");
		xtK5s01 = new XmlTreeParentNode(xtSettings, xmlInfo, "k5s01");
		xtK5s01Name = new XmlTreeStringNode(xtK5s01, xmlInfo, "name");
		xtK5s01Usage = new XmlTreeEnumerationNode(xtK5s01, xmlInfo, "usage");
		xtK5s50 = new XmlTreeParentNode(xtSettings, xmlInfo, "k5s50");
		xtK5s50MinimumRssi = new XmlTreeEnumerationNode(xtK5s50, xmlInfo, "minimumRssi");
		xtK5s50wakeUpSensitivity = new XmlTreeEnumerationNode(xtK5s50, xmlInfo, "wakeUpSensitivityUser");
		xtK5s52 = new XmlTreeParentNode(xtSettings, xmlInfo, "k5s52");
		xtK5s52AccessResult = new XmlTreeEnumerationNode(xtK5s52, xmlInfo, "accessResult");
		xtK5s52MobileAccessMode = new XmlTreeEnumerationNode(xtK5s52, xmlInfo, "mobileAccessMode");
		xtK5s54 = new XmlTreeParentNode(xtSettings, xmlInfo, "k5s54");
		xtK5s54AuthentificationMode = new XmlTreeEnumerationNode(xtK5s54, xmlInfo, "authenticationMode");
		xtK5s95 = new XmlTreeParentNode(xtSettings, xmlInfo, "k5s95");
		xtK5s95TamperContactSensitity = new XmlTreeEnumerationNode(xtK5s95, xmlInfo, "tamperContactSensitivity");
		xtK5s96 = new XmlTreeParentNode(xtSettings, xmlInfo, "k5s96");
		xtk5s96BuzzerFrequency = new XmlTreeEnumerationNode(xtK5s96, xmlInfo, "buzzerFrequencyUser");
		xtk5s96KeyclickFrequency = new XmlTreeEnumerationNode(xtK5s96, xmlInfo, "keyclickFrequencyUser");
		xtK5s97 = new XmlTreeParentNode(xtSettings, xmlInfo, "k5s97");
		xtk5s97KeyboardBrightness = new XmlTreeEnumerationNode(xtK5s97, xmlInfo, "keyboardBrightnessUser");
		layoutHelper = LayoutHelper.create();
		// Panes are added in this order, and each create method registers its labels with
		// layoutHelper while it runs. For that reason these calls must stay between
		// LayoutHelper.create() and layoutHelper.finish().
		createTaskPane(createActionPanel(), TextManager.get("label.crsadmin"), false);
		createTaskPane(createK5s01Panel(), TextManager.get("label.readerk5s01"), false);
		createTaskPane(createK5sMoPanel(), TextManager.get("label.readerk5sMobile"), false);
		createTaskPane(createK5s54Panel(), TextManager.get("label.readerk5s54"), false);
		if(!internalReader) {
			createTaskPane(createK5s95Panel(), TextManager.get("label.readerk5s95"), false);
			createTaskPane(createK5s96Panel(), TextManager.get("label.readerk5s96"), false);
			createTaskPane(createK5s97Panel(), TextManager.get("label.readerk5s97"), false);
		}
		// Runs once, after the labels of every added pane have been passed to layoutHelper.add.
		layoutHelper.finish();
		setValidationRoots(xtRoot);
	}
	
	/**
	 * Row spec as traced by y: 1 holds the reader report, 2 is a gap, 3 holds the control report,
	 * and 4 and 5 hold the disabled checkbox and its report. Row 6 is a gap, 7 and 8 hold the
	 * reset checkbox and its report, and 9 is glue.
	 */
	private JComponent createActionPanel() {
		FormLayout layout = new FormLayout(COLSPEC_COMMON, "p,$rg,p,p,p,$rg,p,p,$glue");
		FormBuilder builder = FormBuilder.create().layout(layout);
		// y must stay in step with the row spec: each field uses one row for its widget and one
		// for its report below it, and each $rg gap row is skipped by an extra y++. Adding a field
		// means adding rows to the spec as well.
		int y = 1;
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtReader)).at(CC.xyw(1, y, layout.getColumnCount()));
		// Together with the next increment, this moves from row 1 past the $rg gap in row 2 to row
		// 3.
		y++;
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtControl)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		// The checkbox spans the full width because it carries its own text and there is no
		// separate label that needs column 1.
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtDisabled, TextManager.get("label.crsdisable"))).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtDisabled)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		y++;
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtResetDefault, TextManager.get("label.crsresetdefault"))).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtResetDefault)).at(CC.xyw(1, y, layout.getColumnCount()));
		return builder.getPanel();
	}

	/**
	 * Row spec: 1 holds the group report, and 2 and 3 hold the name field and its report. Row 4 is
	 * a gap, 5 and 6 hold the usage combo and its report, and 7 is glue.
	 */
	private JComponent createK5s01Panel() {
		FormLayout layout = new FormLayout(COLSPEC_COMMON, "p,p,p,$rg,p,p,$glue");
		FormBuilder builder = FormBuilder.create().layout(layout);
		int y = 1;
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtK5s01)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		// The label is routed through layoutHelper.add, and the value it returns is what goes into
		// the form.
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtK5s01Name, TextManager.get("label.xtK5s01Name")))).at(CC.xy(1, y));
		// The text field is wider than a combo, so it spans columns 3 to 6 and pushes its tooltip
		// icon to column 8 instead of 5.
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtK5s01Name)).at(CC.xyw(3, y, 4));
		builder.add(BasicXmlBoundComponentFactory.createToolTipIcon(xtK5s01Name)).at(CC.xy(8, y));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtK5s01Name)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		y++;
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtK5s01Usage, TextManager.get("label.xtK5s01Usage")))).at(CC.xy(1, y));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtK5s01Usage)).at(CC.xy(3, y));
		builder.add(BasicXmlBoundComponentFactory.createToolTipIcon(xtK5s01Usage)).at(CC.xy(5, y));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtK5s01Usage)).at(CC.xyw(1, y, layout.getColumnCount()));
		return builder.getPanel();
	}
	
	/**
	 * This pane combines nodes from two groups. The k5s50 report at row 1 heads the first three
	 * fields, and mobileAccessMode, bound from the k5s52 node, is the first of them. The k5s52
	 * report at row 11 then heads the accessResult field. The rows run 1 report, 2 to 3 mobile
	 * mode, 4 gap, 5 to 6 wake-up, 7 gap, 8 to 9 RSSI, 10 gap, 11 report, 12 to 13 access result,
	 * 14 glue.
	 */
	private JComponent createK5sMoPanel() {
		FormLayout layout = new FormLayout(COLSPEC_COMMON, "p,p,p,$rg,p,p,$rg,p,p,$rg,p,p,p,$glue");
		FormBuilder builder = FormBuilder.create().layout(layout);
		int y = 1;
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtK5s50)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtK5s52MobileAccessMode, TextManager.get("label.xtK5s52MobileAccessMode")))).at(CC.xy(1, y));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtK5s52MobileAccessMode)).at(CC.xy(3, y));
		builder.add(BasicXmlBoundComponentFactory.createToolTipIcon(xtK5s52MobileAccessMode)).at(CC.xy(5, y));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtK5s52MobileAccessMode)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		y++;
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtK5s50wakeUpSensitivity, TextManager.get("label.xtK5s50wakeUpSensitivity")))).at(CC.xy(1, y));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtK5s50wakeUpSensitivity)).at(CC.xy(3, y));
		builder.add(BasicXmlBoundComponentFactory.createToolTipIcon(xtK5s50wakeUpSensitivity)).at(CC.xy(5, y));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtK5s50wakeUpSensitivity)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		y++;
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtK5s50MinimumRssi, TextManager.get("label.xtK5s50MinimumRssi")))).at(CC.xy(1, y));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtK5s50MinimumRssi)).at(CC.xy(3, y));
		builder.add(BasicXmlBoundComponentFactory.createToolTipIcon(xtK5s50MinimumRssi)).at(CC.xy(5, y));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtK5s50MinimumRssi)).at(CC.xyw(1, y, layout.getColumnCount()));
		// These two increments step from row 9 past the gap in row 10, so the k5s52 group report
		// lands on row 11.
		y++;
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtK5s52)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtK5s52AccessResult, TextManager.get("label.xtK5s52AccessResult")))).at(CC.xy(1, y));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtK5s52AccessResult)).at(CC.xy(3, y));
		builder.add(BasicXmlBoundComponentFactory.createToolTipIcon(xtK5s52AccessResult)).at(CC.xy(5, y));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtK5s52AccessResult)).at(CC.xyw(1, y, layout.getColumnCount()));
		return builder.getPanel();
	}	
	
	/**
	 * Follows the same pattern as the other single-field panes: a group report in row 1, then the
	 * label, combo and icon in row 2 with the field report in row 3.
	 */
	private JComponent createK5s54Panel() {
		FormLayout layout = new FormLayout(COLSPEC_COMMON, "p,p,p,$rg,p,p,$glue");
		FormBuilder builder = FormBuilder.create().layout(layout);
		int y = 1;
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtK5s54)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtK5s54AuthentificationMode, TextManager.get("label.xtK5s54AuthentificationMode")))).at(CC.xy(1, y));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtK5s54AuthentificationMode)).at(CC.xy(3, y));
		builder.add(BasicXmlBoundComponentFactory.createToolTipIcon(xtK5s54AuthentificationMode)).at(CC.xy(5, y));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtK5s54AuthentificationMode)).at(CC.xyw(1, y, layout.getColumnCount()));
		return builder.getPanel();
	}
	
	/**
	 * The row spec has no $rg row because the pane holds only one field: rows 1 to 3 are filled
	 * and row 4 is glue.
	 */
	private JComponent createK5s95Panel() {
		FormLayout layout = new FormLayout(COLSPEC_COMMON, "p,p,p,$glue");
		FormBuilder builder = FormBuilder.create().layout(layout);
		int y = 1;
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtK5s95)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtK5s95TamperContactSensitity, TextManager.get("label.xtK5s95TamperContactSensitity")))).at(CC.xy(1, y));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtK5s95TamperContactSensitity)).at(CC.xy(3, y));
		builder.add(BasicXmlBoundComponentFactory.createToolTipIcon(xtK5s95TamperContactSensitity)).at(CC.xy(5, y));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtK5s95TamperContactSensitity)).at(CC.xyw(1, y, layout.getColumnCount()));
		return builder.getPanel();
	}
	
	/**
	 * Two combo fields separated by a gap row. The buzzer field takes rows 2 and 3, row 4 is
	 * skipped, and the keyclick field takes rows 5 and 6.
	 */
	private JComponent createK5s96Panel() {
		FormLayout layout = new FormLayout(COLSPEC_COMMON, "p,p,p,$rg,p,p,$glue");
		FormBuilder builder = FormBuilder.create().layout(layout);
		int y = 1;
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtK5s96)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtk5s96BuzzerFrequency, TextManager.get("label.xtk5s96BuzzerFrequency")))).at(CC.xy(1, y));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtk5s96BuzzerFrequency)).at(CC.xy(3, y));
		builder.add(BasicXmlBoundComponentFactory.createToolTipIcon(xtk5s96BuzzerFrequency)).at(CC.xy(5, y));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtk5s96BuzzerFrequency)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		y++;
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtk5s96KeyclickFrequency, TextManager.get("label.xtk5s96KeyclickFrequency")))).at(CC.xy(1, y));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtk5s96KeyclickFrequency)).at(CC.xy(3, y));
		builder.add(BasicXmlBoundComponentFactory.createToolTipIcon(xtk5s96KeyclickFrequency)).at(CC.xy(5, y));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtk5s96KeyclickFrequency)).at(CC.xyw(1, y, layout.getColumnCount()));
		return builder.getPanel();
	}
	
	/**
	 * The spec keeps a gap row and a second pair of rows, 4 to 6, but only rows 1 to 3 receive
	 * components. The empty rows are declared with preferred size.
	 */
	private JComponent createK5s97Panel() {
		FormLayout layout = new FormLayout(COLSPEC_COMMON, "p,p,p,$rg,p,p,$glue");
		FormBuilder builder = FormBuilder.create().layout(layout);
		int y = 1;
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtK5s97)).at(CC.xyw(1, y, layout.getColumnCount()));
		y++;
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtk5s97KeyboardBrightness, TextManager.get("label.xtk5s97KeyboardBrightness")))).at(CC.xy(1, y));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtk5s97KeyboardBrightness)).at(CC.xy(3, y));
		builder.add(BasicXmlBoundComponentFactory.createToolTipIcon(xtk5s97KeyboardBrightness)).at(CC.xy(5, y));
		y++;
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtk5s97KeyboardBrightness)).at(CC.xyw(1, y, layout.getColumnCount()));
		return builder.getPanel();
	}	
}
