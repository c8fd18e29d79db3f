/*
 * Bean for one device, identified by its serial. It tracks connection state, addresses,
 * authentication level, device info, and cached status and configuration data, and fires property
 * change events through the inherited Model for the bound properties. The constructor registers it
 * as TCP state listener on its own ConnectionManager, and as listener for location, contact and
 * hostname changes on its DeviceInfo. Lost connections therefore update state, and info changes
 * recompute the display name. Taking the device down clears both addresses and disconnects. equals
 * and hashCode use the serial alone.
 */
package de.solmevex.remoteconf.datatype;

import com.jgoodies.binding.beans.Model;

import de.solmevex.remoteconf.beans.DeviceFeatures;
import de.solmevex.remoteconf.beans.DeviceInfo;
import de.solmevex.remoteconf.beans.flexconfig.FlexConfig;
import de.solmevex.remoteconf.beans.sysinfo.SysinfoReaders;
import de.solmevex.remoteconf.tcp.ConnectionManager;
import de.solmevex.remoteconf.tcp.TcpConnectionEvent;
import de.solmevex.remoteconf.tcp.TcpStateListener;
import de.solmevex.remoteconf.tcp.exceptions.RebootScheduledException;
import de.solmevex.remoteconf.tools.DataAndMimeType;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Document;

/**
 * This class represents an intus device. It contains the appropriate state
 * information, device information (if any) and a connection manager to allow
 * further operations with it.
 */
public class IntusDevice extends Model implements TcpStateListener, PropertyChangeListener
{
	@Override
	public String toString()
	{
		// Uses the host name, not the display name; a null host name becomes an empty string.
		return bypassOrBlankNull(getDeviceInfo().getHostname());
	}

	public static final String PROPERTY_SERIAL = "serial";
	public static final String PROPERTY_STATE = "state";
	public static final String PROPERTY_VIRTUAL = "virtual";
	public static final String PROPERTY_FEATURES = "features";
	public static final String PROPERTY_MODIFIED = "modified";
	public static final String PROPERTY_BROADCASTONLY = "broadcastOnly";
	public static final String PROPERTY_DISPLAYNAME = "displayName";
	public static final String PROPERTY_AUTHLEVEL = "authLevel";
	public static final String PROPERTY_STATUSPAGEHTML = "statusPageHtml";
	public static final String PROPERTY_SYSINFOREADERS = "sysinfoReaders";
	public static final String PROPERTY_LBUSSVGDOCUMENT = "lbusSvgDocument";


	/**
	 * Values in milliseconds, for example 55000 is 55 s and 300000 is 5 min.
	 */
	public static final int TIME_MS_REBOOTFW = 55000;
	public static final int TIME_MS_REBOOTFW_ADD = 10000;
	public static final int TIME_MS_REBOOTFW_COUNT = 23;
	public static final int TIME_MS_REBOOTFW_MAX = 300000;

	public static final int TIME_MS_REBOOT = 45000;
	public static final int TIME_MS_REBOOT_ADD = 10000;
	public static final int TIME_MS_REBOOT_COUNT = 8;
	public static final int TIME_MS_REBOOT_MAX = 112000;
	
	public static final int TIME_MS_NETCONFIGCHANGE = 15000;

	public static final int FIREWALL_MAX_RULE_COUNT = 5;

	/**
	 * isRebootingX counts REBOOTING and MAYBE_OFFLINE_REBOOTING as rebooting, and maybeOffline
	 * counts MAYBE_OFFLINE and MAYBE_OFFLINE_REBOOTING as maybe offline. Only ONLINE counts as up.
	 */
	public enum State {
		ONLINE, MAYBE_OFFLINE, OFFLINE, REBOOTING, MAYBE_OFFLINE_REBOOTING
	}

	private final String serial;
	private String displayName;
	private State state;
	private boolean virtual;
	private boolean modified = false;
	/**
	 * Starts true; setVirtual(true) clears it.
	 */
	private boolean broadcastOnly = true;
	private LoginData.User authLevel = LoginData.User.UNAUTHENTICATED;
	/**
	 * Both managers are created with this device and never replaced.
	 */
	private final ConnectionManager connMan = new ConnectionManager(this);
	private final de.solmevex.remoteconf.tcl.ConnectionManager connManTcl = new de.solmevex.remoteconf.tcl.ConnectionManager(this);
	private DeviceInfo deviceInfo = new DeviceInfo();
	private Inet4Address actualIPv4Addr;
	private Inet6Address actualIPv6Addr;
	private DeviceFeatures features = new DeviceFeatures();

	private String statusPageHtml = null;
	private String statusPageAddress;
	private DataAndMimeType statusPageSubHtml = null;
	private final HashMap<String, XmlInfo> xmlInfo = new HashMap<String, XmlInfo>();
	private SysinfoReaders sysinfoReaders = null;
	private Document lbusSvgDocument = null;
	private String statusPageSubHtmlPath;
	private FlexConfig flexconfig;
	private byte[] rawflexconfig;

