/*
 * Builds a settings page of three collapsible task panes for an XML document rooted at
 * "tclconfig", one form per child element "tcl", "intusgraph" and "intussound". The field
 * initializers build a node tree: leaf nodes under the three parent nodes, and those under one
 * root, which is passed to setValidationRoots. Each section builder puts a report panel for its
 * parent node on the first row. It then lays out rows of labels and bound controls, each followed
 * by a full-width report panel listing exactly the nodes edited in that row. Labels in the first
 * column go through the shared layoutHelper, which is finished only after all three sections are
 * built.
 */
package de.solmevex.remoteconf.gui.panels.config;

import static de.solmevex.remoteconf.tools.TextManager.get;
import static de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory.createCheckBox;
import static de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory.createComboBox;
import static de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory.createLabel;
import static de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory.createRadioButtonsHorizontal;
import static de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory.createSpinner;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.factories.Forms;
import com.jgoodies.forms.layout.FormLayout;

import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeIntegerNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import javax.swing.JPanel;

class TclParameterPanel extends AbstractConfigurationPanel{
	/**
	 * The xmlInfo read here is the inherited field, not the constructor parameter. Field
	 * initializers run after super(xmlInfo) returns, so that field must already be set when these
	 * nodes are created.
	 */
	private final XmlTreeRoot                xtRoot = new XmlTreeRoot(xmlInfo, "tclconfig");
	private final XmlTreeParentNode         xtTcl = new XmlTreeParentNode(xtRoot, xmlInfo, "tcl");
	private final XmlTreeParentNode   xtIntusGraph = new XmlTreeParentNode(xtRoot, xmlInfo, "intusgraph");
	private final XmlTreeParentNode   xtIntusSound = new XmlTreeParentNode(xtRoot, xmlInfo, "intussound");
	private final XmlTreeIntegerNode xtTclTablefieldSize = new XmlTreeIntegerNode(xtTcl, xmlInfo, "tablefield-size");
	private final XmlTreeIntegerNode xtTclSaveBufferSize = new XmlTreeIntegerNode(xtTcl, xmlInfo, "savebuffer-size");
	private final XmlTreeIntegerNode xtTclAckTimeout = new XmlTreeIntegerNode(xtTcl, xmlInfo, "ack-timeout");
	private final XmlTreeIntegerNode xtTclLabels = new XmlTreeIntegerNode(xtTcl, xmlInfo, "labels");
	private final XmlTreeIntegerNode   xtIntusGraphTfLength = new XmlTreeIntegerNode(xtIntusGraph, xmlInfo, "tf-length");
	private final XmlTreeIntegerNode   xtIntusGraphTfOffset = new XmlTreeIntegerNode(xtIntusGraph, xmlInfo, "tf-offset");
	private final XmlTreeIntegerNode   xtIntusSoundVolume = new XmlTreeIntegerNode(xtIntusSound, xmlInfo, "volume");
	private final XmlTreeBooleanNode        xtTclRecordNumber = new XmlTreeBooleanNode(xtTcl, xmlInfo, "record-number");
	private final XmlTreeEnumerationNode    xtTclBmiSize = new XmlTreeEnumerationNode(xtTcl, xmlInfo, "bmi-size");
	private final XmlTreeBooleanNode        xtTclDefaultTclProgram = new XmlTreeBooleanNode(xtTcl, xmlInfo, "default-tcl-program");
	private final XmlTreeEnumerationNode    xtTclCharacterEncoding = new XmlTreeEnumerationNode(xtTcl, xmlInfo, "character-encoding");
	/**
	 * One helper is shared by all three section builders, so labels from different panes are
	 * collected together.
	 */
	private final LayoutHelper layoutHelper = LayoutHelper.create();

	protected TclParameterPanel(XmlInfo xmlInfo){
		super(xmlInfo);
		
		setValidationRoots(xtRoot);
		
		createTaskPane(createSettingsPanel(), get("label.settings"), false);
		createTaskPane(createIntusGraphPanel(), get("label.intusgraph"), false);
		createTaskPane(createIntusSoundPanel(), get("label.intussound"), false);
		
		// Must stay after the three createTaskPane calls, so the helper has received the
		// first-column label of every section before finish runs.
		layoutHelper.finish();
	}
	
