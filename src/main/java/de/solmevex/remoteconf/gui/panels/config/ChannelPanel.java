/*
 * Builds the Swing form for one numbered channel of a device configuration and binds its input
 * controls to nodes of an XML tree rooted at the tclconfig element. The constructor first creates
 * the whole node tree for the channel: mode, TCP, HTTPS client, security, serial, BSCS and TTY
 * branches. It then builds one task pane per branch through the create methods, which read those
 * final node fields, so every node must exist before any pane is built. A value listener on the
 * mode node calls setupChannelConfigurationFor, which shows only the panes belonging to the
 * selected mode and expands security only for tcp; the constructor also calls it once at the end
 * for the initial mode. The security pane adds a button that derives the tcl-key value from a
 * passphrase typed by the user.
 */
package de.solmevex.remoteconf.gui.panels.config;

import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.forms.builder.FormBuilder;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.factories.Forms;
import com.jgoodies.forms.factories.Paddings;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.MyFileChooser;
import de.solmevex.remoteconf.gui.panels.config.ReportPanel.Gap;
import de.solmevex.remoteconf.gui.panels.config.ieee8021x.HttpsCaCertificatePanel;
import de.solmevex.remoteconf.gui.panels.config.ieee8021x.IdentityPasswordPanel;
import de.solmevex.remoteconf.gui.taskpanes.MyTaskPane;
import de.solmevex.remoteconf.tools.IntusKeyGenerator;
import de.solmevex.remoteconf.tools.LayoutHelper;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.binding.BasicXmlBoundComponentFactory;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeIntegerNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;
import de.solmevex.remoteconf.xmldeviceconfig.rules.EnumerationElement;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Channel configuration panel.
 */
class ChannelPanel extends AbstractConfigurationPanel {
	/**
	 * Channel id that gets an expanded security pane at creation; every other id passes
	 * collapsed=true to createTaskPane. The check uses equals, so it is case-sensitive and "a"
	 * counts as another channel.
	 */
	public static final String CHANNEL_A = "A";

	/**
	 * Mode values are compared with getXmlValue() of the selected mode element in
	 * setupChannelConfigurationFor, so they must match the XML enumeration values exactly; an
	 * unmatched value hides every mode-specific pane.
	 */
	private final static String MODE_TCP = "tcp";
	private final static String MODE_HTTPS_CLIENT = "https-client";
	private final static String MODE_BSCS = "bscs";
	private final static String MODE_TTY = "tty";

	/**
	 * Root of the bound tree, located by the element name tclconfig; the constructor hands it to
	 * setValidationRoots both before the nodes exist and again after all panes are built.
	 */
	private final XmlTreeRoot xtRoot;
	/**
	 * Parent for this channel only; every other node field hangs below it, directly or through one
	 * of the mode, security or serial branches.
	 */
	private final XmlTreeParentNode xtChannel;
	/**
	 * Selected channel mode; value changes on this node drive pane visibility through the listener
	 * registered in the constructor.
	 */
	private final XmlTreeEnumerationNode xtChannelMode;
	
	// channel mode: TCP
	private final XmlTreeParentNode xtChannelTcp;
	/**
	 * TCP nodes are shown only in tcp mode; the port is a string node edited in a plain text
	 * field, not an integer node with a spinner.
	 */
	private final XmlTreeEnumerationNode xtChannelTcpMode;
	private final XmlTreeStringNode xtChannelTcpAddress;
	private final XmlTreeStringNode xtChannelTcpPort;

	// channel mode: HTTPS-Client
	private final XmlTreeParentNode xtChannelHttpsClient;
	/**
	 * The password, ca-cert, common-name and data nodes get no direct controls in this class;
	 * createHttpsPanel hands them to IdentityPasswordPanel and HttpsCaCertificatePanel.
	 */
	private final XmlTreeStringNode xtChannelHttpsClientHostname;
	private final XmlTreeStringNode xtChannelHttpsClientPort;
	private final XmlTreeStringNode xtChannelHttpsClientDirectory;
	private final XmlTreeStringNode xtChannelHttpsClientUsername;
	private final XmlTreeStringNode xtChannelHttpsClientPassword;
	private final XmlTreeStringNode xtChannelHttpsClientCaCertData;
	private final XmlTreeParentNode xtChannelHttpsClientCaCert;
	private final XmlTreeStringNode xtChannelHttpsClientCaCertName;
	private final XmlTreeBooleanNode xtChannelHttpsClientUSClHeader;
	private final XmlTreeBooleanNode xtChannelHttpsClientCaCertUpdate;
	
	// channel security
	private final XmlTreeParentNode xtChannelSecurity;
	/**
	 * Security nodes belong to the channel rather than to a mode, so they stay reachable in every
	 * mode; tcl-key has no text field here and is written only by the generate button's listener.
	 */
	private final XmlTreeEnumerationNode xtChannelSecurityEncryption;
	private final XmlTreeStringNode xtChannelSecurityPwdUser;
	private final XmlTreeStringNode xtChannelSecurityPwdAdmin;
	private final XmlTreeStringNode xtChannelSecurityTclKey;
	private final XmlTreeParentNode xtChannelSecurityLogin;
	private final XmlTreeEnumerationNode xtChannelSecurityLoginMode;
	private final XmlTreeStringNode xtChannelSecurityLoginRecordChar;
	private final XmlTreeStringNode xtChannelSecurityLoginRoutingData;

	// serial settings, used by channel modes BSCS and TTY
	private final XmlTreeParentNode xtChannelSerial;
	/**
	 * Serial settings are shared by bscs and tty, which is why their pane is visible when either
	 * of those modes is selected; baudrate-special is a separate boolean shown beside the baudrate
	 * combo.
	 */
	private final XmlTreeIntegerNode xtChannelSerialRxBufferSize;
	private final XmlTreeIntegerNode xtChannelSerialTxBufferSize;
	private final XmlTreeEnumerationNode xtChannelSerialBaudrate;
	private final XmlTreeBooleanNode xtChannelSerialBaudrateSpezial;
	private final XmlTreeEnumerationNode xtChannelSerialBits;
	private final XmlTreeEnumerationNode xtChannelSerialParity;
	private final XmlTreeEnumerationNode xtChannelSerialStopBits;

	// channel mode: BSCS
	private final XmlTreeParentNode xtChannelBscs;
	/**
	 * Group and device ids are enumerations shown as combo boxes, pads and the four timeouts are
	 * integer nodes shown as spinners, and eop is free text.
	 */
	private final XmlTreeEnumerationNode xtChannelBscsGroupId;
	private final XmlTreeEnumerationNode xtChannelBscsDeviceId;
	private final XmlTreeIntegerNode xtChannelBscsPads;
	private final XmlTreeIntegerNode xtChannelBscsPollTimeout;
	private final XmlTreeIntegerNode xtChannelBscsRecordTimeout;
	private final XmlTreeIntegerNode xtChannelBscsSleepTimeout;
	private final XmlTreeIntegerNode xtChannelBscsAckTimeout;
	private final XmlTreeStringNode xtChannelBscsEop;

