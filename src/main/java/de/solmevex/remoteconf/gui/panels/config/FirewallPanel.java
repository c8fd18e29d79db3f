/*
 * Builds the firewall settings form, binding each control to a node under sysconfig/firewall, with
 * one master on/off checkbox followed by an IPv4 rule table and an IPv6 rule table. Each table row
 * is a rule element picked by a one-based id attribute. Each rule row holds net, mask or prefix,
 * maintenance, data and state controls, with a report row beneath it. All widgets are placed by a
 * single FormBuilder on a shared running row counter. The finished form goes into one task pane,
 * and xtRoot is registered as the validation root.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.Sizes;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.awt.Dimension;

import javax.swing.JComponent;

/**
 * Panel f√ºr die Konfiguration der Firewallregeln
 */
final class FirewallPanel extends AbstractConfigurationPanel {
	/**
	 * These field initializers run after super(xmlInfo) returns, so the inherited xmlInfo is
	 * already set when the tree root and nodes are created.
	 */
	private final XmlTreeRoot xtRoot = new XmlTreeRoot(xmlInfo, "sysconfig");
	private final XmlTreeParentNode xtFirewall = new XmlTreeParentNode(xtRoot, xmlInfo, "firewall");
	private final XmlTreeBooleanNode xtFirewallState = new XmlTreeBooleanNode(xtFirewall, xmlInfo, "state");