	private JPanel createSettingsPanel(){
		// Odd columns 1, 3, 5, 7 and 9 hold content and the even columns are $ug gaps; 50dlu fixes
		// the spinner width and $glue takes spare width at the right. After row 1, rows repeat as
		// control row, report row, $rg gap, giving control rows 2, 5 and 8 and report rows 3, 6
		// and 9.
		FormLayout layout = new FormLayout(
                "p,$ug,50dlu,$ug,p,$ug,p,$ug,p,$glue",
                "p,p,p,$rg,p,p,$rg,p,p");
		FormBuilder builder = FormBuilder.create().layout(layout);

		// getColumnCount() is 10 here, so xyw spans the full width including the glue column; the
		// later report rows use the same span.
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtTcl)).at(CC.xyw(1, 1, layout.getColumnCount()));
		// Only labels in column 1 pass through layoutHelper; the label placed in column 7 on the
		// same row is added directly.
		builder.add(layoutHelper.add(createLabel(xtTclTablefieldSize, get("label.tablefield-size")))).at(CC.xy(1, 2));
		builder.add(createSpinner(xtTclTablefieldSize)).at(CC.xy(3, 2));
		builder.add(createCheckBox(xtTclRecordNumber, get("label.record-number"))).at(CC.xy(5, 2));
		builder.add(createLabel(xtTclLabels, get("label.labels"))).at(CC.xy(7, 2));
		builder.add(createSpinner(xtTclLabels)).at(CC.xy(9, 2));
		// Lists the three nodes edited in row 2; a control added to a row needs its node added to
		// the report call beneath it.
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtTclTablefieldSize, xtTclRecordNumber, xtTclLabels)).at(CC.xyw(1, 3, layout.getColumnCount()));
		builder.add(layoutHelper.add(createLabel(xtTclSaveBufferSize, get("label.savebuffer-size")))).at(CC.xy(1, 5));
		builder.add(createSpinner(xtTclSaveBufferSize)).at(CC.xy(3, 5));
		builder.add(createCheckBox(xtTclDefaultTclProgram, get("label.default-tcl-program"))).at(CC.xy(5, 5));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtTclSaveBufferSize, xtTclDefaultTclProgram)).at(CC.xyw(1, 6, layout.getColumnCount()));
		builder.add(layoutHelper.add(createLabel(xtTclAckTimeout, get("label.ack-timeout")))).at(CC.xy(1, 8));
		builder.add(createSpinner(xtTclAckTimeout)).at(CC.xy(3, 8));
		// Row 8 already fills columns 7 and 9, so the bmi-size label and its radio buttons share
		// column 5 inside one nested horizontal group separated by $rg.
		builder.add(Forms.horizontal("$rg", createLabel(xtTclBmiSize, get("label.bmi-size")), createRadioButtonsHorizontal(xtTclBmiSize))).at(CC.xy(5, 8));
		builder.add(createLabel(xtTclCharacterEncoding, get("label.character-encoding"))).at(CC.xy(7, 8));
		builder.add(createComboBox(xtTclCharacterEncoding)).at(CC.xy(9, 8));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtTclAckTimeout, xtTclBmiSize, xtTclCharacterEncoding)).at(CC.xyw(1, 9, layout.getColumnCount()));

		return builder.getPanel();
	}
	
	/**
	 * The 40dlu content columns 3 and 7 hold the offset and length spinners. The rows are parent
	 * report, full-width label, gap, control row and report row.
	 */
	private JPanel createIntusGraphPanel(){
		FormLayout layout = new FormLayout(
                "p,$ug,40dlu,$ug,p,$ug,40dlu,$ug,p,$ug,p,$glue",
                "p,p,$rg,p,p");
		FormBuilder builder = FormBuilder.create().layout(layout);

		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtIntusGraph)).at(CC.xyw(1, 1, layout.getColumnCount()));
		// This label is bound to the parent node xtIntusGraph rather than to a leaf, and spans
		// every column.
		builder.add(createLabel(xtIntusGraph, get("label.tclbinding"))).at(CC.xyw(1, 2, layout.getColumnCount()));
		builder.add(layoutHelper.add(createLabel(xtIntusGraphTfOffset, get("label.tf-offset")))).at(CC.xy(1, 4));
		builder.add(createSpinner(xtIntusGraphTfOffset)).at(CC.xy(3, 4));
		builder.add(createLabel(xtIntusGraphTfLength, get("label.tf-length"))).at(CC.xy(5, 4));
		builder.add(createSpinner(xtIntusGraphTfLength)).at(CC.xy(7, 4));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIntusGraphTfOffset, xtIntusGraphTfLength)).at(CC.xyw(1, 5, layout.getColumnCount()));

		return builder.getPanel();
	}
	
	/**
	 * Uses the same column spec as createIntusGraphPanel, but only columns 1 and 3 are filled.
	 * With a single control row, the rows need no $rg gap: parent report, volume row, volume
	 * report.
	 */
	private JPanel createIntusSoundPanel(){
		FormLayout layout = new FormLayout(
                "p,$ug,40dlu,$ug,p,$ug,40dlu,$ug,p,$ug,p,$glue",
                "p,p,p");
		FormBuilder builder = FormBuilder.create().layout(layout);

		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtIntusSound)).at(CC.xyw(1, 1, layout.getColumnCount()));
		builder.add(layoutHelper.add(createLabel(xtIntusSoundVolume, get("label.soundvolume")))).at(CC.xy(1, 2));
		builder.add(createSpinner(xtIntusSoundVolume)).at(CC.xy(3, 2));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIntusSoundVolume)).at(CC.xyw(1, 3, layout.getColumnCount()));

		return builder.getPanel();
	}
}
