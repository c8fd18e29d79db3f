/*
 * Builds a configuration page for the "time" element of a "sysconfig" XML document. It has a pane
 * holding only the report for the whole time subtree, then panes for the NTP client, the UTC
 * offset and daylight saving time. All nodes hang under one root, which is passed to
 * setValidationRoots. The report pane's visibility is set once in the constructor and then updated
 * by a listener on xtTime's "result" property. Each section builder places its parent node's
 * report first, then each control followed by a full-width report row for that control's node.
 */
package de.solmevex.remoteconf.gui.panels.config;

import static de.solmevex.remoteconf.tools.TextManager.get;
import static de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory.createCheckBox;
import static de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory.createLabel;
import static de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory.createRadioButtonsVertical;
import static de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory.createSpinner;
import static de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory.createTextField;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeIntegerNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JPanel;

final class TimePanel extends AbstractConfigurationPanel{
	private final XmlTreeRoot                  xtRoot = new XmlTreeRoot(xmlInfo, "sysconfig");
	private final XmlTreeParentNode            xtTime = new XmlTreeParentNode(xtRoot, xmlInfo, "time");
	private final XmlTreeParentNode         xtTimeNtp = new XmlTreeParentNode (xtTime, xmlInfo, "ntp");
	private final XmlTreeBooleanNode        xtTimeNtpDHCP = new XmlTreeBooleanNode(xtTimeNtp, xmlInfo, "dhcp");
	/**
	 * Both servers are "server" elements under "ntp", told apart by the id attribute in the path
	 * string; id 1 feeds the first text field and id 2 the second.
	 */
	private final XmlTreeStringNode         xtTimeNtpServer1 = new XmlTreeStringNode(xtTimeNtp, xmlInfo, "server[@id='1']");
	private final XmlTreeStringNode         xtTimeNtpServer2 = new XmlTreeStringNode(xtTimeNtp, xmlInfo, "server[@id='2']");
	private final XmlTreeParentNode         xtTimeUtcOffset = new XmlTreeParentNode(xtTime, xmlInfo, "utc-offset");
	private final XmlTreeEnumerationNode    xtTimeUtcOffsetSource = new XmlTreeEnumerationNode(xtTimeUtcOffset, xmlInfo, "source");
	private final XmlTreeIntegerNode        xtTimeUtcOffsetValue = new XmlTreeIntegerNode(xtTimeUtcOffset, xmlInfo, "offset");
	private final XmlTreeParentNode         xtTimeDst = new XmlTreeParentNode(xtTime, xmlInfo, "dst");
	private final XmlTreeEnumerationNode    xtTimeDstMode = new XmlTreeEnumerationNode(xtTimeDst, xmlInfo, "mode");
	private final XmlTreeBooleanNode        xtTimeDstSource = new XmlTreeBooleanNode(xtTimeDst, xmlInfo, "source");
	private final XmlTreeStringNode         xtTimeDstTzString = new XmlTreeStringNode(xtTimeDst, xmlInfo, "tz-string");
	
	
	TimePanel(XmlInfo xmlInfo){
		super(xmlInfo);
		
		setValidationRoots(xtRoot);
		
		// Declared final so the anonymous listener below can capture it; only the returned
		// Component is kept, which is enough to toggle visibility.
		final Component timeErrorTaskPane =
			createTaskPane(ReportPanel.create(ReportPanel.Gap.NONE, xtTime), get("tab.terminaltimeconfig"), false);
		// The listener reacts only to later changes, so the starting state has to be set here. The
		// check compares by reference with the EMPTY constant, so any other result object shows
		// the pane.
		timeErrorTaskPane.setVisible(xtTime.getResult() != ValidationResult.EMPTY);
		xtTime.addPropertyChangeListener("result", new PropertyChangeListener(){
			@Override
			public void propertyChange(PropertyChangeEvent evt){
				// Reads the event's new value rather than calling xtTime.getResult() again.
				timeErrorTaskPane.setVisible(evt.getNewValue() != ValidationResult.EMPTY);
			}
		});
		
		createTaskPane(createNtpClientPanel(), get("label.ntpclient"), false);
		createTaskPane(createUtcOffsetPanel(), get("label.utcoffset"), false);
		createTaskPane(createDaylightSavingTimePanel(), get("label.daylightsavingtime"), false);
	}
	