	// channel mode: TTY
	private final XmlTreeParentNode xtChannelTty;
	/**
	 * TTY settings split into transmit and receive branches, each with its own processing
	 * sub-branch; the two eol-char nodes in each branch differ only by the id predicate in their
	 * path, '1' or '2'.
	 */
	private final XmlTreeParentNode xtChannelTtyTransmit;
	private final XmlTreeBooleanNode xtChannelTtyTransmitXonXoff;
	private final XmlTreeEnumerationNode xtChannelTtyTransmitHandshake;
	private final XmlTreeParentNode xtChannelTtyTransmitOutProc;
	private final XmlTreeBooleanNode xtChannelTtyTransmitOutProcState;
	private final XmlTreeBooleanNode xtChannelTtyTransmitOutProcCrEol;
	private final XmlTreeStringNode xtChannelTtyTransmitOutProcEolChar1;
	private final XmlTreeStringNode xtChannelTtyTransmitOutProcEolChar2;
	private final XmlTreeParentNode xtChannelTtyReceive;
	private final XmlTreeBooleanNode xtChannelTtyReceiveXonXoff;
	private final XmlTreeParentNode xtChannelTtyReceiveInProc;
	private final XmlTreeBooleanNode xtChannelTtyReceiveInProcState;
	private final XmlTreeBooleanNode xtChannelTtyReceiveInProcEolCr;
	private final XmlTreeStringNode xtChannelTtyReceiveInProcEolChar1;
	private final XmlTreeStringNode xtChannelTtyReceiveInProcEolChar2;
	private final XmlTreeStringNode xtChannelTtyReceiveInProcEraseChar;
	private final XmlTreeBooleanNode xtChannelTtyReceiveInProcIgnoreEol;
	private final XmlTreeBooleanNode xtChannelTtyReceiveInProcIgnoreCharState;
	private final XmlTreeStringNode xtChannelTtyReceiveInProcIgnoreChar;
	private final XmlTreeStringNode xtChannelTtyReceiveWaitChars;
	private final XmlTreeIntegerNode xtChannelTtyReceiveWaitTimeout;

	/**
	 * Panes kept so setupChannelConfigurationFor can toggle their visibility; the mode-selection
	 * pane is not stored because it is never hidden.
	 */
	private final Component channelSerialPanel;
	private final Component channelTcpPanel;
	private final Component channelHttpsPanel;
	private final Component channelBscPanel;
	private final Component channelTtyPanel;

	/**
	 * Held as MyTaskPane rather than Component because mode changes collapse or expand this pane
	 * instead of hiding it.
	 */
	private final MyTaskPane channelSecurityPanel;

	/**
	 * Shared by createSerialPanel, createBscsPanel and createTtyPanel, which route some label
	 * components through add; the constructor calls finish only after all three have run, so any
	 * new use of this helper has to happen before that call.
	 */
	private final LayoutHelper layoutHelper = LayoutHelper.create();

