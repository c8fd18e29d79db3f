package de.solmevex.remoteconf.gui.dialogs;

import com.jgoodies.binding.PresentationModel;
import com.jgoodies.binding.adapter.Bindings;
import com.jgoodies.binding.beans.PropertyConnector;
import com.jgoodies.forms.factories.CC;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.beans.IPv4;
import de.solmevex.remoteconf.gui.MessageBox;
import de.solmevex.remoteconf.gui.textfields.UIntTextField;
import de.solmevex.remoteconf.gui.textfields.ipv4.IPv4AddressTextField;
import de.solmevex.remoteconf.presentationmodels.IPv4PresentationModel;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.Window;
import java.awt.event.ActionEvent;

import javax.swing.JCheckBox;

public final class IpSetupDialog extends AbstractDialog {

	private final UIntTextField maintgroup;
	private final IPv4AddressTextField ipv4_addr;
	private final IPv4AddressTextField ipv4_netmask;
	private final IPv4AddressTextField ipv4_gateway;
	private final JCheckBox dhcpCheckBox;

	/**
	 * The bean receives the bound field texts and the mode, and it does its own validation in
	 * verifyInput.
	 */
	private final IPv4 bean = new IPv4();
	private final PresentationModel<IPv4> pmIPv4 = new IPv4PresentationModel();

	public IpSetupDialog(Window owner) {
		super(owner, TextManager.get("ipsetup.title"), "l:p,$rg,f:p:g,f:p:g", "p,$ug,p,$rg,p,$rg,p,$rg,p,$ug,p", TextManager.get("common.ok"));

		pmIPv4.setBean(bean);

		// Columns 3 and 4 are kept the same width, so the one-column group field and the
		// two-column address fields line up.
		layout.setColumnGroups(new int[][] { { 3, 4 } });

		maintgroup = new UIntTextField(65535);
		dhcpCheckBox  = new JCheckBox();
		// The dialog itself listens to the checkbox, so its actionPerformed runs both for button
		// presses and for each DHCP toggle.
		dhcpCheckBox.addActionListener(this);
		dhcpCheckBox.setSelected(true);
		ipv4_addr = new IPv4AddressTextField();
		ipv4_netmask = new IPv4AddressTextField();
		ipv4_gateway = new IPv4AddressTextField();

		builder.addLabel(TextManager.get("common.maintgroup")).at(CC.xy(1, 1));
		builder.add(maintgroup).at(CC.xyw(3, 1, 1));
		builder.addLabel(TextManager.get("common.dhcp")).at(CC.xy(1, 3));
		builder.add(dhcpCheckBox ).at(CC.xyw(3, 3, 1));
		builder.addLabel(TextManager.get("common.ipv4_addr")).at(CC.xy(1, 5));
		// Address fields span columns 3 and 4, while the maintenance group and the checkbox take
		// only column 3.
		builder.add(ipv4_addr).at(CC.xyw(3, 5, 2));
		builder.addLabel(TextManager.get("common.ipv4_netmask")).at(CC.xy(1, 7));
		builder.add(ipv4_netmask).at(CC.xyw(3, 7, 2));
		builder.addLabel(TextManager.get("common.ipv4_gateway")).at(CC.xy(1, 9));
		builder.add(ipv4_gateway).at(CC.xyw(3, 9, 2));

		builder.add(buttonPanel).at(CC.xyw(1, 11, 4));
		getContentPane().add(builder.getPanel());

		// Binds the field text to the bean's address property. The enabled link that follows makes
		// the field follow the model's enabled state.
		Bindings.bind(ipv4_addr, "text", pmIPv4.getModel("address"));
		// updateProperty1 copies the model's current enabled value onto the field right away, so
		// the field starts in the right state instead of waiting for the first change.
		PropertyConnector.connect(ipv4_addr, "enabled", pmIPv4.getComponentModel("address"), "enabled").updateProperty1();

		Bindings.bind(ipv4_netmask, "text", pmIPv4.getModel("netmask"));
		PropertyConnector.connect(ipv4_netmask, "enabled", pmIPv4.getComponentModel("netmask"), "enabled").updateProperty1();

		Bindings.bind(ipv4_gateway, "text", pmIPv4.getModel("gateway"));
		PropertyConnector.connect(ipv4_gateway, "enabled", pmIPv4.getComponentModel("gateway"), "enabled").updateProperty1();

		pack();
	}

	public String getMaintenanceGroup() {
		return maintgroup.getText();
	}

	public String getIpv4Addr() {
		return !dhcpCheckBox.isSelected() ? ipv4_addr.getText() : "0.0.0.0";
	}

	public String getIpv4Netmask() {
		return !dhcpCheckBox.isSelected() ? ipv4_netmask.getText() : "0.0.0.0";
	}

	public String getIpv4Gateway() {
		return !dhcpCheckBox.isSelected() ? ipv4_gateway.getText() : "0.0.0.0";
	}
	
	@Override
	protected boolean verifyInput() {

		final ValidationResult result = new ValidationResult();

		// Only emptiness is checked here.
		if (getMaintenanceGroup().isEmpty()) {
			result.addError(TextManager.get("msg.maintgroupinvalid"));
		}

		// Errors from the bean's own validation are added to the same result, so every problem is
		// reported together.
		result.addAllFrom(bean.validate());

		if (result.hasErrors()) {
			MessageBox.showError(result.getMessagesText(), true);
		}

		// Input is accepted only when no error was found in either check.
		return !result.hasErrors();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);

		// Runs after the inherited handling on every action event. Because toggling the checkbox
		// fires its own event, the mode is already current before any later OK press.
		bean.setMode(dhcpCheckBox.isSelected() ? IPv4.Mode.DHCP : IPv4.Mode.FIXED);
	}
}
