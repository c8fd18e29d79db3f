/*
 * Models a device's IPv4 settings (mode, address, netmask, gateway) as a bound JGoodies bean that
 * JAXB maps to an "ipv4" element. Changing the mode through setMode rewrites the three address
 * fields via their setters. Each of those setters stores the value returned by
 * Inet4AddressHelper.inet4ToShort and fires a change event. validate checks the fields only in
 * fixed mode and collects localized messages in a ValidationResult.
 */
package de.solmevex.remoteconf.beans;

import com.jgoodies.binding.beans.Model;
import com.jgoodies.validation.ValidationResult;

import de.solmevex.remoteconf.tools.Inet4AddressHelper;
import de.solmevex.remoteconf.tools.TextManager;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlEnumValue;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "ipv4")
public class IPv4 extends Model
{
	public static final String PROPERTY_MODE = "mode";

	public static final String PROPERTY_ADDRESS = "address";

	public static final String PROPERTY_NETMASK = "netmask";

	public static final String PROPERTY_GATEWAY = "gateway";

	@XmlType(name = "ipv4mode")
	public enum Mode
	{
		/**
		 * XML uses the lowercase "fixed" given here, while toString returns the display label
		 * "Fixed", so changing a label does not change the XML form.
		 */
		@XmlEnumValue(value = "fixed")
		FIXED("Fixed"),
		@XmlEnumValue(value = "DHCP")
		DHCP("DHCP");

		private final String value;

		private Mode(String s)
		{
			this.value = s;
		}

		@Override
		public String toString()
		{
			return this.value;
		}
	}

	private Mode mode;

	private String address;

	private String netmask;

	private String gateway;

	public IPv4()
	{
	}

	@XmlElement(name = "mode")
	public Mode getMode()
	{
		return this.mode;
	}

	/**
	 * The mode event fires before the dependent fields are rewritten, so listeners see the new
	 * mode first and then one event per changed field. Setting the same mode again, or null,
	 * leaves the fields untouched.
	 */
	public void setMode(final Mode mode)
	{
		final Mode oldValue = this.mode;
		this.mode = mode;
		firePropertyChange(PROPERTY_MODE, oldValue, mode);
		
		// On a mode change, DHCP sets all fields to "0.0.0.0" and fixed clears them.
		if(oldValue != mode)
		{
			if(Mode.DHCP.equals(mode))
			{
				this.setAddress("0.0.0.0");
				this.setNetmask("0.0.0.0");
				this.setGateway("0.0.0.0");
			} else if(Mode.FIXED.equals(mode))
			{
				this.setAddress("");
				this.setNetmask("");
				this.setGateway("");
			}
		}
	}

	@XmlElement(name = "address")
	public String getAddress()
	{
		return this.address;
	}

	public void setAddress(final String address)
	{
		final String oldValue = this.address;
		// The stored and reported value is the helper's result, not the raw argument, so
		// getAddress may differ from what was passed.
		this.address = Inet4AddressHelper.inet4ToShort(address);
		firePropertyChange(PROPERTY_ADDRESS, oldValue, this.address);
	}

	@XmlElement(name = "netmask")
	public String getNetmask()
	{
		return this.netmask;
	}

	public void setNetmask(final String netmask)
	{
		final String oldValue = this.netmask;
		this.netmask = Inet4AddressHelper.inet4ToShort(netmask);
		// Unlike setAddress, the event carries the argument as passed, while the field holds the
		// helper's result.
		firePropertyChange(PROPERTY_NETMASK, oldValue, netmask);
	}

	@XmlElement(name = "gateway")
	public String getGateway()
	{
		return this.gateway;
	}

	public void setGateway(final String gateway)
	{
		final String oldValue = this.gateway;
		this.gateway = Inet4AddressHelper.inet4ToShort(gateway);
		firePropertyChange(PROPERTY_GATEWAY, oldValue, gateway);
	}

	/**
	 * Checks if the data within this bean is valid.
	 * 
	 * @return a ValidationResult instance with the errors.
	 */
	public ValidationResult validate()
	{
		ValidationResult result = new ValidationResult();

		// In DHCP mode, or with no mode set, the result stays empty.
		if (Mode.FIXED.equals(getMode()))
		{
			boolean isValidEntries;

			isValidEntries = Inet4AddressHelper.isInet4AddrValid(getAddress());
			boolean isMaskValid = Inet4AddressHelper.isInet4MaskValid(getNetmask());

			boolean isGwValid = Inet4AddressHelper.isInet4AddrValid(getGateway());

			if (!isValidEntries)
				result.addError(TextManager.get("msg.ipv4addrinvalid"));

			if (!isMaskValid)
				result.addError(TextManager.get("msg.ipv4maskinvalid"));

			if (!isGwValid)
				result.addError(TextManager.get("msg.ipv4gwinvalid"));

			/* Check if addresses are in correct range. */
			boolean isAddressInRange = isValidEntries && isMaskValid
					&& Inet4AddressHelper.isInRange(getAddress(), getNetmask());

			boolean isGatewayAllZero = "0.0.0.0".equals(getGateway());
			boolean isGatewayInRange = isGatewayAllZero || (isGwValid && isMaskValid
					&& Inet4AddressHelper.isInRange(getGateway(), getNetmask()));

			// Range errors are raised only when the entry's own format and the mask are valid, so
			// a bad mask yields only the mask message. For example, a valid address with an
			// invalid mask leaves isAddressInRange false but also reportOutOfRangeAddress false.
			boolean reportOutOfRangeAddress = !isAddressInRange && isValidEntries && isMaskValid;
			boolean reportOutOfRangeGateway = !isGatewayInRange && isGwValid && isMaskValid;

			if (reportOutOfRangeAddress)
				result.addError(TextManager.get("msg.ipv4outofrange",
						TextManager.get("common.ipv4_addr")));

			if (reportOutOfRangeGateway)
				result.addError(TextManager.get("msg.ipv4outofrange",
						TextManager.get("common.ipv4_gateway")));

			/* Check if IPv4 address and GW are in the same subnet. */
			if (!result.hasErrors() && !isGatewayAllZero)
			{
				// Compared only after every earlier check passed, so the subnet message never
				// appears together with a format or range message.
				boolean isSameSubmask = Inet4AddressHelper.isInSameSubnet(getAddress(),
						getGateway(), getNetmask());

				if (!isSameSubmask)
					result.addError(TextManager.get("msg.ipv4differentsubnets"));
			}
		}

		return result;
	}
}