	/**
	 * Builds the tree, then the panes, then wires the mode listener and applies the current mode.
	 * The create methods dereference the final node fields, so calling them before the node
	 * assignments would hand null nodes to the component factory.
	 */
	public ChannelPanel(XmlInfo xmlInfo, String id) {
		super(xmlInfo);
		// The channel node below is selected by a path predicate built from id, so id "A"
		// addresses channel[@id='A'] and each panel instance edits exactly one channel element.
		xtRoot = new XmlTreeRoot(xmlInfo, "tclconfig");
		setValidationRoots(xtRoot);

		// create components
		boolean collapseSecurity = !id.equals(CHANNEL_A);

		// channel id
		xtChannel = new XmlTreeParentNode(xtRoot, xmlInfo, "channel[@id='" + id + "']");
		xtChannelMode = new XmlTreeEnumerationNode(xtChannel, xmlInfo, "mode");
		
		// xt nodes TCP
		xtChannelTcp = new XmlTreeParentNode(xtChannel, xmlInfo, "tcp");
		xtChannelTcpMode = new XmlTreeEnumerationNode(xtChannelTcp, xmlInfo, "mode");
		xtChannelTcpAddress = new XmlTreeStringNode(xtChannelTcp, xmlInfo, "address");
		xtChannelTcpPort = new XmlTreeStringNode(xtChannelTcp, xmlInfo, "port");
		// The security parent is created among the TCP nodes but is a child of the channel node,
		// not of the tcp node, and it must exist before its own children are created further down.
		xtChannelSecurity = new XmlTreeParentNode(xtChannel, xmlInfo, "security");
		
		// xt nodes HTTPS-Client
		xtChannelHttpsClient = new XmlTreeParentNode(xtChannel, xmlInfo, "https-client");
		xtChannelHttpsClientHostname = new XmlTreeStringNode(xtChannelHttpsClient, xmlInfo, "hostname");
		xtChannelHttpsClientPort = new XmlTreeStringNode(xtChannelHttpsClient, xmlInfo, "port");
		xtChannelHttpsClientDirectory = new XmlTreeStringNode(xtChannelHttpsClient, xmlInfo, "directory");
		xtChannelHttpsClientUsername = new XmlTreeStringNode(xtChannelHttpsClient, xmlInfo, "username");
		// The ca-cert parent is created before common-name and data, which take it as their parent
		// node.
		xtChannelHttpsClientCaCert = new XmlTreeParentNode(xtChannelHttpsClient, xmlInfo, "ca-cert");
		xtChannelHttpsClientCaCertName = new XmlTreeStringNode(xtChannelHttpsClientCaCert, xmlInfo, "common-name");
		xtChannelHttpsClientCaCertData = new XmlTreeStringNode(xtChannelHttpsClientCaCert, xmlInfo, "data");
		xtChannelHttpsClientPassword = new XmlTreeStringNode(xtChannelHttpsClient, xmlInfo, "password");
		xtChannelHttpsClientUSClHeader = new XmlTreeBooleanNode(xtChannelHttpsClient, xmlInfo, "us-cl-header");
		xtChannelHttpsClientCaCertUpdate = new XmlTreeBooleanNode(xtChannelHttpsClient, xmlInfo, "ca-cert-update");
		
		// These children all take the security parent created above, so reordering them ahead of
		// it would pass an unassigned field.
		xtChannelSecurityEncryption = new XmlTreeEnumerationNode(xtChannelSecurity, xmlInfo, "encryption");
		xtChannelSecurityPwdUser = new XmlTreeStringNode(xtChannelSecurity, xmlInfo, "pwd-user");
		xtChannelSecurityPwdAdmin = new XmlTreeStringNode(xtChannelSecurity, xmlInfo, "pwd-admin");
		xtChannelSecurityTclKey = new XmlTreeStringNode(xtChannelSecurity, xmlInfo, "tcl-key");
		xtChannelSecurityLogin = new XmlTreeParentNode(xtChannelSecurity, xmlInfo, "login");
		xtChannelSecurityLoginMode = new XmlTreeEnumerationNode(xtChannelSecurityLogin, xmlInfo, "mode");
		xtChannelSecurityLoginRecordChar = new XmlTreeStringNode(xtChannelSecurityLogin, xmlInfo, "record-char");
		xtChannelSecurityLoginRoutingData = new XmlTreeStringNode(xtChannelSecurityLogin, xmlInfo, "routing-data");
		
		// xt nodes: serial / BSCS
		xtChannelSerial = new XmlTreeParentNode(xtChannel, xmlInfo, "serial");
		// Integer nodes become spinners and enumeration nodes become combo boxes in
		// createSerialPanel.
		xtChannelSerialRxBufferSize = new XmlTreeIntegerNode(xtChannelSerial, xmlInfo, "rx-buffer-size");
		xtChannelSerialTxBufferSize = new XmlTreeIntegerNode(xtChannelSerial, xmlInfo, "tx-buffer-size");
		xtChannelSerialBaudrate = new XmlTreeEnumerationNode(xtChannelSerial, xmlInfo, "baudrate");
		xtChannelSerialBaudrateSpezial = new XmlTreeBooleanNode(xtChannelSerial, xmlInfo, "baudrate-special");
		xtChannelSerialBits = new XmlTreeEnumerationNode(xtChannelSerial, xmlInfo, "bits");
		xtChannelSerialParity = new XmlTreeEnumerationNode(xtChannelSerial, xmlInfo, "parity");
		xtChannelSerialStopBits = new XmlTreeEnumerationNode(xtChannelSerial, xmlInfo, "stop-bits");

		xtChannelBscs = new XmlTreeParentNode(xtChannel, xmlInfo, "bscs");
		xtChannelBscsGroupId = new XmlTreeEnumerationNode(xtChannelBscs, xmlInfo, "group-id");
		xtChannelBscsDeviceId = new XmlTreeEnumerationNode(xtChannelBscs, xmlInfo, "device-id");
		xtChannelBscsPads = new XmlTreeIntegerNode(xtChannelBscs, xmlInfo, "pads");
		xtChannelBscsPollTimeout = new XmlTreeIntegerNode(xtChannelBscs, xmlInfo, "poll-timeout");
		xtChannelBscsRecordTimeout = new XmlTreeIntegerNode(xtChannelBscs, xmlInfo, "record-timeout");
		xtChannelBscsSleepTimeout = new XmlTreeIntegerNode(xtChannelBscs, xmlInfo, "sleep-timeout");
		xtChannelBscsAckTimeout = new XmlTreeIntegerNode(xtChannelBscs, xmlInfo, "ack-timeout");
		xtChannelBscsEop = new XmlTreeStringNode(xtChannelBscs, xmlInfo, "eop");

		// xt nodes: TTY
		xtChannelTty = new XmlTreeParentNode(xtChannel, xmlInfo, "tty");
		
		// ... transmit
		xtChannelTtyTransmit = new XmlTreeParentNode(xtChannelTty, xmlInfo, "transmit");
		xtChannelTtyTransmitXonXoff = new XmlTreeBooleanNode(xtChannelTtyTransmit, xmlInfo, "xonxoff");
		xtChannelTtyTransmitHandshake = new XmlTreeEnumerationNode(xtChannelTtyTransmit, xmlInfo, "handshake");

		// ... ... output processing
		xtChannelTtyTransmitOutProc = new XmlTreeParentNode(xtChannelTtyTransmit, xmlInfo, "output-processing");
		xtChannelTtyTransmitOutProcState = new XmlTreeBooleanNode(xtChannelTtyTransmitOutProc, xmlInfo, "state");
		xtChannelTtyTransmitOutProcCrEol = new XmlTreeBooleanNode(xtChannelTtyTransmitOutProc, xmlInfo, "cr-eol");
		// Both eol-char nodes share the element name; the id predicate keeps them apart, and the
		// receive branch repeats the same pattern with its own parent.
		xtChannelTtyTransmitOutProcEolChar1 = new XmlTreeStringNode(xtChannelTtyTransmitOutProc, xmlInfo, "eol-char[@id='1']");
		xtChannelTtyTransmitOutProcEolChar2 = new XmlTreeStringNode(xtChannelTtyTransmitOutProc, xmlInfo, "eol-char[@id='2']");

		// ... receive
		xtChannelTtyReceive = new XmlTreeParentNode(xtChannelTty, xmlInfo, "receive");
		// Wait-chars and wait-timeout sit directly under receive, not under input-processing, and
		// are later placed in their own nested form.
		xtChannelTtyReceiveXonXoff = new XmlTreeBooleanNode(xtChannelTtyReceive, xmlInfo, "xonxoff");
		xtChannelTtyReceiveWaitChars = new XmlTreeStringNode(xtChannelTtyReceive, xmlInfo, "wait-chars");
		xtChannelTtyReceiveWaitTimeout = new XmlTreeIntegerNode(xtChannelTtyReceive, xmlInfo, "wait-timeout");

		// ... ... input processing
		xtChannelTtyReceiveInProc = new XmlTreeParentNode(xtChannelTtyReceive, xmlInfo, "input-processing");
		// Children of input-processing; the state flag and the character fields are laid out
		// together in rows 23 and 26 of the TTY pane.
		xtChannelTtyReceiveInProcState = new XmlTreeBooleanNode(xtChannelTtyReceiveInProc, xmlInfo, "state");
		xtChannelTtyReceiveInProcEolCr = new XmlTreeBooleanNode(xtChannelTtyReceiveInProc, xmlInfo, "eol-cr");
		xtChannelTtyReceiveInProcEolChar1 = new XmlTreeStringNode(xtChannelTtyReceiveInProc, xmlInfo, "eol-char[@id='1']");
		xtChannelTtyReceiveInProcEolChar2 = new XmlTreeStringNode(xtChannelTtyReceiveInProc, xmlInfo, "eol-char[@id='2']");
		xtChannelTtyReceiveInProcEraseChar = new XmlTreeStringNode(xtChannelTtyReceiveInProc, xmlInfo, "erase-char");
		xtChannelTtyReceiveInProcIgnoreEol = new XmlTreeBooleanNode(xtChannelTtyReceiveInProc, xmlInfo, "ignore-eol");
		xtChannelTtyReceiveInProcIgnoreCharState = new XmlTreeBooleanNode(xtChannelTtyReceiveInProc, xmlInfo, "ignore-char-state");
		xtChannelTtyReceiveInProcIgnoreChar = new XmlTreeStringNode(xtChannelTtyReceiveInProc, xmlInfo, "ignore-char");

		// build/create panes
		createTaskPane(createChannelModePanel(), TextManager.get("label.channelmode"), false);
		// Each create call reads node fields, so these calls come after every node assignment; the
		// returned panes are kept only where the mode switch later needs them.
		channelSerialPanel = createTaskPane(createSerialPanel(), TextManager.get("label.channel.serial"), false);
		channelTcpPanel = createTaskPane(createTcpPanel(), TextManager.get("label.channel.tcp"), false);
		channelHttpsPanel= createTaskPane(createHttpsPanel(), TextManager.get("label.channel.https-client"), false);
		channelBscPanel = createTaskPane(createBscsPanel(), TextManager.get("label.channel.bscs"), false);
		channelTtyPanel = createTaskPane(createTtyPanel(), TextManager.get("label.channel.tty"), false);
		// The returned pane is kept as MyTaskPane so the mode switch can change its collapsed
		// state later.
		channelSecurityPanel = createTaskPane(createSecurityPanel(), TextManager.get("label.securitysettings"), collapseSecurity);

		// Fires whenever the mode node's value changes; the new value is cast to
		// EnumerationElement, and null passes straight through to the null case of
		// setupChannelConfigurationFor.
		xtChannelMode.addValueChangeListener(new PropertyChangeListener() {
			@Override
			public void propertyChange(PropertyChangeEvent evt) {
				setupChannelConfigurationFor((EnumerationElement)evt.getNewValue());
			}
		});

		// show initial panels
		setupChannelConfigurationFor(xtChannelMode.getValue());

		// finish and add root
		setValidationRoots(xtRoot);
		// Called after the serial, BSCS and TTY panes have routed their labels through the shared
		// helper.
		layoutHelper.finish();
	}

