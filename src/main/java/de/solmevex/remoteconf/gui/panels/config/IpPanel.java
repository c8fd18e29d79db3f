/*
 * Builds the network settings page of a device configuration editor by binding Swing controls to
 * nodes of an XML tree under the "sysconfig" element. The constructor first creates every node
 * from its parent node and an element name or XPath-style step. It then registers the root for
 * validation and builds eight form sections with JGoodies FormBuilder, each wrapped in a task
 * pane. Every field label passes through one shared LayoutHelper, which is finished once, after
 * the last section. Each section pairs its controls with ReportPanel rows for the same nodes: one
 * for the section's parent node at the top, and one below each field.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.binding.adapter.BasicComponentFactory;
import com.jgoodies.binding.value.ConverterValueModel;
import com.jgoodies.binding.value.ValueModel;
import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.panels.config.ieee8021x.CaCertificatePanel;
import de.solmevex.remoteconf.gui.panels.config.ieee8021x.ClientCertificatePanel;
import de.solmevex.remoteconf.gui.panels.config.ieee8021x.IdentityPasswordPanel;
import de.solmevex.remoteconf.gui.panels.config.ieee8021x.PrivateKeyPanel;
import de.solmevex.remoteconf.gui.panels.config.ieee8021x.PrivateKeyPasswordPanel;
import de.solmevex.remoteconf.gui.panels.config.ieee8021x.PskPanel;
import de.solmevex.remoteconf.gui.panels.config.ieee8021x.SimPinPanel;
import de.solmevex.remoteconf.tools.AsciiCharacterDocumentFilter;
import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.HexUTF8Converter;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel for IP and network device settings.
 */
final class IpPanel extends AbstractConfigurationPanel {
    /**
     * Root of the bound tree for the "sysconfig" element. Every parent node below is created from
     * it, and it is the only validation root this panel registers.
     */
    private final XmlTreeRoot xtRoot;
    /**
     * Section parent nodes, one per task pane. Each is also handed to the BOTTOM-gap ReportPanel
     * in row 1 of its section.
     */
    private final XmlTreeParentNode xtInfo;
    private final XmlTreeParentNode xtIpOptions;
    private final XmlTreeParentNode xtIPv4;
    private final XmlTreeParentNode xtIPv6;
    private final XmlTreeParentNode xtLan;
    private final XmlTreeParentNode xtCellular;
    private final XmlTreeParentNode xtWlan;
    private final XmlTreeParentNode xtIEEE8021x;

    /**
     * Leaf text nodes under info for location and contact, shown in the first section.
     */
    private final XmlTreeStringNode xtInfoSysContact;
    private final XmlTreeStringNode xtInfoSysLocation;

    /**
     * Host interface is an enumeration node shown in a combo box. The two nameserver nodes share
     * one element name and differ only by their id attribute.
     */
    private final XmlTreeEnumerationNode xtIpOptionsHostInterface;
    private final XmlTreeStringNode xtIpOptionsHostName;
    private final XmlTreeStringNode xtIpOptionsNameserver1;
    private final XmlTreeStringNode xtIpOptionsNameserver2;

    /**
     * IPv4 state and mode are both boolean nodes, each shown as a check box; the mode box is the
     * one labelled DHCP.
     */
    private final XmlTreeBooleanNode xtIPv4State;
    private final XmlTreeBooleanNode xtIPv4Mode;
    private final XmlTreeStringNode xtIPv4Address;
    private final XmlTreeStringNode xtIPv4Netmask;
    private final XmlTreeStringNode xtIPv4Gateway;

    /**
     * Unlike IPv4, the IPv6 mode is an enumeration shown in a combo box, and the gateway has a
     * separate boolean gateway-mode node with its own check box.
     */
    private final XmlTreeBooleanNode xtIPv6State;
    private final XmlTreeEnumerationNode xtIPv6Mode;
    private final XmlTreeStringNode xtIPv6Address;
    private final XmlTreeStringNode xtIPv6PrefixLength;
    private final XmlTreeBooleanNode xtIPv6GatewayMode;
    private final XmlTreeStringNode xtIPv6Gateway;

    /**
     * LAN link is an enumeration node shown in a combo box, and the LAN ieee8021x flag is a
     * boolean node shown as a check box.
     */
    private final XmlTreeEnumerationNode xtLanLink;
    private final XmlTreeBooleanNode xtLanIEEE8021x;