	/**
	 * Bits of the numeric DeviceInfo state read by isStateForCommissioning: bit 0 has value 1 and
	 * bit 1 has value 2. The value -1 marks a missing or unparsable state.
	 */
	private static final int INFO_STATE_INVALID = -1;
	private static final int INFO_STATE_BITMASK_ENHANCED_SEC = 1 << 0;
	private static final int INFO_STATE_BITMASK_DEFAULT_PWD = 1 << 1;

	public IntusDevice(String serial)
	{
		// A null serial is refused, so equals, hashCode and the virtual display name fallback
		// always have one.
		if (serial == null) {
			throw new IllegalArgumentException("Serial must not be null");
		}

		this.serial = serial;

		// Lets tcpConnectionlost react when this device's own connection drops.
		connMan.addTcpStateListener(this);

		// setVirtual(false) still fires its event and recomputes the display name; setState then
		// moves the state from null to OFFLINE.
		setVirtual(false);
		setState(State.OFFLINE);

		this.getDeviceInfo().setSerial(serial);

		// Changes to location, contact or host name refresh the display name through propertyChange.
		this.getDeviceInfo().addPropertyChangeListener("location", this);
		this.getDeviceInfo().addPropertyChangeListener("contact", this);
		this.getDeviceInfo().addPropertyChangeListener("hostname", this);

		updateDisplayName();
	}

	public Inet4Address getActualIPv4Addr()
	{
		return actualIPv4Addr;
	}

	public String getSerial()
	{
		return serial;
	}

	public String getToolTipText()
	{
		return bypassOrBlankNull(getDeviceInfo().getLocation());
	}

	/**
	 * Returns a Boolean boxed from the primitive field, so it is never null.
	 */
	public Boolean isBroadcastOnly()
	{
		return broadcastOnly;
	}

	public void setBroadcastOnly(boolean broadcastOnly)
	{
		boolean oldValue = this.broadcastOnly;
		this.broadcastOnly = broadcastOnly;
		firePropertyChange(PROPERTY_BROADCASTONLY, oldValue, broadcastOnly);
	}

	public void setActualIPv4Addr(Inet4Address addr)
	{
		this.actualIPv4Addr = addr;
		// A new address can change the display name when location and host name are empty.
		updateDisplayName();
	}

	public Inet6Address getActualIPv6Addr()
	{
		return actualIPv6Addr;
	}

	public void setActualIPv6Addr(Inet6Address actualIPv6Addr)
	{
		this.actualIPv6Addr = actualIPv6Addr;
		updateDisplayName();
	}

	public ConnectionManager getConnMan()
	{
		return connMan;
	}

	public boolean isRebooting()
	{
		return State.REBOOTING.equals(state);
	}

	public boolean isRebootingX()
	{
		return State.REBOOTING.equals(state) || State.MAYBE_OFFLINE_REBOOTING.equals(state);
	}

	public void setRebooting()
	{
		// setUp(false) first moves to OFFLINE, clears the addresses and disconnects, so listeners
		// see OFFLINE before REBOOTING.
		setUp(false);
		setState(State.REBOOTING);
	}

	public void setRebootingX()
	{
		// Read before setUp(false) overwrites the state with OFFLINE. Without it,
		// MAYBE_OFFLINE_REBOOTING would be lost and the device would always end in REBOOTING.
		boolean oldX = State.MAYBE_OFFLINE_REBOOTING.equals(this.state);
		setUp(false);
		if(oldX) {
			setState(State.MAYBE_OFFLINE_REBOOTING);
		} else {
			setState(State.REBOOTING);
		}
	}

	public LoginData.User getAuthLevel()
	{
		return authLevel;
	}

	public void setAuthLevel(LoginData.User authLevel)
	{
		LoginData.User oldvalue = this.authLevel;
		this.authLevel = authLevel;
		firePropertyChange(PROPERTY_AUTHLEVEL, oldvalue, authLevel);
	}

	public void setUp(boolean up)
	{
		setState(up ? State.ONLINE : State.OFFLINE);
		
		// Only going down has side effects: each cleared address triggers a display name update,
		// then the connection is closed. Going up just sets ONLINE.
		if (!up){
			setActualIPv4Addr(null);
			setActualIPv6Addr(null);
			getConnMan().disconnect();
		} 
	}
	
	public void setMaybeOffline()
	{
		// A device that is REBOOTING or MAYBE_OFFLINE_REBOOTING keeps its rebooting marker; any
		// other state, ONLINE included, becomes MAYBE_OFFLINE.
		if(isRebootingX()){
			setState(State.MAYBE_OFFLINE_REBOOTING);
		} else {
			setState(State.MAYBE_OFFLINE);
		}
	}