	/**
	 * Shows the panes for the given mode and hides the rest. Example: tty shows the TTY and serial
	 * panes, hides TCP, HTTPS and BSCS, and collapses security; tcp shows only TCP and expands
	 * security. A null mode hides every mode pane and collapses security.
	 */
	private void setupChannelConfigurationFor(EnumerationElement channelMode) {
		// get mode id as string
		String mode = (channelMode != null ? channelMode.getXmlValue() : null);

		// hide/show panes
		channelTcpPanel.setVisible(MODE_TCP.equals(mode));
		// Each equals is called on the constant, so a null mode yields false instead of throwing.
		channelHttpsPanel.setVisible(MODE_HTTPS_CLIENT.equals(mode));
		channelBscPanel.setVisible(MODE_BSCS.equals(mode));
		channelTtyPanel.setVisible(MODE_TTY.equals(mode));
		// Serial settings are needed by both bscs and tty, so this pane is visible if either
		// matches.
		channelSerialPanel.setVisible(MODE_BSCS.equals(mode) || MODE_TTY.equals(mode));
		// Security is expanded only for tcp, so https-client, bscs, tty and null all collapse it.
		channelSecurityPanel.setCollapsed(!MODE_TCP.equals(mode));
	}

	/**
	 * Two-column grid: a report for the channel node above the mode radio buttons and a report for
	 * the mode node below them.
	 */
	private JComponent createChannelModePanel() {
		FormLayout layout = new FormLayout(
				"p,$glue",			// columns
				"p,p,p");	// rows

		FormBuilder builder = FormBuilder.create().layout(layout);
		// With two columns, xyw spanning getColumnCount lets the report cover both the radio
		// column and the glue column.
		builder.add(ReportPanel.create(Gap.BOTTOM, xtChannel)).at(CC.xyw(1, 1, layout.getColumnCount()));
		builder.add(BasicXmlBoundComponentFactory.createRadioButtonsHorizontal(xtChannelMode)).at(CC.xy(1, 2));
		builder.add(ReportPanel.create(Gap.TOP, xtChannelMode)).at(CC.xyw(1, 3, layout.getColumnCount()));

		return builder.getPanel();
	}