    private final XmlTreeStringNode xtCellularApn;
    private final XmlTreeStringNode xtCellularGprsUser;
    private final XmlTreeStringNode xtCellularGprsPassword;
    /**
     * Only one of the two SIM PIN nodes gets a widget. createCellularPanel chooses by whether the
     * encrypted node's set attribute exists.
     */
    private final XmlTreeStringNode xtCellularSimPin;
    private final XmlTreeStringNode xtCellularEncryptedSimPin;

    /**
     * Regulatory domain and key management are enumerations shown in combo boxes. SSID, BSSID and
     * PSK are string nodes; the SSID is bound through a converter and the PSK is edited inside
     * PskPanel.
     */
    private final XmlTreeEnumerationNode xtWlanRegDomain;
    private final XmlTreeStringNode xtWlanSsid;
    private final XmlTreeStringNode xtWlanBssid;
    private final XmlTreeEnumerationNode xtWlanKeyManagement;
    private final XmlTreeStringNode xtWlanPreSharedKey;

    private final XmlTreeEnumerationNode xtIEEE8021xEap;
    private final XmlTreeStringNode xtIEEE8021xAnonIdentity;
    /**
     * Parent of the CA certificate's common-name and data nodes; all three go together into
     * CaCertificatePanel.
     */
    private final XmlTreeParentNode xtIEEE8021xCaCert;
    private final XmlTreeStringNode xtIEEE8021xCaCertName;
    private final XmlTreeStringNode xtIEEE8021xCaCertData;
    private final XmlTreeEnumerationNode xtIEEE8021xPhase2;
    private final XmlTreeStringNode xtIEEE8021xIdentity;
    private final XmlTreeStringNode xtIEEE8021xPassword;
    /**
     * Client certificate parent, handed with its common-name and data children to
     * ClientCertificatePanel.
     */
    private final XmlTreeParentNode xtIEEE8021xClientCert;
    private final XmlTreeStringNode xtIEEE8021xClientCertName;
    private final XmlTreeStringNode xtIEEE8021xClientCertData;
    /**
     * Private key parent. Its common-name and data go into PrivateKeyPanel, while its password
     * child is edited in a separate PrivateKeyPasswordPanel at the end of the section.
     */
    private final XmlTreeParentNode xtIEEE8021xPrivateKey;
    private final XmlTreeStringNode xtIEEE8021xPrivateKeyName;
    private final XmlTreeStringNode xtIEEE8021xPrivateKeyData;
    private final XmlTreeStringNode xtIEEE8021xPrivateKeyPw;

    /**
     * Shared by every section: each bound label is passed through add, which returns it for
     * placement in the grid.
     */
    private final LayoutHelper layoutHelper;

    /**
     * Length limit passed with the SSID text field to AsciiCharacterDocumentFilter; IEEE 802.11
     * caps an SSID at 32 octets.
     */
    private static final int SSID_MAXLENGTH = 32;