	public boolean maybeOffline()
	{
		return State.MAYBE_OFFLINE.equals(state) || State.MAYBE_OFFLINE_REBOOTING.equals(state);
	}

	public boolean isUp()
	{
		return State.ONLINE.equals(state);
	}

	private void updateDisplayName()
	{
		DeviceInfo deviceInfo = getDeviceInfo();

		String location = deviceInfo.getLocation();
		String hostName = deviceInfo.getHostname();
		Inet4Address actualIpV4Address = getActualIPv4Addr();
		Inet6Address actualIpV6Address = getActualIPv6Addr();

		String actualIpV4AddressString = (actualIpV4Address != null ? actualIpV4Address.getHostAddress() : null);
		String actualIpV6AddressString = (actualIpV6Address != null ? actualIpV6Address.getHostAddress() : null);

		String displayName;

		if (!StringUtils.isEmpty(location)) {
			displayName = location;
		}

		else if (!StringUtils.isEmpty(hostName)) {
			displayName = hostName;
		}

		else if (!StringUtils.isEmpty(actualIpV4AddressString)) {
			displayName = actualIpV4AddressString;
		}

		else if (!StringUtils.isEmpty(actualIpV6AddressString)) {
			displayName = actualIpV6AddressString;
		}

		else if (isVirtual()) {
			displayName = serial;
		}

		else {
			displayName = "";
		}

		setDisplayName(displayName);
	}

	public void setDisplayName(String displayName)
	{
		String oldValue = this.displayName;
		this.displayName = displayName;
		firePropertyChange(PROPERTY_DISPLAYNAME, oldValue, displayName);

	}

	public String getDisplayName()
	{
		return displayName;
	}

	public de.solmevex.remoteconf.tcl.ConnectionManager getConnmanTcl()
	{
		return connManTcl;
	}

	public DeviceFeatures getFeatures()
	{
		return features;
	}

	public DeviceInfo getDeviceInfo()
	{
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceInfo deviceInfo)
	{
		// Detaches from the old DeviceInfo so that its later changes no longer touch this device's
		// display name.
		if (this.deviceInfo != null) {
			getDeviceInfo().removePropertyChangeListener("location", this);
			getDeviceInfo().removePropertyChangeListener("contact", this);
			getDeviceInfo().removePropertyChangeListener("hostname", this);
		}

		// A null argument is replaced by a fresh DeviceInfo. Together with the field initializer,
		// this keeps getDeviceInfo from returning null, which toString and getToolTipText rely on.
		if (deviceInfo == null) {
			deviceInfo = new DeviceInfo();
		}

		// No event is fired for the swap itself; only the display name event from
		// updateDisplayName follows.
		this.deviceInfo = deviceInfo;

		getDeviceInfo().addPropertyChangeListener("location", this);
		getDeviceInfo().addPropertyChangeListener("contact", this);
		getDeviceInfo().addPropertyChangeListener("hostname", this);

		updateDisplayName();
	}

	private static String bypassOrBlankNull(String str)
	{
		return (str != null ? str : "");
	}

	public boolean isVirtual()
	{
		return virtual;
	}

	public void setVirtual(boolean virtual)
	{
		boolean oldValue = this.virtual;
		this.virtual = virtual;
		firePropertyChange(PROPERTY_VIRTUAL, oldValue, virtual);

		// Turning virtual off leaves authLevel and broadcastOnly as they were.
		if (virtual) {
			// from virtual to real we retain the state! (usually offline...)
			setAuthLevel(LoginData.User.SETUP3);
			//we assume setup3 user, so we are allowed to "know" this
			setBroadcastOnly(false);
		}

		// Needed because virtual decides whether the serial is the display name fallback.
		updateDisplayName();
	}

	public synchronized State getState()
	{
		return state;
	}

	/**
	 * State changes only through the constructor, setUp, setRebooting, setRebootingX and
	 * setMaybeOffline. The event fires while this device's monitor is held, so listeners run
	 * inside that lock.
	 */
	private synchronized void setState(State state)
	{
		State oldValue = this.state;
		this.state = state;
		firePropertyChange(PROPERTY_STATE, oldValue, state);
	}

	public boolean isModified()
	{
		return modified;
	}

	public void setModified(boolean modified)
	{
		boolean oldValue = this.modified;
		this.modified = modified;
		firePropertyChange(PROPERTY_MODIFIED, oldValue, modified);
		updateDisplayName();
	}

	public String getStatusPageHtml()
	{
		return statusPageHtml;
	}

	public void setStatusPageHtml(String statusPageHtml)
	{
		String oldValue = this.statusPageHtml;
		this.statusPageHtml = statusPageHtml;
		firePropertyChange(PROPERTY_STATUSPAGEHTML, oldValue, this.statusPageHtml);
	}