	/**
	 * Nine columns: label and combo at 1 and 3, a glue column at 5, then port label and a 30dlu
	 * port field at 6 and 8. Rows: report, mode/port, report, gap, address, report, glue.
	 */
	private JComponent createTcpPanel() {
		FormLayout layout = new FormLayout(
				"p,$lcg,p,$lcg,$glue,p,$lcg,30dlu,$glue",	// columns
				"p,p,p,$rg,p,p,$glue");		// rows

		FormBuilder builder;

		builder = FormBuilder.create().layout(layout);

		// Report for the tcp parent node sits above all fields in row 1.
		builder.add(ReportPanel.create(Gap.BOTTOM, xtChannelTcp)).at(CC.xyw(1, 1, layout.getColumnCount()));

		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelTcpMode, TextManager.get("label.connestablishment"))).at( CC.xy(1, 2) );
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtChannelTcpMode)).at( CC.xy(3, 2) );
		// The glue column 5 between the combo and this label absorbs extra width, so the port
		// label and its fixed 30dlu field are pushed right.
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelTcpPort, TextManager.get("common.port") + ":")).at( CC.xy(6, 2) );
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelTcpPort)).at( CC.xy(8, 2) );
		
		// One report row covers both the mode and the port nodes.
		builder.add(ReportPanel.create(Gap.TOP, xtChannelTcpMode, xtChannelTcpPort)).at(CC.xyw(1, 3, layout.getColumnCount()));

		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelTcpAddress, TextManager.get("common.ipvx_addr") + ":")).at(CC.xy(1, 5));
		// xyw(3, 5, 6) spans columns 3 through 8, from the combo column to the end of the port
		// field, leaving only the trailing glue.
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelTcpAddress)).at(CC.xyw(3, 5, 6));
		builder.add(ReportPanel.create(Gap.TOP, xtChannelTcpAddress)).at( CC.xyw(1, 6, layout.getColumnCount()) );

		return builder.getPanel();
	}

	/**
	 * Uses its own local LayoutHelper rather than the shared field, and passes it into both
	 * sub-panels so their labels join the same set before finish is called at the end of this
	 * method.
	 */
	private JComponent createHttpsPanel() {		
		
		
		// Local to this pane; finish is called at the bottom once the two sub-panels have added
		// their labels.
		LayoutHelper helper = LayoutHelper.create();
	
		// Four columns: labels, gap, a 30dlu column and glue. The 23 rows give each field a row, a
		// report row and a gap, ending in a glue row.
		FormLayout layout = new FormLayout(
				"left:p,$rg,30dlu,$glue",	// columns
				"p,p,p,$rg,p,p,$rg,p,p,$rg,p,p,$rg,p,$rg,p,$rg,p,p,$rg,p,p,$glue");		// rows

		FormBuilder builder;

		builder = FormBuilder.create().layout(layout);
		// With cc = 4, spans of cc - 2 = 2 cover columns 3 and 4, so hostname, directory and
		// username fields fill the width while the port field stays in the 30dlu column 3.
		int cc = layout.getColumnCount();

		builder.add(ReportPanel.create(Gap.BOTTOM, xtChannelHttpsClient)).at(CC.xyw(1, 1, layout.getColumnCount()));

		// 1st column
		builder.add(helper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelHttpsClientHostname, TextManager.get("common.hostname")+":")))
			.at( CC.xy(1,  2) );
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelHttpsClientHostname)).at( CC.xyw(3,  2, cc - 2) );
		// Reports start in column 3 so they sit beneath the field rather than beneath the label.
		builder.add(ReportPanel.create(Gap.TOP, xtChannelHttpsClientHostname)).at( CC.xyw(3, 3, cc - 2) );
		builder.add(helper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelHttpsClientPort, TextManager.get("common.port")+":"))).at( CC.xy(1,  5) );
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelHttpsClientPort)).at( CC.xy(3,  5) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelHttpsClientPort)).at( CC.xyw(3, 6, cc - 2) );
		builder.add(helper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelHttpsClientDirectory, TextManager.get("label.directory")))).at( CC.xy(1,  8) );
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelHttpsClientDirectory)).at( CC.xyw(3,  8, cc - 2) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelHttpsClientDirectory)).at( CC.xyw(3, 9, cc - 2) );
		builder.add(helper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelHttpsClientUsername, TextManager.get("label.username")))).at( CC.xy(1,  11) );
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelHttpsClientUsername)).at( CC.xyw(3, 11, cc - 2) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelHttpsClientUsername)).at( CC.xyw(3, 12, cc - 2) );
		// Spans all four columns because the sub-panel places its own label and field; it receives
		// the helper so that label joins the same set.
		builder.add( new IdentityPasswordPanel(xtChannelHttpsClientPassword, helper)).at(CC.xyw(1, 14, cc));
		// Receives the ca-cert parent and its two children together with the HTTPS file-chooser
		// group, plus the shared helper for its labels.
		builder.add( new HttpsCaCertificatePanel(xtChannelHttpsClientCaCert, xtChannelHttpsClientCaCertName, xtChannelHttpsClientCaCertData, helper, MyFileChooser.FileGroup.HTTPS)).at(CC.xyw(1, 16, cc));
		// A label with empty text bound to the update node fills the label column and is
		// registered with the helper; the checkbox beside it carries the visible text.
		builder.add(helper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelHttpsClientCaCertUpdate, ""))).at( CC.xy(1,  18) );
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtChannelHttpsClientCaCertUpdate, TextManager.get("label.online-update"))).at( CC.xyw(3, 18, cc - 2) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelHttpsClientCaCertUpdate)).at( CC.xyw(3, 19, cc - 2) );
		builder.add(helper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelHttpsClientUSClHeader, TextManager.get("label.upstream")))).at( CC.xy(1,  21) );
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtChannelHttpsClientUSClHeader, TextManager.get("label.cl-header"))).at( CC.xyw(3, 21, cc - 2) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelHttpsClientUSClHeader)).at( CC.xyw(3, 22, cc - 2) );
		// Runs after every label of this pane, including those added inside the two sub-panels.
		helper.finish();

		return builder.getPanel();
	}

	/**
	 * The row spec "p,3*(p,p,$rg),p,p" expands to 12 rows: the branch report in row 1, three
	 * field/report pairs at 2-3, 5-6 and 8-9 each followed by a gap, and the last pair at 11-12.
	 */
	private JPanel createSerialPanel() {
		FormLayout layout = new FormLayout(
				"p,$rg,p,$rg,p,$glue",		// columns
				"p,3*(p,p,$rg),p,p");	// rows

		FormBuilder builder = FormBuilder.create().layout(layout);

		builder.add(ReportPanel.create(Gap.BOTTOM, xtChannelSerial)).at(CC.xyw(1, 1, layout.getColumnCount()));

		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelSerialBaudrate, TextManager.get("label.channel.serial.baudrate")))).at(CC.xy(1, 2));
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtChannelSerialBaudrate)).at(CC.xy(3, 2));
		// The special-baudrate checkbox sits in column 5 next to the combo, and a single report
		// row covers both nodes.
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtChannelSerialBaudrateSpezial, TextManager.get("label.channel.serial.baudrate-special"))).at(CC.xy(5, 2));
		builder.add(ReportPanel.create(Gap.TOP, xtChannelSerialBaudrate, xtChannelSerialBaudrateSpezial)).at(CC.xyw(1, 3, layout.getColumnCount()));

		// This label is bound to the serial parent node rather than to a leaf, and heads the
		// data-bits, parity and stop-bits strip.
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelSerial, TextManager.get("label.channel.serial.code"))).at(CC.xy(1, 5));
		// Packs three label/combo pairs into one horizontal strip with $rg gaps, spanning columns
		// 3 to 6, so they share a grid row without needing columns of their own.
		builder.add(Forms.horizontal("$rg",
				BasicXmlBoundComponentFactory.createLabel(xtChannelSerialBits, TextManager.get("label.channel.serial.data-bits")),
				BasicXmlBoundComponentFactory.createComboBox(xtChannelSerialBits),
				BasicXmlBoundComponentFactory.createLabel(xtChannelSerialParity, TextManager.get("label.channel.serial.parity")),
				BasicXmlBoundComponentFactory.createComboBox(xtChannelSerialParity),
				BasicXmlBoundComponentFactory.createLabel(xtChannelSerialStopBits, TextManager.get("label.channel.serial.stop-bits")),
				BasicXmlBoundComponentFactory.createComboBox(xtChannelSerialStopBits))).at( CC.xyw(3, 5, 4) );
		// One report row collects messages for all three nodes of the strip.
		builder.add(ReportPanel.create(Gap.TOP, xtChannelSerialBits, xtChannelSerialParity, xtChannelSerialStopBits)).at( CC.xyw(1, 6, layout.getColumnCount()) );

		// Buffer sizes are integer nodes, hence spinners; their labels go through the shared
		// helper like the baudrate label.
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelSerialRxBufferSize, TextManager.get("label.channel.serial.rx-buffer-size")))).at(CC.xy(1, 8));
		builder.add(BasicXmlBoundComponentFactory.createSpinner(xtChannelSerialRxBufferSize)).at(CC.xy(3, 8));
		builder.add(ReportPanel.create(Gap.TOP, xtChannelSerialRxBufferSize)).at(CC.xyw(1, 9, layout.getColumnCount()));

		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelSerialTxBufferSize, TextManager.get("label.channel.serial.tx-buffer-size")))).at(CC.xy(1, 11));
		builder.add(BasicXmlBoundComponentFactory.createSpinner(xtChannelSerialTxBufferSize)).at(CC.xy(3, 11));
		builder.add(ReportPanel.create(Gap.TOP, xtChannelSerialTxBufferSize)).at(CC.xyw(1, 12, layout.getColumnCount()));

		return builder.getPanel();
	}

	/**
	 * Eight columns hold two label/field pairs per row, separated by a $ug gap; the rows expand
	 * the same way as in the serial pane to 12 rows.
	 */
	private JComponent createBscsPanel() {
		FormLayout layout = new FormLayout(
				"p,$rg,p,$ug,p,$rg,p,$glue",	// columns
				"p,3*(p,p,$rg),p,p");			// rows
		// A column group gives columns 3 and 7 the same width, so the left and right field columns
		// line up, such as the pads spinner and the eop text field in row 11.
		layout.setColumnGroups(new int[][] {{3, 7}}); // "Pad" und "Eop" ycomp gleich orientieren

		FormBuilder builder  = FormBuilder.create().layout(layout);

		builder.add(ReportPanel.create(Gap.BOTTOM, xtChannelBscs)).at( CC.xyw(1, 1, layout.getColumnCount()) );

		// Left-column labels go through the shared helper; right-hand labels in column 5 are added
		// directly, apart from the eop label.
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelBscsGroupId, TextManager.get("label.channel.bscs.group-id")))).at( CC.xy(1, 2) );
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtChannelBscsGroupId)).at( CC.xy(3, 2) );
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelBscsDeviceId, TextManager.get("label.channel.bscs.device-id"))).at( CC.xy(5, 2) );
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtChannelBscsDeviceId)).at( CC.xy(7, 2) );
		// Each row of two pairs shares one report row spanning the full width.
		builder.add(ReportPanel.create(Gap.TOP, xtChannelBscsGroupId, xtChannelBscsDeviceId)).at(CC.xyw(1, 3, layout.getColumnCount()));

		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelBscsPollTimeout, TextManager.get("label.channel.bscs.poll-timeout")))).at( CC.xy(1, 5) );
		builder.add(BasicXmlBoundComponentFactory.createSpinner(xtChannelBscsPollTimeout)).at( CC.xy(3, 5) );
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelBscsRecordTimeout, TextManager.get("label.channel.bscs.record-timeout"))).at( CC.xy(5, 5) );
		builder.add(BasicXmlBoundComponentFactory.createSpinner(xtChannelBscsRecordTimeout)).at( CC.xy(7, 5) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelBscsPollTimeout, xtChannelBscsRecordTimeout)).at( CC.xyw(1, 6, layout.getColumnCount()) );

		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelBscsSleepTimeout, TextManager.get("label.channel.bscs.sleep-timeout")))).at( CC.xy(1, 8) );
		builder.add(BasicXmlBoundComponentFactory.createSpinner(xtChannelBscsSleepTimeout)).at( CC.xy(3, 8) );
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelBscsAckTimeout, TextManager.get("label.channel.bscs.ack-timeout"))).at( CC.xy(5, 8) );
		builder.add(BasicXmlBoundComponentFactory.createSpinner(xtChannelBscsAckTimeout)).at( CC.xy(7, 8) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelBscsSleepTimeout, xtChannelBscsAckTimeout)).at( CC.xyw(1, 9, layout.getColumnCount()) );

		// hier pads und eop ycomp gleich orientieren
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelBscsPads, TextManager.get("label.channel.bscs.pads"))).at( CC.xy(1, 11) );
		builder.add(BasicXmlBoundComponentFactory.createSpinner(xtChannelBscsPads)).at( CC.xy(3, 11) );
		// The eop label in column 5 is registered with the shared helper, unlike the other
		// column-5 labels.
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelBscsEop, TextManager.get("label.channel.bscs.eop")))).at( CC.xy(5, 11) );
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelBscsEop)).at( CC.xy(7, 11) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelBscsPads, xtChannelBscsEop)).at(CC.xyw(1, 12, layout.getColumnCount()));

		return builder.getPanel();
	}

	/**
	 * Twelve columns: labels and checkboxes at 1, 3, 5 and 9, and text fields at 7 and 11 sized
	 * max(p;15dlu) so an empty one-character field still gets 15dlu. The 30 rows hold the
	 * handshake line, then transmit (separator at 5) and receive (separator at 17) sections, then
	 * the wait form at row 29 and a glue row.
	 */
	private JComponent createTtyPanel() {
		FormLayout layout = new FormLayout(
				"p,$ug,p,$rg,p,$rg,max(p;15dlu),$rg,p,$rg,max(p;15dlu),$glue",		// columns
				"p,p," +
				"p,$rg,p,p,$rg,p,p,$rg,p,p,$rg,p,p,$rg," +
				"p,p,$rg,p,p,$rg,p,p,$rg,p,p,$ug," +
				"p,$glue");													// rows

		FormBuilder builder = FormBuilder.create().layout(layout);

		// Report for the tty parent node at the top, before the handshake row.
		builder.add(ReportPanel.create(Gap.BOTTOM, xtChannelTty)).at(CC.xyw(1, 1, layout.getColumnCount()));

		// behaviour
		builder.add(layoutHelper.add(BasicXmlBoundComponentFactory.createLabel(xtChannelTtyTransmitHandshake, TextManager.get("label.channel.tty.transmit.handshake")))).at( CC.xy(1, 2) );
		// Handshake lives under transmit but is shown above the transmit separator as a general
		// behaviour setting.
		builder.add(BasicXmlBoundComponentFactory.createComboBox(xtChannelTtyTransmitHandshake)).at( CC.xy(3, 2) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelTtyTransmitHandshake)).at( CC.xyw(1, 3, layout.getColumnCount()) );

		// ... send (transmit)
		builder.addSeparator(TextManager.get("common.send") + ":").at( CC.xyw(1, 5, layout.getColumnCount()) );
		
		// Report for the transmit parent placed directly under its separator.
		builder.add(ReportPanel.create(Gap.TOP, xtChannelTtyTransmit)).at( CC.xyw(1, 6, layout.getColumnCount()) );
		// The XON/XOFF checkbox spans the full width, and its report follows in row 9.
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtChannelTtyTransmitXonXoff, TextManager.get("label.channel.tty.*.xonxoff"))).at( CC.xyw(1, 8, layout.getColumnCount()) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelTtyTransmitXonXoff)).at( CC.xyw(1, 9, layout.getColumnCount()) );
		
		// Row 11 holds the process checkbox, CR-to-EOL checkbox and the first EOL label and field
		// in columns 1, 3, 5 and 7.
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtChannelTtyTransmitOutProcState, TextManager.get("label.channel.tty.*.process"))).at( CC.xy(1, 11) );
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtChannelTtyTransmitOutProcCrEol, TextManager.get("label.channel.tty.transmit.cr2eol"))).at( CC.xy(3, 11) );
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelTtyTransmitOutProcEolChar1, TextManager.get("label.channel.tty.*.eol1"))).at( CC.xy(5, 11) );
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelTtyTransmitOutProcEolChar1)).at( CC.xy(7, 11) );
		// This report also covers the output-processing parent, so messages about the branch
		// itself appear here.
		builder.add(ReportPanel.create(Gap.TOP,
				xtChannelTtyTransmitOutProc, xtChannelTtyTransmitOutProcState,
				xtChannelTtyTransmitOutProcCrEol, xtChannelTtyTransmitOutProcEolChar1)).at( CC.xyw(1, 12, layout.getColumnCount()) );
		
		// The second EOL character goes in row 14, columns 5 and 7, directly under the first, and
		// its report starts at column 3.
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelTtyTransmitOutProcEolChar2, TextManager.get("label.channel.tty.*.eol2"))).at( CC.xy(5, 14) );
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelTtyTransmitOutProcEolChar2)).at( CC.xy(7, 14) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelTtyTransmitOutProcEolChar2)).at( CC.xyw(3, 15, layout.getColumnCount() - 2) );

		// ... receive
		builder.addSeparator(TextManager.get("common.reception") + ":").at( CC.xyw(1, 17, layout.getColumnCount()) );

		// Report for the receive parent, under its separator in row 17.
		builder.add(ReportPanel.create(Gap.TOP, xtChannelTtyReceive)).at( CC.xyw(1, 18, layout.getColumnCount()) );
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtChannelTtyReceiveXonXoff, TextManager.get("label.channel.tty.*.xonxoff"))).at( CC.xyw(1, 20, layout.getColumnCount()) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelTtyReceiveXonXoff)).at( CC.xyw(1, 21, layout.getColumnCount()) );
		

		// Row 23 uses all six content columns: process, ignore-eol, the first EOL label and field,
		// then the ignore-char-state checkbox acting as the label of the ignore-char field in
		// column 11.
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtChannelTtyReceiveInProcState, TextManager.get("label.channel.tty.*.process"))).at( CC.xy(1, 23) );
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtChannelTtyReceiveInProcIgnoreEol, TextManager.get("label.channel.tty.receive.ignore-eol"))).at( CC.xy(3, 23) );
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelTtyReceiveInProcEolChar1, TextManager.get("label.channel.tty.*.eol1"))).at( CC.xy(5, 23) );
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelTtyReceiveInProcEolChar1)).at( CC.xy(7, 23) );
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtChannelTtyReceiveInProcIgnoreCharState, TextManager.get("label.channel.tty.receive.ignore-char-state"))).at( CC.xy(9, 23) );
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelTtyReceiveInProcIgnoreChar)).at( CC.xy(11, 23) );
		// One report row covers the input-processing parent and every node placed in row 23.
		builder.add(ReportPanel.create(Gap.TOP,
				xtChannelTtyReceiveInProc, xtChannelTtyReceiveInProcState,
				xtChannelTtyReceiveInProcIgnoreEol, xtChannelTtyReceiveInProcEolChar1,
				xtChannelTtyReceiveInProcIgnoreCharState, xtChannelTtyReceiveInProcIgnoreChar)).at( CC.xyw(1, 24, layout.getColumnCount()) );
		
		// Column 1 stays empty in row 26, so the eol-cr checkbox sits under ignore-eol and the
		// second EOL field under the first.
		builder.add(BasicXmlBoundComponentFactory.createCheckBox(xtChannelTtyReceiveInProcEolCr, TextManager.get("label.channel.tty.receive.eol2cr"))).at( CC.xy(3, 26) );
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelTtyReceiveInProcEolChar2, TextManager.get("label.channel.tty.*.eol2"))).at( CC.xy(5, 26) );
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelTtyReceiveInProcEolChar2)).at( CC.xy(7, 26) );
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelTtyReceiveInProcEraseChar, TextManager.get("label.channel.tty.receive.erase-char"))).at( CC.xy(9, 26) );
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelTtyReceiveInProcEraseChar)).at( CC.xy(11, 26) );
		builder.add(ReportPanel.create(Gap.TOP,
				xtChannelTtyReceiveInProcEolCr, xtChannelTtyReceiveInProcEolChar2,
				xtChannelTtyReceiveInProcEraseChar)).at( CC.xyw(3, 27, layout.getColumnCount() - 2) );

		// Wait settings get a nested two-column form with their own report rows, placed at row 29
		// from column 3 onward after the $ug gap in row 28.
		FormLayout waitLayout = new FormLayout(
				"p,$rg,p,$glue",		// columns
				"p,p,$rg,p,p");	// rows
		FormBuilder waitBuilder = FormBuilder.create().layout(waitLayout);
		waitBuilder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelTtyReceiveWaitTimeout, TextManager.get("label.channel.tty.receive.wait-timeout"))).at( CC.xy(1, 1) );
		waitBuilder.add(BasicXmlBoundComponentFactory.createSpinner(xtChannelTtyReceiveWaitTimeout)).at( CC.xy(3, 1) );
		waitBuilder.add(ReportPanel.create(Gap.TOP, xtChannelTtyReceiveWaitTimeout)).at( CC.xyw(1, 2, waitLayout.getColumnCount()) );
		waitBuilder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelTtyReceiveWaitChars, TextManager.get("label.channel.tty.receive.wait-chars"))).at( CC.xy(1, 4) );
		waitBuilder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelTtyReceiveWaitChars)).at( CC.xy(3, 4) );
		waitBuilder.add(ReportPanel.create(Gap.TOP, xtChannelTtyReceiveWaitChars)).at( CC.xyw(1, 5, waitLayout.getColumnCount()) );
		// Spanning getColumnCount() - 2 from column 3 covers columns 3 to 12, so the nested form
		// lines up with the indented processing rows above it.
		builder.add(waitBuilder.getPanel()).at(CC.xyw(3, 29, layout.getColumnCount() - 2));

		return builder.getPanel();
	}

	/**
	 * Five columns with the encryption radios spanning 3 to 5. Rows: report, encryption, report,
	 * gap, key button, key report, then a $ug gap, the top-aligned login panel at row 8, a gap and
	 * the top-aligned format panel at row 10.
	 */
	private JPanel createSecurityPanel() {
		FormLayout layout = new FormLayout(
				"p,$rg,p,    p,    $glue",								// columns
				"p,p,p,   $rg,p,   p," +									// rows
				"$ug,t:p,$rg,top:p,$rg,p");

		FormBuilder builder  = FormBuilder.create().layout(layout);

		// sequential creation to allow usage of xt-components
		final JPanel loginPanel = createLoginPanel();
		// Both sub-panels are built before anything is added here; they only read node fields the
		// constructor has already set.
		final JPanel formatPanel = createFormatPanel();

		builder.add(ReportPanel.create(Gap.BOTTOM, xtChannelSecurity)).at( CC.xyw(1, 1, layout.getColumnCount()) );

		// The encryption label and radio buttons share row 2, with the radios spanning columns 3
		// to 5.
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelSecurityEncryption, TextManager.get("common.encryption") + ":")).at( CC.xy(1, 2) );
		builder.add(BasicXmlBoundComponentFactory.createRadioButtonsHorizontal(xtChannelSecurityEncryption)).at( CC.xyw(3, 2, layout.getColumnCount() - 2) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelSecurityEncryption)).at( CC.xyw(1, 3, layout.getColumnCount()) );

		// Tcl-Key generation
		final JButton keyButton = new JButton( TextManager.get("button.generatekey") );
		// The key button has no neighbouring text field; the tcl-key node is visible here only
		// through its report in row 6.
		builder.add(keyButton).at( CC.xy(3, 5) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelSecurityTclKey)).at( CC.xyw(3, 6, layout.getColumnCount() - 2) );

		// PropertyConnector keeps the button's enabled property in step with the tcl-key node's
		// enabled property, and updateProperty1 copies the node's current value to the button once
		// at connect time so the initial state already matches.
		PropertyConnector.connect(keyButton, "enabled", xtChannelSecurityTclKey, "enabled").updateProperty1();
		keyButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The listener is attached only to keyButton, so this check passes for each of its
				// clicks.
				if (e.getSource() == keyButton) {
					// ask for a passphrase and derive the key from it
					String pass = JOptionPane.showInputDialog(IntusRemoteConf.getMainWindow(),
							TextManager.get("label.enterpassphrase"), TextManager.get("common.passphrase"),
							JOptionPane.QUESTION_MESSAGE);
					// showInputDialog returns null when the dialog is cancelled or closed, and
					// then nothing changes; an empty entry is not null and still goes to the key
					// generator for validation.
					if (pass != null) {
						IntusKeyGenerator keygen = new IntusKeyGenerator(pass);
						// The generator validates the passphrase itself; only a result without
						// errors produces a key.
						ValidationResult result = keygen.validate();
						if (!result.hasErrors()) {
							String md5HexString = keygen.getKey();
							// Writing through the node stores the key in the XML tree, and any
							// bound report reacts to the new value.
							xtChannelSecurityTclKey.setValue(md5HexString);
						} else {
							// On errors all messages are shown together and the stored key keeps
							// its previous value.
							MessageBox.showError(result.getMessagesText(), true);
						}
					}
				}
			}
		});

		// login panel
		builder.add(loginPanel).at(CC.xyw(1, 8, layout.getColumnCount()));

		// format panel
		builder.add(formatPanel).at(CC.xyw(1, 10, layout.getColumnCount()));

		// no extra padding
		builder.border(Paddings.EMPTY);

		return builder.getPanel();
	}

	/**
	 * Six columns: login label at 1, password labels at 3, fields and checkboxes at 5, glue at 6.
	 * The row spec expands to 12 rows: login at 1, its report at 2, then two password blocks of
	 * gap, field, gap, checkbox and report.
	 */
	private JPanel createLoginPanel() {
		FormLayout layout = new FormLayout(
				// 1	2		3   4	5               6
				"p,$rg,p,$rg,p,$glue",										// columns
				"p,p," +
				"2*($rg,p,$rg,p,p)");   // rows

		FormBuilder builder  = FormBuilder.create().layout(layout);

		// login mode
		builder.add( BasicXmlBoundComponentFactory.createLabel(xtChannelSecurityLoginMode, TextManager.get("common.login")+":")).at( CC.xy(1, 1) );
		builder.add( BasicXmlBoundComponentFactory.createRadioButtonsHorizontal(xtChannelSecurityLoginMode)).at( CC.xyw(3, 1, layout.getColumnCount() - 2) );
		// This report covers the login parent as well as the mode node.
		builder.add( ReportPanel.create(Gap.TOP, xtChannelSecurityLogin, xtChannelSecurityLoginMode)).at( CC.xyw(1, 2, layout.getColumnCount()) );

		// user pwd
		builder.add( BasicXmlBoundComponentFactory.createLabel(xtChannelSecurityPwdUser, TextManager.get("label.userpassword") )).at( CC.xy(3, 4) );
		// The factory returns the password field and its companion checkbox as a pair; the field
		// goes in row 4 and the checkbox below it in row 6.
		Pair<JPasswordField, JCheckBox> pair = BasicXmlBoundComponentFactory.createPasswordFieldAndCheckbox(xtChannelSecurityPwdUser, false);
		builder.add( pair.getLeft()).at( CC.xy(5, 4) );
		builder.add( pair.getRight()).at( CC.xy(5, 6) );
		
		// The report starts at column 3, under the password label rather than the login label.
		builder.add( ReportPanel.create(Gap.TOP, xtChannelSecurityPwdUser)).at( CC.xyw(3, 7, layout.getColumnCount() - 2) );

		//admin pw
		builder.add( BasicXmlBoundComponentFactory.createLabel(xtChannelSecurityPwdAdmin, TextManager.get("label.adminpassword"))).at( CC.xy(3, 9) );
		// Same layout as the user password, shifted to rows 9, 11 and 12.
		Pair<JPasswordField, JCheckBox> adminPwComponents = BasicXmlBoundComponentFactory.createPasswordFieldAndCheckbox(xtChannelSecurityPwdAdmin, false);
		builder.add( adminPwComponents.getLeft()).at( CC.xy(5, 9) );
		builder.add( adminPwComponents.getRight()).at( CC.xy(5, 11) );
		
		builder.add( ReportPanel.create(Gap.TOP, xtChannelSecurityPwdAdmin)).at( CC.xyw(3, 12, layout.getColumnCount() - 2) );
		// Embedded inside the security form, so the default padding is removed to avoid doubled
		// borders.
		builder.border(Paddings.EMPTY);
		return builder.getPanel();
	}

	/**
	 * Seven columns: a heading label at 1, field labels at 3, a 20dlu and a 25dlu column for
	 * fields, and glue. Rows: routing data, its report, gap, record char, its report.
	 */
	private JPanel createFormatPanel() {
		FormLayout layout = new FormLayout(
				"p,$rg,p,$rg,20dlu, 25dlu,  $glue",		// columns
				"p,p,$rg,p,p");   // rows

		FormBuilder builder  = FormBuilder.create().layout(layout);

		// structure
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelSecurityLoginRoutingData, TextManager.get("label.transmissionrecordstructure"))).at( CC.xy(1, 1) );
		// Both the heading label and the routing-bytes label are bound to the routing-data node.
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelSecurityLoginRoutingData, TextManager.get("label.routingbytes"))).at( CC.xy(3, 1) );
		// Spans the 20dlu and 25dlu columns, giving the routing-data field 45dlu, while the
		// record-char field below uses only the 20dlu column.
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelSecurityLoginRoutingData)).at( CC.xyw(5, 1, 2) );
		
		// The report starts at column 3, under the field label rather than the heading.
		builder.add(ReportPanel.create(Gap.TOP, xtChannelSecurityLoginRoutingData)).at( CC.xyw(3, 2, layout.getColumnCount() - 2) );

		// record char
		builder.add(BasicXmlBoundComponentFactory.createLabel(xtChannelSecurityLoginRecordChar, TextManager.get("label.recordchar"))).at( CC.xy(3, 4) );
		// The record-char field sits in column 5 directly under the start of the routing-data
		// field.
		builder.add(BasicXmlBoundComponentFactory.createTextField(xtChannelSecurityLoginRecordChar)).at( CC.xy(5, 4) );
		builder.add(ReportPanel.create(Gap.TOP, xtChannelSecurityLoginRecordChar)).at( CC.xyw(3, 5, layout.getColumnCount() - 2) );
		
		// No padding, because this form is nested inside the security form like the login panel.
		builder.border(Paddings.EMPTY);

		return builder.getPanel();
	}

}