    /**
     * Nodes are built parent before child, because each child constructor takes its already
     * created parent node. Reordering these assignments would pass a null parent.
     */
    IpPanel(XmlInfo xmlInfo) {
        super(xmlInfo);

        // Every node takes the same xmlInfo. The string is the element name at this level, so
        // short names like "data" can repeat under different parents.
        xtRoot = new XmlTreeRoot(xmlInfo, "sysconfig");
        xtInfo = new XmlTreeParentNode(xtRoot, xmlInfo, "info");
        xtIpOptions = new XmlTreeParentNode(xtRoot, xmlInfo, "ip-options");
        xtIPv4 = new XmlTreeParentNode(xtRoot, xmlInfo, "ipv4");
        xtIPv6 = new XmlTreeParentNode(xtRoot, xmlInfo, "ipv6");
        xtLan = new XmlTreeParentNode(xtRoot, xmlInfo, "lan");
        xtCellular = new XmlTreeParentNode(xtRoot, xmlInfo, "cellular");
        xtWlan = new XmlTreeParentNode(xtRoot, xmlInfo, "wlan");
        xtIEEE8021x = new XmlTreeParentNode(xtRoot, xmlInfo, "ieee8021x");
        
        xtInfoSysContact = new XmlTreeStringNode(xtInfo, xmlInfo, "syscontact");
        xtInfoSysLocation = new XmlTreeStringNode(xtInfo, xmlInfo, "syslocation");
        
        xtIpOptionsHostInterface = new XmlTreeEnumerationNode(xtIpOptions, xmlInfo, "hostinterface");
        xtIpOptionsHostName = new XmlTreeStringNode(xtIpOptions, xmlInfo, "hostname");
        // Both nameserver nodes use the element name nameserver with a predicate on the id
        // attribute, so ids 1 and 2 map to separate elements under ip-options.
        xtIpOptionsNameserver1 = new XmlTreeStringNode(xtIpOptions, xmlInfo, "nameserver[@id='1']");
        xtIpOptionsNameserver2 = new XmlTreeStringNode(xtIpOptions, xmlInfo, "nameserver[@id='2']");
        
        xtIPv4State = new XmlTreeBooleanNode(xtIPv4, xmlInfo, "state");
        xtIPv4Mode = new XmlTreeBooleanNode(xtIPv4, xmlInfo, "mode");
        xtIPv4Address = new XmlTreeStringNode(xtIPv4, xmlInfo, "address");
        xtIPv4Netmask = new XmlTreeStringNode(xtIPv4, xmlInfo, "netmask");
        xtIPv4Gateway = new XmlTreeStringNode(xtIPv4, xmlInfo, "gateway");
        
        xtIPv6State = new XmlTreeBooleanNode(xtIPv6, xmlInfo, "state");
        xtIPv6Mode = new XmlTreeEnumerationNode(xtIPv6, xmlInfo, "mode");
        xtIPv6Address = new XmlTreeStringNode(xtIPv6, xmlInfo, "address");
        xtIPv6PrefixLength = new XmlTreeStringNode(xtIPv6, xmlInfo, "prefix-length");
        xtIPv6GatewayMode = new XmlTreeBooleanNode(xtIPv6, xmlInfo, "gateway-mode");
        xtIPv6Gateway = new XmlTreeStringNode(xtIPv6, xmlInfo, "gateway");
        
        xtLanLink = new XmlTreeEnumerationNode(xtLan, xmlInfo, "link");
        xtLanIEEE8021x = new XmlTreeBooleanNode(xtLan, xmlInfo, "ieee8021x");
        
        xtCellularApn = new XmlTreeStringNode(xtCellular, xmlInfo, "apn");
        xtCellularGprsUser = new XmlTreeStringNode(xtCellular, xmlInfo, "gprs-user");
        xtCellularGprsPassword = new XmlTreeStringNode(xtCellular, xmlInfo, "gprs-password");
        xtCellularSimPin = new XmlTreeStringNode(xtCellular, xmlInfo, "sim-pin");
        xtCellularEncryptedSimPin = new XmlTreeStringNode(xtCellular, xmlInfo, "encrypted-sim-pin");
        
        xtWlanRegDomain = new XmlTreeEnumerationNode(xtWlan, xmlInfo, "reg-domain");
        xtWlanSsid = new XmlTreeStringNode(xtWlan, xmlInfo, "ssid");
        xtWlanBssid = new XmlTreeStringNode(xtWlan, xmlInfo, "bssid");
        xtWlanKeyManagement = new XmlTreeEnumerationNode(xtWlan, xmlInfo, "key-mgmt");
        xtWlanPreSharedKey = new XmlTreeStringNode(xtWlan, xmlInfo, "psk");
        
        xtIEEE8021xEap = new XmlTreeEnumerationNode(xtIEEE8021x, xmlInfo, "eap");
        xtIEEE8021xAnonIdentity = new XmlTreeStringNode(xtIEEE8021x, xmlInfo, "anonymous-identity");
        // The names common-name and data are reused under ca-cert, client-cert and private-key;
        // the parent node passed in keeps the three sets apart.
        xtIEEE8021xCaCert = new XmlTreeParentNode(xtIEEE8021x, xmlInfo, "ca-cert");
        xtIEEE8021xCaCertName = new XmlTreeStringNode(xtIEEE8021xCaCert, xmlInfo, "common-name");
        xtIEEE8021xCaCertData = new XmlTreeStringNode(xtIEEE8021xCaCert, xmlInfo, "data");
        xtIEEE8021xPhase2 = new XmlTreeEnumerationNode(xtIEEE8021x, xmlInfo, "phase2");
        xtIEEE8021xIdentity = new XmlTreeStringNode(xtIEEE8021x, xmlInfo, "identity");
        xtIEEE8021xPassword = new XmlTreeStringNode(xtIEEE8021x, xmlInfo, "password");
        xtIEEE8021xClientCert = new XmlTreeParentNode(xtIEEE8021x, xmlInfo, "client-cert");
        xtIEEE8021xClientCertName = new XmlTreeStringNode(xtIEEE8021xClientCert, xmlInfo, "common-name");
        xtIEEE8021xClientCertData = new XmlTreeStringNode(xtIEEE8021xClientCert, xmlInfo, "data");
        xtIEEE8021xPrivateKey = new XmlTreeParentNode(xtIEEE8021x, xmlInfo, "private-key");
        xtIEEE8021xPrivateKeyName = new XmlTreeStringNode(xtIEEE8021xPrivateKey, xmlInfo, "common-name");
        xtIEEE8021xPrivateKeyData = new XmlTreeStringNode(xtIEEE8021xPrivateKey, xmlInfo, "data");
        xtIEEE8021xPrivateKeyPw = new XmlTreeStringNode(xtIEEE8021xPrivateKey, xmlInfo, "password");

        // Created before the first create*Panel call, since every section feeds its labels into
        // this helper during construction.
        layoutHelper = LayoutHelper.create();

        // Registers the single root as the validation root; every node created above descends from
        // it.
        setValidationRoots(xtRoot);

        // Task panes are created in this order, one per section, with each title looked up in
        // TextManager by key.
        createTaskPane(createSnmpPanel(), TextManager.get("label.locationcontact"), false);
        createTaskPane(createIpOptionsPanel(), TextManager.get("label.ipoptions"), false);
        createTaskPane(createIPv4Panel(), TextManager.get("common.ipv4"), false);
        createTaskPane(createIPv6Panel(), TextManager.get("common.ipv6"), false);
        createTaskPane(createEthernetPanel(), TextManager.get("common.ethernet"), false);
        createTaskPane(createCellularPanel(), TextManager.get("common.cellular"), false);
        createTaskPane(createWlanPanel(), TextManager.get("common.wlan"), false);
        createTaskPane(createIeee8021XPanel(), TextManager.get("common.ieee802_1x"), false);

        // Runs once, after all eight sections have passed their labels to the helper.
        layoutHelper.finish();
    }

