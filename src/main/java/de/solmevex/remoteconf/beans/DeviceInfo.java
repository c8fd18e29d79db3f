/*
 * Carries a device's identity, addressing and version details as a JGoodies bound bean that JAXB
 * also maps to a "tcl" XML element. Most setters store the value and fire a change event under
 * their PROPERTY_ constant so bound views update; setState stores without firing. Only serial,
 * model, IPv4 address, IPv6 addresses, hostname, contact and location take part in XML, in the
 * propOrder sequence. Netmask, gateway, the DHCP flag, the version strings and state are marked
 * transient and live only in memory. setIpv6AddressesFromLocate feeds the IPv6 property with a
 * private copy of its input.
 */
package de.solmevex.remoteconf.beans;

import com.jgoodies.binding.beans.Model;

import java.util.Collection;
import java.util.HashSet;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "tcl")
@XmlType(propOrder =
{ "serial", "model", "ipv4Address", "ipv6Addresses", "hostname", "contact", "location" })
public class DeviceInfo extends Model
{

	public static final String PROPERTY_CONTACT = "contact";

	public static final String PROPERTY_HOSTNAME = "hostname";

	public static final String PROPERTY_IPV4ADDRESS = "ipv4Address";

	public static final String PROPERTY_IPV4DHCP = "ipv4DHCP";

	public static final String PROPERTY_IPV4GATEWAY = "ipv4Gateway";

	public static final String PROPERTY_IPV4NETMASK = "ipv4Netmask";

	public static final String PROPERTY_IPV6ADDRESSES = "ipv6Addresses";

	public static final String PROPERTY_LOCATION = "location";

	public static final String PROPERTY_MODEL = "model";

	public static final String PROPERTY_SERIAL = "serial";

	// The version properties have transient accessors, so their values reach listeners but are
	// never written to or read from the XML.
	public static final String PROPERTY_VERSIONMONITOR = "versionMonitor";

	public static final String PROPERTY_VERSIONTCL = "versionTCL";
	public static final String PROPERTY_VERSIONIGRAPH = "versionIGRAPH";
	public static final String PROPERTY_VERSIONISOUND = "versionISOUND";
	public static final String PROPERTY_VERSIONSERVER = "versionServer";
	public static final String PROPERTY_VERSIONFIRMWARE = "versionFirmware";
	
	private String model;

	private String serial;

	/**
	 * IPv4 address.
	 */
	private String ipv4Address;

	private String ipv4Netmask;

	private String ipv4Gateway;

	// Primitive, so it reads false rather than null before any value is set.
	private boolean ipv4DHCP;

	private String hostname;

	private Collection<IPv6Address> ipv6Addresses;

	private String versionMonitor;
	private String versionTCL;
	private String versionIGRAPH;
	private String versionISOUND;
	private String versionServer;
	private String versionFirmware;
	
	private String contact;

	private String location;

	// Has no PROPERTY_ constant and setState fires no event, so listeners are not told when it
	// changes.
	private String state;

	public DeviceInfo()
	{
	}

	@XmlElement(name = "model")
	public String getModel()
	{
		return this.model;
	}

	public void setModel(final String model)
	{
		final String oldValue = this.model;
		this.model = model;
		firePropertyChange(PROPERTY_MODEL, oldValue, model);
	}

	@XmlElement(name = "serial")
	public String getSerial()
	{
		return this.serial;
	}

	public void setSerial(final String serial)
	{
		final String oldValue = this.serial;
		this.serial = serial;
		firePropertyChange(PROPERTY_SERIAL, oldValue, serial);
	}

	// Read and written under the element name ipv4, while the bean property and event name stay
	// "ipv4Address".
	@XmlElement(name = "ipv4")
	public String getIpv4Address()
	{
		return this.ipv4Address;
	}

	public void setIpv4Address(final String ipv4Address)
	{
		final String oldValue = this.ipv4Address;
		this.ipv4Address = ipv4Address;
		firePropertyChange(PROPERTY_IPV4ADDRESS, oldValue, ipv4Address);
	}

	@XmlTransient
	public String getIpv4Netmask()
	{
		return this.ipv4Netmask;
	}

	public void setIpv4Netmask(final String ipv4Netmask)
	{
		final String oldValue = this.ipv4Netmask;
		this.ipv4Netmask = ipv4Netmask;
		firePropertyChange(PROPERTY_IPV4NETMASK, oldValue, ipv4Netmask);
	}
	
	@XmlTransient
	public String getIpv4Gateway()
	{
		return this.ipv4Gateway;
	}

	public void setIpv4Gateway(final String ipv4Gateway)
	{
		final String oldValue = this.ipv4Gateway;
		this.ipv4Gateway = ipv4Gateway;
		firePropertyChange(PROPERTY_IPV4GATEWAY, oldValue, ipv4Gateway);
	}
	
	@XmlTransient
	public boolean isIpv4DHCP() 
	{
		return ipv4DHCP;
	}
	