	FirewallPanel(XmlInfo xmlInfo) {
		super(xmlInfo);
		// The form has 12 columns: address in 1, the IPv6 slash in 3, mask or prefix in 5, the
		// three checkboxes in 7, 9 and 11, and a growing filler in 12. Each list reserves five
		// repeats of gap, rule row and report row. The loops below fill those rows exactly only
		// while FIREWALL_MAX_RULE_COUNT is 5.
		FormLayout layout = new FormLayout("left:p,$rg,p,$rg,left:p,$ug,center:p,$rg,center:p,$rg,center:p,p:grow:fill", "p,p,p,$ug,p,5*($rg,p,p),$ug,p,5*($rg,p,p),$glue");
		FormBuilder builder = FormBuilder.create().layout(layout);
		setValidationRoots(xtRoot);
		// Grouping the checkbox columns 7, 9 and 11 gives them the same width, so the centered
		// checkboxes line up under their headers.
		layout.setColumnGroups(new int[][]{{7, 9, 11}});

		// Firewall aktivieren
		builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtFirewall)).at(CC.xyw(1, 1, layout.getColumnCount()));
		// The master firewall switch sits between two report rows: row 1 is for the firewall
		// parent node and row 3 is for the state node.
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtFirewallState, TextManager.get("label.enablefirewall"))).at(CC.xy(1, 2));
		builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtFirewallState)).at(CC.xyw(1, 3, layout.getColumnCount()));

		// IPv4 firewall rules
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtFirewall, TextManager.get("common.ipv4_netaddr"))).at(CC.xy(1, 5));
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtFirewall, TextManager.get("common.ipv4_netmask"))).at(CC.xy(5, 5));
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtFirewall, TextManager.get("common.maintenance"))).at(CC.xy(7, 5));
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtFirewall, TextManager.get("common.data"))).at(CC.xy(9, 5));
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtFirewall, TextManager.get("common.state"))).at(CC.xy(11, 5));
		// Row 6 is the first gap row after the IPv4 header on row 5, so the first rule starts on
		// row 7.
		int row = 7;
		for (int i = 0; i < IntusDevice.FIREWALL_MAX_RULE_COUNT; i++) {
			// Rule ids are one-based, so i = 0 selects ipv4rule[@id='1'].
			XmlTreeParentNode xtIPv4Rule = new XmlTreeParentNode(xtFirewall, xmlInfo, "ipv4rule[@id='" + (i + 1) + "']");
			XmlTreeStringNode xtNet = new XmlTreeStringNode(xtIPv4Rule, xmlInfo, "net");
			XmlTreeStringNode xtMask = new XmlTreeStringNode(xtIPv4Rule, xmlInfo, "mask");
			XmlTreeBooleanNode xtMaintenance = new XmlTreeBooleanNode(xtIPv4Rule, xmlInfo, "maintenance");
			XmlTreeBooleanNode xtData = new XmlTreeBooleanNode(xtIPv4Rule, xmlInfo, "data");
			XmlTreeBooleanNode xtState = new XmlTreeBooleanNode(xtIPv4Rule, xmlInfo, "state");
			builder.add(BasicXmlBoundComponentFactory.createIPv4AddressTextField(xtNet)).at(CC.xy(1, row));
			builder.add(BasicXmlBoundComponentFactory.createIPv4AddressTextField(xtMask)).at(CC.xy(5, row));
			builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtMaintenance, null)).at(CC.xy(7, row));
			builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtData, null)).at(CC.xy(9, row));
			builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtState, null)).at(CC.xy(11, row));
			row++;
			// The rule's report row covers the rule node and all five of its children, and spans
			// every column.
			builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIPv4Rule, xtNet, xtMask, xtMaintenance, xtData, xtState)).at(CC.xyw(1, row, layout.getColumnCount()));
			// This skips past the next gap row. With five rules the counter ends at 22, which is
			// the IPv6 header row after the gap on row 21.
			row += 2;
		}

		// IPv6 firewall rules
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtFirewall, TextManager.get("common.ipv6_addr"))).at(CC.xy(1, row));
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtFirewall, TextManager.get("common.ipv6_prefix"))).at(CC.xy(5, row));
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtFirewall, TextManager.get("common.maintenance"))).at(CC.xy(7, row));
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtFirewall, TextManager.get("common.data"))).at(CC.xy(9, row));
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtFirewall, TextManager.get("common.state"))).at(CC.xy(11, row));
		// This steps over the gap row below the header, so the first IPv6 rule starts on row 24.
		row += 2;
		for (int i = 0; i < IntusDevice.FIREWALL_MAX_RULE_COUNT; i++) {
			XmlTreeParentNode xtIPv6Rule = new XmlTreeParentNode(xtFirewall, xmlInfo, "ipv6rule[@id='" + (i + 1) + "']");
			XmlTreeStringNode xtNet = new XmlTreeStringNode(xtIPv6Rule, xmlInfo, "net");
			XmlTreeStringNode xtPrefixLength = new XmlTreeStringNode(xtIPv6Rule, xmlInfo, "prefix-length");
			XmlTreeBooleanNode xtMaintenance = new XmlTreeBooleanNode(xtIPv6Rule, xmlInfo, "maintenance");
			XmlTreeBooleanNode xtData = new XmlTreeBooleanNode(xtIPv6Rule, xmlInfo, "data");
			XmlTreeBooleanNode xtState = new XmlTreeBooleanNode(xtIPv6Rule, xmlInfo, "state");
			builder.add(BasicXmlBoundComponentFactory.createIPv6AddressTextField(xtNet)).at(CC.xy(1, row));
			// The prefix length is a plain text field, not an address field. Its preferred width
			// is narrowed to 20 horizontal dialog units converted to pixels, and its height is
			// kept. Because column 5 is sized to preferred width, the narrowed width holds.
			JComponent ipv6_prefix = BasicXmlBoundComponentFactory.createTextField(xtPrefixLength);
			builder.add(ipv6_prefix).at(CC.xy(5, row));
			Dimension d = ipv6_prefix.getPreferredSize();
			d.width = Sizes.dialogUnitXAsPixel(20, ipv6_prefix);
			ipv6_prefix.setPreferredSize(d);
			// The slash label goes in column 3, between the address in column 1 and the prefix in
			// column 5, so a row reads as address/prefix.
			builder.add(BasicXmlBoundComponentFactory.createLabel(xtFirewall, "/")).at(CC.xy(3, row));
			builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtMaintenance, null)).at(CC.xy(7, row));
			builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtData, null)).at(CC.xy(9, row));
			builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtState, null)).at(CC.xy(11, row));
			row++;
			builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIPv6Rule, xtNet, xtPrefixLength, xtMaintenance, xtData, xtState)).at(CC.xyw(1, row, layout.getColumnCount()));
			row += 2;
		}

		// The finished form is wrapped in a single task pane under the localized firewall title.
		createTaskPane(builder.getPanel(), TextManager.get("tab.terminalfwconfig"), false);
	}
}