	public String getStatusPageAddress()
	{
		return statusPageAddress;
	}

	public void setStatusPageAddress(String statusPageAddress)
	{
		// Not bound: no property change event is fired.
		this.statusPageAddress = statusPageAddress;
	}

	public DataAndMimeType getStatusPageSubHtml()
	{
		return statusPageSubHtml;
	}

	public String getStatusPageSubHtmlPath()
	{
		return statusPageSubHtmlPath;
	}

	/**
	 * Sets content and path together without firing an event.
	 */
	public void setStatusPageSubHtml(DataAndMimeType statusPageSubHtml, String path ){
		this.statusPageSubHtml = statusPageSubHtml;
		this.statusPageSubHtmlPath = path;
	}

	public HashMap<String, XmlInfo> getXmlInfos()
	{
		// Returns the live map, not a copy; callers fill and read it directly.
		return xmlInfo;
	}

	public SysinfoReaders getSysinfoReaders()
	{
		return sysinfoReaders;
	}

	public void setSysinfoReaders(SysinfoReaders sysinfoReaders)
	{
		SysinfoReaders oldValue =  this.sysinfoReaders;
		this.sysinfoReaders = sysinfoReaders;
		firePropertyChange(PROPERTY_SYSINFOREADERS, oldValue, sysinfoReaders);
	}

	public Document getLbusSvgDocument()
	{
		return lbusSvgDocument;
	}

	public void setLbusSvgDocument(Document lbusSvgDocument)
	{
		Document oldValue =  this.lbusSvgDocument;
		this.lbusSvgDocument = lbusSvgDocument;
		firePropertyChange(PROPERTY_LBUSSVGDOCUMENT, oldValue, lbusSvgDocument);
	}
	
	@Override
	public void tcpConnectionlost(TcpConnectionEvent e)
	{
		// Modified is cleared on every connection loss. A cause equal to
		// RebootScheduledException.class leads to REBOOTING, and any other cause leads to OFFLINE.
		// Both paths go through setUp(false), which clears the addresses and disconnects.
		setModified(false);

		if (RebootScheduledException.class.equals(e.getCause())) {
			setRebooting();
		}

		else {
			setUp(false);
		}
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt)
	{
		String propertyName = evt.getPropertyName();

		// The source check ignores events from a DeviceInfo that has since been replaced.
		if ((evt.getSource() == deviceInfo) && ("location".equals(propertyName) || "contact".equals(propertyName) || "hostname".equals(propertyName))) {
			updateDisplayName();
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		// Hashes only the serial, matching equals; the null branch never applies because the
		// constructor rejects null.
		result = prime * result + ((serial == null) ? 0 : serial.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		IntusDevice other = (IntusDevice) obj;
		if (serial == null) {
			if (other.serial != null) {
				return false;
			}
		}
		else if (!serial.equals(other.serial)) {
			return false;
		}
		return true;
	}

	@Override
	protected void finalize() throws Throwable
	{
		// When the object is finalized, the device is marked OFFLINE and its connection closed.
		setUp(false);
	}

	public void setFeaturesUpdate()
	{
		// The event carries null for both values, so listeners must reread getFeatures themselves.
		firePropertyChange(PROPERTY_FEATURES, null, null);
	}

	public void setFlexConfig(FlexConfig fc, byte[] rawflexconfig)
	{
		// Parsed and raw config are stored together and fire no event.
		this.flexconfig = fc;
		this.rawflexconfig = rawflexconfig;
	}

	public FlexConfig getFlexConfig()
	{
		return flexconfig;
	}
	
	public byte[] getRawflexconfig()
	{
		return rawflexconfig;
	}

	public boolean isStateForCommissioning()
	{
		// Returns true only when the DeviceInfo state parses as an integer with bits 0 and 1 both
		// set. Null or non-numeric text stays at -1 and returns false; the explicit check is
		// needed because -1 has every bit set. Examples: "3" and "7" give true, while "1" and "2"
		// give false.
		int istate = INFO_STATE_INVALID;
		String infoState = getDeviceInfo().getState();
		if (infoState != null){
			try{
				istate = Integer.parseInt(infoState);
			}catch (NumberFormatException e){};
		}
		if(istate == INFO_STATE_INVALID){
			return false;
		}

		int commision_bitmask = INFO_STATE_BITMASK_ENHANCED_SEC | INFO_STATE_BITMASK_DEFAULT_PWD;
		return ((istate & (INFO_STATE_BITMASK_ENHANCED_SEC | INFO_STATE_BITMASK_DEFAULT_PWD)) == (INFO_STATE_BITMASK_ENHANCED_SEC | INFO_STATE_BITMASK_DEFAULT_PWD));
	}
	
}