	public void setIpv4DHCP(boolean ipv4dhcp) 
	{
		final boolean oldValue = this.ipv4DHCP;
		this.ipv4DHCP = ipv4dhcp;
		firePropertyChange(PROPERTY_IPV4DHCP, oldValue, ipv4dhcp);
	}
		
	@XmlTransient
	public String getVersionMonitor()
	{
		return this.versionMonitor;
	}

	public void setVersionMonitor(final String versionMonitor)
	{
		final String oldValue = this.versionMonitor;
		this.versionMonitor = versionMonitor;
		firePropertyChange(PROPERTY_VERSIONMONITOR, oldValue, versionMonitor);
	}

	@XmlTransient
	public String getVersionTCL()
	{
		return this.versionTCL;
	}

	public void setVersionTCL(final String versionTCL)
	{
		final String oldValue = this.versionTCL;
		this.versionTCL = versionTCL;
		firePropertyChange(PROPERTY_VERSIONTCL, oldValue, versionTCL);
	}

	@XmlTransient
	public String getVersionIGRAPH() 
	{
		return versionIGRAPH;
	}

	public void setVersionIGRAPH(String versionIGRAPH) 
	{
		final String oldValue = this.versionIGRAPH;
		this.versionIGRAPH = versionIGRAPH;
		firePropertyChange(PROPERTY_VERSIONIGRAPH, oldValue, versionIGRAPH);
	}

	@XmlTransient
	public String getVersionISOUND() 
	{
		return versionISOUND;
	}

	public void setVersionISOUND(String versionISOUND) 
	{
		final String oldValue = this.versionISOUND;
		this.versionISOUND = versionISOUND;
		firePropertyChange(PROPERTY_VERSIONISOUND, oldValue, versionISOUND);
	}

	@XmlTransient
	public String getVersionServer() 
	{
		return versionServer;
	}

	public void setVersionServer(String versionServer) 
	{
		final String oldValue = this.versionServer;
		this.versionServer = versionServer;
		firePropertyChange(PROPERTY_VERSIONSERVER, oldValue, versionServer);
	}

	@XmlTransient
	public String getVersionFirmware() 
	{
		return versionFirmware;
	}

	public void setVersionFirmware(String versionFirmware) 
	{
		final String oldValue = this.versionFirmware;
		this.versionFirmware = versionFirmware;
		firePropertyChange(PROPERTY_VERSIONFIRMWARE, oldValue, versionFirmware);
	}

	@XmlElement(name = "hostname")
	public String getHostname()
	{
		return this.hostname;
	}

	public void setHostname(final String hostname)
	{
		final String oldValue = this.hostname;
		this.hostname = hostname;
		firePropertyChange(PROPERTY_HOSTNAME, oldValue, hostname);
	}

	@XmlElement(name = "syscontact")
	public String getContact()
	{
		return this.contact;
	}

	public void setContact(final String contact)
	{
		final String oldValue = this.contact;
		this.contact = contact;
		firePropertyChange(PROPERTY_CONTACT, oldValue, contact);
	}

	@XmlElement(name = "syslocation")
	public String getLocation()
	{
		return this.location;
	}

	public void setLocation(final String location)
	{
		final String oldValue = this.location;
		this.location = location;
		firePropertyChange(PROPERTY_LOCATION, oldValue, location);
	}

	// Each entry of the collection becomes its own ipv6 element. The getter returns the stored
	// collection itself, so a caller that modifies it changes this bean without any event.
	@XmlElements(
	{ @XmlElement(name = "ipv6") })
	public Collection<IPv6Address> getIpv6Addresses()
	{
		return this.ipv6Addresses;
	}

	// Stores the given collection reference as is; a caller that keeps and later alters it changes
	// this bean's state too, with no event fired.
	public void setIpv6Addresses(Collection<IPv6Address> ipv6Addresses)
	{
		final Collection<IPv6Address> oldValue = this.ipv6Addresses;
		this.ipv6Addresses = ipv6Addresses;
		this.firePropertyChange(PROPERTY_IPV6ADDRESSES, oldValue, this.ipv6Addresses);
	}
	
	// Copies the addresses into a new HashSet before storing, so the bean no longer shares the
	// caller's collection. Entries equal under IPv6Address's equals/hashCode collapse to one, and
	// iteration order is left to the set. A null argument stores null.
	public void setIpv6AddressesFromLocate(Collection<IPv6Address> ipv6Addresses)
	{
		Collection<IPv6Address> ipv6AddressesCopy;
		if (ipv6Addresses != null)
			ipv6AddressesCopy = new HashSet<IPv6Address>(ipv6Addresses);
		else
			ipv6AddressesCopy = null;
		setIpv6Addresses(ipv6AddressesCopy);
	}
	
	@XmlTransient
	public String getState()
	{
		return state;
	}

	public void setState(String state)
	{
		this.state = state;
	}
}