    /**
     * Lays out the info section: location above contact, each as a label, a text field and a
     * report row.
     */
    private JPanel createSnmpPanel() {
        // Four columns (label, related gap, field, glue) and six rows: 1 section report, 2
        // location, 3 its report, 4 gap, 5 contact, 6 its report.
        final FormLayout formLayout = new FormLayout("left:p,$rg,left:p,$glue",
                "p,p,p,$rg,p,p");
        final FormBuilder builder = FormBuilder.create().layout(formLayout);
        
        // The section-level report spans all four columns and uses a bottom gap, while the
        // per-field reports below use a top gap.
        builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtInfo)).at(CC.xyw(1, 1, formLayout.getColumnCount()));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtInfoSysLocation,
                TextManager.get("common.location") + ":"))).at(CC.xy(1, 2));
        // The field spans columns 3 to 4 because getColumnCount() - 2 is 2 for this four-column
        // layout, so it stretches with the glue column. The report row under it uses the same
        // span.
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtInfoSysLocation)).at(CC.xyw(3, 2, formLayout.getColumnCount() - 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtInfoSysLocation)).at(CC.xyw(3, 3, formLayout.getColumnCount() - 2));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtInfoSysContact,
                TextManager.get("common.contact") + ":"))).at(CC.xy(1, 5));
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtInfoSysContact)).at(CC.xyw(3, 5, formLayout.getColumnCount() - 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtInfoSysContact)).at(CC.xyw(3, 6, formLayout.getColumnCount() - 2));
        
        return builder.getPanel();
    }

    private JPanel createIpOptionsPanel() {
        // Twelve rows, as field and report pairs separated by related gaps: host name at 2, host
        // interface at 5, nameservers at 8 and 11.
        final FormLayout formLayout = new FormLayout("left:p,$rg,left:p,$glue",
                "p,p,p,$rg,p,p,$rg,p,p,$rg,p,p");
        final FormBuilder builder = FormBuilder.create().layout(formLayout);
        
        builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtIpOptions)).at(CC.xyw(1, 1, formLayout.getColumnCount()));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIpOptionsHostName,
                TextManager.get("common.dhcp_hostname") + ":"))).at(CC.xy(1, 2));
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtIpOptionsHostName)).at(CC.xyw(3, 2, formLayout.getColumnCount() - 2));
        // Here the report rows span from column 1, unlike the info section, where they start under
        // the field in column 3.
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIpOptionsHostName)).at(CC.xyw(1, 3, formLayout.getColumnCount()));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIpOptionsHostInterface,
                TextManager.get("label.hostinterface") + ":"))).at(CC.xy(1, 5));
        // The combo box sits in column 3 only, a left-aligned preferred-size column, so it keeps
        // its preferred width instead of stretching into the glue column like the text fields.
        builder.add(BasicXmlBoundComponentFactory.createComboBox(xtIpOptionsHostInterface)).at(CC.xy(3, 5));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIpOptionsHostInterface)).at(CC.xyw(1, 6, formLayout.getColumnCount()));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIpOptionsNameserver1,
                TextManager.get("common.nameserver1") + ":"))).at(CC.xy(1, 8));
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtIpOptionsNameserver1)).at(CC.xyw(3, 8, formLayout.getColumnCount() - 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIpOptionsNameserver1)).at(CC.xyw(1, 9, formLayout.getColumnCount()));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIpOptionsNameserver2,
                TextManager.get("common.nameserver2") + ":"))).at(CC.xy(1, 11));
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtIpOptionsNameserver2)).at(CC.xyw(3, 11, formLayout.getColumnCount() - 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIpOptionsNameserver2)).at(CC.xyw(1, 12, formLayout.getColumnCount()));
        
        return builder.getPanel();
    }

    private JPanel createIPv4Panel() {
        final FormLayout formLayout = new FormLayout("left:p,$rg,left:p,$glue",
                "p,p,p,$rg,p,p,$rg,p,p,$rg,p,p");
        final FormBuilder builder = FormBuilder.create().layout(formLayout);

        builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtIPv4)).at(CC.xyw(1, 1, formLayout.getColumnCount()));
        // State and mode check boxes share row 2, in columns 1 and 3, and one report row below
        // covers both nodes.
        builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtIPv4State, TextManager.get("label.enabled"))).at(CC.xy(1, 2));
        builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtIPv4Mode, TextManager.get("common.dhcp"))).at(CC.xy(3, 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIPv4State, xtIPv4Mode)).at(CC.xyw(1, 3, formLayout.getColumnCount()));

        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIPv4Address,
                TextManager.get("common.ipv4_addr") + ":"))).at(CC.xy(1, 5));
        // Address, netmask and gateway all use the factory's IPv4 address field and sit in column
        // 3 without spanning.
        builder.add(BasicXmlBoundComponentFactory.createIPv4AddressTextField(xtIPv4Address)).at(CC.xy(3, 5));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIPv4Address)).at(CC.xyw(1, 6, formLayout.getColumnCount()));

        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIPv4Netmask,
                TextManager.get("common.ipv4_netmask") + ":"))).at(CC.xy(1, 8));
        builder.add(BasicXmlBoundComponentFactory.createIPv4AddressTextField(xtIPv4Netmask)).at(CC.xy(3, 8));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIPv4Netmask)).at(CC.xyw(1, 9, formLayout.getColumnCount()));

        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIPv4Gateway,
                TextManager.get("common.ipv4_gateway") + ":"))).at(CC.xy(1, 11));
        builder.add(BasicXmlBoundComponentFactory.createIPv4AddressTextField(xtIPv4Gateway)).at(CC.xy(3, 11));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIPv4Gateway)).at(CC.xyw(1, 12, formLayout.getColumnCount()));

        return builder.getPanel();
    }

    private JPanel createIPv6Panel() {
        // Eight columns: label, gap, address field, gap, slash, gap, a prefix column at least
        // 20dlu wide, and glue. The extra columns let the prefix length sit on the address row.
        final FormLayout formLayout = new FormLayout("left:p,$rg,left:p,$rg,p,$rg,max(p;20dlu),$glue",
                "p,p,p,$rg,p,p,$rg,p,p,p,$rg,p,p,$rg,p,p");
        final FormBuilder builder = FormBuilder.create().layout(formLayout);
        
        // Rows used: 1 section report, 2–3 state, 5–6 mode, 8–9 address with prefix, 12–13 gateway
        // label and gateway-mode check box, 15–16 gateway field. Row 10 holds no component.
        builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtIPv6)).at(CC.xyw(1, 1, formLayout.getColumnCount()));
        builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtIPv6State, TextManager.get("label.enabled"))).at(CC.xy(1, 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIPv6State)).at(CC.xyw(1, 3, formLayout.getColumnCount()));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIPv6Mode,
                TextManager.get("common.mode") + ":"))).at(CC.xy(1, 5));
        builder.add(BasicXmlBoundComponentFactory.createComboBox(xtIPv6Mode)).at(CC.xy(3, 5));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIPv6Mode)).at(CC.xyw(1, 6, formLayout.getColumnCount()));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIPv6Address,
                TextManager.get("common.ipv6_addr") + ":"))).at(CC.xy(1, 8));
        builder.add(BasicXmlBoundComponentFactory.createIPv6AddressTextField(xtIPv6Address)).at(CC.xy(3, 8));
        // The slash label is bound to the prefix-length node through the same factory as the field
        // labels, but it is not passed to layoutHelper.
        builder.add(BasicXmlBoundComponentFactory.createLabel(xtIPv6PrefixLength, "/")).at(CC.xy(5, 8));
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtIPv6PrefixLength)).at(CC.xy(7, 8));
        // One report row carries both the address and prefix-length nodes, since they share row 8.
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIPv6Address, xtIPv6PrefixLength)).at(CC.xyw(1, 9, formLayout.getColumnCount()));
        
        // The gateway-mode check box sits in column 3 of row 12, beside the gateway label in
        // column 1. The gateway address field itself is placed lower, at row 15, under that check
        // box.
        builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtIPv6GatewayMode,
                TextManager.get("label.ipv6gatewayradv"))).at(CC.xy(3, 12));
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIPv6Gateway,
                TextManager.get("common.ipv6_gateway") + ":"))).at(CC.xy(1, 12));
        // The report for gateway mode comes between the check box and the address field; the
        // gateway's own report follows at row 16.
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIPv6GatewayMode)).at(CC.xyw(1, 13, formLayout.getColumnCount()));
        builder.add(BasicXmlBoundComponentFactory.createIPv6AddressTextField(xtIPv6Gateway)).at(CC.xy(3, 15));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIPv6Gateway)).at(CC.xyw(1, 16, formLayout.getColumnCount()));
        
        return builder.getPanel();
    }

    private JPanel createEthernetPanel() {
        // Two field rows: the link combo at row 2 and the LAN 802.1X check box at row 5, each
        // followed by its report. The check box has both a label in column 1 and its own text.
        final FormLayout formLayout = new FormLayout("left:p,$rg,left:p,$glue",
                "p,p,p,$rg,p,p");
        final FormBuilder builder = FormBuilder.create().layout(formLayout);
        
        builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtLan)).at(CC.xyw(1, 1, formLayout.getColumnCount()));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtLanLink,
                TextManager.get("common.eth_link") + ":"))).at(CC.xy(1, 2));
        builder.add(BasicXmlBoundComponentFactory.createComboBox(xtLanLink)).at(CC.xy(3, 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtLanLink)).at(CC.xyw(1, 3, formLayout.getColumnCount()));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtLanIEEE8021x,
                TextManager.get("label.ieee802_1x") + ":"))).at(CC.xy(1, 5));
        builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtLanIEEE8021x,
                TextManager.get("label.enabled"))).at(CC.xy(3, 5));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtLanIEEE8021x)).at(CC.xyw(1, 6, formLayout.getColumnCount()));
        
        return builder.getPanel();
    }

    /**
     * The row template p,4*(p,p,$rg),p expands to 14 rows: 1 report, then field and report pairs
     * at 2–3, 5–6, 8–9 and 11–12, with gaps at 4, 7, 10 and 13. Row 14 holds no component.
     */
    private JPanel createCellularPanel() {
        final FormLayout formLayout = new FormLayout("left:p,$rg,left:p,$glue",
                "p,4*(p,p,$rg),p");
        final FormBuilder builder = FormBuilder.create().layout(formLayout);
        
        builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtCellular)).at(CC.xyw(1, 1, formLayout.getColumnCount()));
        
        // Labels in this and the following sections take the TextManager text as is, with no ":"
        // appended as the earlier sections do.
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtCellularApn,
                TextManager.get("label.apn")))).at(CC.xy(1, 2));
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtCellularApn)).at(CC.xyw(3, 2, formLayout.getColumnCount() - 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtCellularApn)).at(CC.xyw(3, 3, formLayout.getColumnCount() - 2));

        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtCellularGprsUser,
                TextManager.get("label.gprs-user")))).at(CC.xy(1, 5));
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtCellularGprsUser)).at(CC.xyw(3, 5, formLayout.getColumnCount() - 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtCellularGprsUser)).at(CC.xyw(3, 6, formLayout.getColumnCount() - 2));

        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtCellularGprsPassword,
                TextManager.get("label.gprs-password")))).at(CC.xy(1, 8));
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtCellularGprsPassword)).at(CC.xyw(3, 8, formLayout.getColumnCount() - 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtCellularGprsPassword)).at(CC.xyw(3, 9, formLayout.getColumnCount() - 2));

        // Chooses the SIM PIN layout. If the encrypted-sim-pin node reports that its set attribute
        // exists, SimPinPanel takes all of row 11 for that node. Otherwise the plain sim-pin node
        // gets a label, a text field and a report row, like the fields above.
        if (xtCellularEncryptedSimPin.isSetAttributeExists()) {
            builder.add(new SimPinPanel(xtCellularEncryptedSimPin, layoutHelper))
                .at(CC.xyw(1, 11, formLayout.getColumnCount()));
            // In this branch the plain sim-pin node gets no widget and is put into its read-only
            // override; the else branch leaves it unchanged.
            xtCellularSimPin.setReadOnlyOverride();
        } else {
            builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtCellularSimPin,
                    TextManager.get("label.sim-pin")))).at(CC.xy(1, 11));
            builder.add(BasicXmlBoundComponentFactory.createTextField(xtCellularSimPin)).at(CC.xyw(3, 11, formLayout.getColumnCount() - 2));
            builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtCellularSimPin)).at(CC.xyw(3, 12, formLayout.getColumnCount() - 2));
        }

        return builder.getPanel();
    }

    private JPanel createWlanPanel() {
        // Same 14-row grid as the cellular section, but here row 14 is used, by PskPanel.
        final FormLayout formLayout = new FormLayout("left:p,$rg,left:p,$glue",
                "p,4*(p,p,$rg),p");
        final FormBuilder builder = FormBuilder.create().layout(formLayout);
        
        builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtWlan)).at(CC.xyw(1, 1, formLayout.getColumnCount()));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtWlanRegDomain,
                TextManager.get("label.regulatorydomain")))).at(CC.xy(1, 2));
        builder.add(BasicXmlBoundComponentFactory.createComboBox(xtWlanRegDomain)).at(CC.xy(3, 2));
        // Reports in this section start at column 3, under the field, as in the cellular section.
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtWlanRegDomain)).at(CC.xyw(3, 3, formLayout.getColumnCount() - 2));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtWlanSsid,
                TextManager.get("label.ssid")))).at(CC.xy(1, 5));
        // The SSID is not bound directly: a ConverterValueModel with HexUTF8Converter sits between
        // the node and the field. The field shows the converter's target value for the node's
        // value, and edits are converted back before they reach the node.
        final ValueModel xtWlanSsidConvertingModel = new ConverterValueModel(xtWlanSsid, new HexUTF8Converter());
        // Built with the plain JGoodies factory and commitOnFocusLost set to false, so the model
        // follows the text as it changes rather than on focus loss. The field then goes through
        // AsciiCharacterDocumentFilter.apply with SSID_MAXLENGTH, and the returned field is what
        // gets added.
        final JTextField ssidTextField = AsciiCharacterDocumentFilter.apply(
                BasicComponentFactory.createTextField(xtWlanSsidConvertingModel, false),
                SSID_MAXLENGTH);
        builder.add(ssidTextField).at(CC.xyw(3, 5, formLayout.getColumnCount() - 2));
        // The report row still refers to the SSID node itself, not the converting model.
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtWlanSsid)).at(CC.xyw(3, 6, formLayout.getColumnCount() - 2));

        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtWlanBssid,
                TextManager.get("label.bssid")))).at(CC.xy(1, 8));
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtWlanBssid)).at(CC.xyw(3, 8, formLayout.getColumnCount() - 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtWlanBssid)).at(CC.xyw(3, 9, formLayout.getColumnCount() - 2));

        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtWlanKeyManagement,
                TextManager.get("label.keymanagement")))).at(CC.xy(1, 11));
        builder.add(BasicXmlBoundComponentFactory.createComboBox(xtWlanKeyManagement)).at(CC.xy(3, 11));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtWlanKeyManagement)).at(CC.xyw(3, 12, formLayout.getColumnCount() - 2));

        // PskPanel gets the pre-shared key node and the shared layoutHelper, and spans all columns
        // of row 14.
        builder.add(new PskPanel(xtWlanPreSharedKey, layoutHelper))
            .at(CC.xyw(1, 14, formLayout.getColumnCount()));
        
        return builder.getPanel();
    }

    /**
     * The row template expands to 22 rows. Field and report pairs sit at 2–3, 5–6, 10–11 and
     * 13–14, and the sub-panels at rows 8, 16, 18, 20 and 22. Related gaps fall at 4, 7, 9, 12,
     * 15, 17, 19 and 21.
     */
    private JPanel createIeee8021XPanel() {
        final FormLayout formLayout = new FormLayout("left:p,$rg,left:p,$glue",
                "p,2*(p,p,$rg),p,$rg,2*(p,p,$rg),3*(p,$rg),p");
        final FormBuilder builder = FormBuilder.create().layout(formLayout);
        
        builder.add(ReportPanel.create(ReportPanel.Gap.BOTTOM, xtIEEE8021x)).at(CC.xyw(1, 1, formLayout.getColumnCount()));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIEEE8021xEap,
                TextManager.get("label.authentication")))).at(CC.xy(1, 2));
        builder.add(BasicXmlBoundComponentFactory.createComboBox(xtIEEE8021xEap)).at(CC.xy(3, 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIEEE8021xEap)).at(CC.xyw(3, 3, formLayout.getColumnCount() - 2));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIEEE8021xAnonIdentity,
                TextManager.get("label.anonymousidentity")))).at(CC.xy(1, 5));
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtIEEE8021xAnonIdentity)).at(CC.xyw(3, 5, formLayout.getColumnCount() - 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIEEE8021xAnonIdentity)).at(CC.xyw(3, 6, formLayout.getColumnCount() - 2));
        
        // The CA, client certificate and private key panels each get their parent node, its
        // common-name and data children, layoutHelper and the same IEEE8201_X file group for
        // MyFileChooser.
        builder.add(new CaCertificatePanel(xtIEEE8021xCaCert, xtIEEE8021xCaCertName, xtIEEE8021xCaCertData, layoutHelper,
                MyFileChooser.FileGroup.IEEE8201_X)).at(CC.xyw(1, 8, formLayout.getColumnCount()));
        
        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIEEE8021xPhase2,
                TextManager.get("label.innerauthentication")))).at(CC.xy(1, 10));
        // Unlike the other combo boxes, the inner-authentication combo spans columns 3 to 4, so it
        // stretches with the glue column.
        builder.add(BasicXmlBoundComponentFactory.createComboBox(xtIEEE8021xPhase2)).at(CC.xyw(3, 10, formLayout.getColumnCount() - 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIEEE8021xPhase2)).at(CC.xyw(3, 11, formLayout.getColumnCount() - 2));

        builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtIEEE8021xIdentity,
                TextManager.get("label.username")))).at(CC.xy(1, 13));
        builder.add(BasicXmlBoundComponentFactory.createTextField(xtIEEE8021xIdentity)).at(CC.xyw(3, 13, formLayout.getColumnCount() - 2));
        builder.add(ReportPanel.create(ReportPanel.Gap.TOP, xtIEEE8021xIdentity)).at(CC.xyw(3, 14, formLayout.getColumnCount() - 2));

        // The identity password panel here and the private key password panel at row 22 take only
        // their node and layoutHelper, and each spans the full width.
        builder.add(new IdentityPasswordPanel(xtIEEE8021xPassword, layoutHelper))
            .at(CC.xyw(1, 16, formLayout.getColumnCount()));
        
        builder.add(new ClientCertificatePanel(xtIEEE8021xClientCert, xtIEEE8021xClientCertName, xtIEEE8021xClientCertData,
                layoutHelper, MyFileChooser.FileGroup.IEEE8201_X)).at(CC.xyw(1, 18, formLayout.getColumnCount()));
        
        builder.add(new PrivateKeyPanel(xtIEEE8021xPrivateKey, xtIEEE8021xPrivateKeyName, xtIEEE8021xPrivateKeyData,
                layoutHelper, MyFileChooser.FileGroup.IEEE8201_X)).at(CC.xyw(1, 20, formLayout.getColumnCount()));

        builder.add(new PrivateKeyPasswordPanel(xtIEEE8021xPrivateKeyPw, layoutHelper))
            .at(CC.xyw(1, 22, formLayout.getColumnCount()));
        
        return builder.getPanel();
    }
}