	private JPanel createNtpClientPanel(){
		// Label in column 1, a $rg gap, a 100dlu text field in column 3 and a glue column, so
		// getColumnCount() is 4. Rows: parent report, DHCP checkbox, its report, then for each
		// server a gap, a field row and a report row, placing the servers on rows 5 and 8.
		FormLayout layout = new FormLayout(
                "p,$rg,100dlu,$glue","p,p,p,$rg,p,p,$rg,p,p");
		final FormBuilder builder = FormBuilder.create().layout(layout);

		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtTimeNtp)).at(CC.xyw(1, 1, layout.getColumnCount()));
		// The checkbox carries its own text, so it spans all four columns instead of using a
		// separate label.
		builder.add(createCheckBox(xtTimeNtpDHCP, get("label.ntpdhcp"))).at(CC.xyw(1, 2, layout.getColumnCount()));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtTimeNtpDHCP)).at(CC.xyw(1, 3, layout.getColumnCount()));
		builder.add(createLabel(xtTimeNtpServer1, get("label.ntpserver1"))).at(CC.xy(1, 5));
		builder.add(createTextField(xtTimeNtpServer1)).at(CC.xy(3, 5));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtTimeNtpServer1)).at(CC.xyw(1, 6, layout.getColumnCount()));
		builder.add(createLabel(xtTimeNtpServer2, get("label.ntpserver2"))).at(CC.xy(1, 8));
		builder.add(createTextField(xtTimeNtpServer2)).at(CC.xy(3, 8));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtTimeNtpServer2)).at(CC.xyw(1, 9, layout.getColumnCount()));
		
		return builder.getPanel();
	}
	
	private JPanel createUtcOffsetPanel(){
		// Columns 1 and 3 hold the offset label and spinner on row 5. Row 2 holds the source radio
		// group across all columns, with each control's report directly below it.
		FormLayout layout = new FormLayout(
                "p,$rg,p,$glue","p,p,p,$rg,p,p");
		final FormBuilder builder = FormBuilder.create().layout(layout);

		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtTimeUtcOffset)).at(CC.xyw(1, 1, layout.getColumnCount()));
		builder.add(createRadioButtonsVertical(xtTimeUtcOffsetSource)).at(CC.xyw(1, 2, layout.getColumnCount()));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtTimeUtcOffsetSource)).at(CC.xyw(1, 3, layout.getColumnCount()));
		builder.add(createLabel(xtTimeUtcOffsetValue, get("label.offset"))).at(CC.xy(1, 5));
		builder.add(createSpinner(xtTimeUtcOffsetValue)).at(CC.xy(3, 5));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtTimeUtcOffsetValue)).at(CC.xyw(1, 6, layout.getColumnCount()));
		
		return builder.getPanel();
	}
	
	private JPanel createDaylightSavingTimePanel(){
		FormLayout layout = new FormLayout(
                "p,$rg,100dlu,$glue","p,p,p,2*($rg,p,p)");
		final FormBuilder builder = FormBuilder.create().layout(layout);

		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtTimeDst)).at(CC.xyw(1, 1, layout.getColumnCount()));
		builder.add(createRadioButtonsVertical(xtTimeDstMode)).at(CC.xyw(1, 2, layout.getColumnCount()));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtTimeDstMode)).at(CC.xyw(1, 3, layout.getColumnCount()));
		// Bound to the boolean "source" node under "dst"; its text comes from the
		// label.daylightsavingtime_tz_dhcp entry.
		builder.add(createCheckBox(xtTimeDstSource, get("label.daylightsavingtime_tz_dhcp"))).at(CC.xyw(1, 5, layout.getColumnCount()));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtTimeDstSource)).at(CC.xyw(1, 6, layout.getColumnCount()));
		builder.add(createLabel(xtTimeDstTzString, get("label.tzstring"))).at(CC.xy(1, 8));
		builder.add(createTextField(xtTimeDstTzString)).at(CC.xy(3, 8));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtTimeDstTzString)).at(CC.xyw(1, 9, layout.getColumnCount()));
		
		return builder.getPanel();
	}
}
