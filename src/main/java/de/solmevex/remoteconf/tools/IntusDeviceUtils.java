/*
 * Static helpers for IntusDevice instances. They reduce a collection to the lowest authentication
 * level shared by all of its devices, and use JavaBeans introspection to check that every device
 * reports a feature flag as true. They also render one device's details as HTML table rows for a
 * status view, and close both connection managers of one or many devices. The methods share no
 * state, and only disconnect changes the devices it is given.
 */
package de.solmevex.remoteconf.tools;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.beans.DeviceFeatures;
import de.solmevex.remoteconf.beans.IPv6Address;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.tcp.ConnectionManager;

import java.beans.BeanInfo;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Iterator;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringEscapeUtils;

public final class IntusDeviceUtils {

  /**
   * Returns the lowest LoginData.User constant, by declaration order, found among the devices. An
   * empty collection yields UNAUTHENTICATED. A null collection, or a device with a null level,
   * throws NullPointerException.
   */
  public static LoginData.User getMinimalCommonAuthLevel(
      Collection<IntusDevice> devices) {

    LoginData.User commonAuthLevel = LoginData.User.UNAUTHENTICATED;

    if (!devices.isEmpty()) {
      // Starts from the last declared constant so that any device level compares lower or equal.
      // For example, with device levels at ordinals 2 and 1, the result ends at the constant with
      // ordinal 1.
      commonAuthLevel = LoginData.User.values()[LoginData.User.values().length - 1];
      Iterator<IntusDevice> iterator = devices.iterator();

      // Once the running minimum is UNAUTHENTICATED, the remaining devices are not consulted.
      while (iterator.hasNext() && !LoginData.User.UNAUTHENTICATED.equals(commonAuthLevel)) {
        IntusDevice device = iterator.next();

        LoginData.User deviceAuthLevel = device.getAuthLevel();
        if (deviceAuthLevel.compareTo(commonAuthLevel) < 0) {
          commonAuthLevel = deviceAuthLevel;
        }
      }
    }

    return commonAuthLevel;
  }


  /**
   * Checks the capability for the given feature for ALL devices in the given list.
   * 
   * @param devices The devices to check
   * @param feature The feature to check for
   * @return {@code true} if all devices support the feature, {@code false} otherwise.
   */
	public static boolean checkCapability(final Collection<IntusDevice> devices, final DeviceFeatures.DeviceFeature feature)
		{
		// Stays true unless some device's getter returns something other than Boolean.TRUE. If no
		// DeviceFeatures property matches the feature's property name, or that property has no
		// read method, the method returns true.
		boolean capable = true;

		// A null feature, or a null or empty collection, gives false rather than a vacuous true.
		if (feature != null && devices != null && !devices.isEmpty())
			{
			try
				{
				// Identify property on device feature class
				final BeanInfo beanInfo = Introspector.getBeanInfo(DeviceFeatures.class);
				final PropertyDescriptor[] propertyDescriptors = beanInfo.getPropertyDescriptors();
				PropertyDescriptor pd = null;
				for (int propertyDescriptorIndex = 0; propertyDescriptorIndex < propertyDescriptors.length && capable; propertyDescriptorIndex++)
					{
					pd = propertyDescriptors[propertyDescriptorIndex];
					// The feature's property name must equal the bean property name that
					// Introspector derives from the getter.
					if (pd.getName().equals(feature.getPropertyName()))
						{
						// Check this feature for each device until a device doesn't support this feature
						final Method getter = pd.getReadMethod();
						if (getter != null)
							{
							final Iterator<IntusDevice> iterator = devices.iterator();
							IntusDevice device = null;
							
							while (iterator.hasNext() && capable)
								{
								device = iterator.next();
							  // A null or FALSE result marks the collection as incapable. Both the
							  // device loop and the descriptor loop then stop.
							  capable &= Boolean.TRUE.equals(getter.invoke(device.getFeatures(), ArrayUtils.EMPTY_OBJECT_ARRAY));
								}
							}
						}
					}
				}
			catch (RuntimeException e)
				{
				// Unchecked exceptions are rethrown, such as the NullPointerException for a device
				// whose getFeatures() is null. Checked ones, such as IntrospectionException or an
				// InvocationTargetException from the getter, are logged and give false.
				throw e;
				}
			catch (Exception e)
				{
				capable = false;
				MyLogger.getInstance().logIllegalState(e);
				}
			}
		else
			{
			capable = false;
			}

		return capable;
		}

	/**
	 * Builds HTML table rows describing one device. Returns null for a null device, and expects
	 * getDeviceInfo() to be non-null because it is dereferenced without a check.
	 */
	public static String createStatusPage(final IntusDevice device) {
		
		if (device == null) {
			return null;
		}

		// Device text is HTML-escaped before being concatenated into markup. The auth level below
		// is used as its toString returns it.
		String serial = StringEscapeUtils.escapeHtml4(device.getSerial());
		String model = StringEscapeUtils.escapeHtml4(device.getDeviceInfo().getModel());
		String ipv4Address = StringEscapeUtils.escapeHtml4(device.getDeviceInfo().getIpv4Address());
		final boolean ipv4DHCP = device.getDeviceInfo().isIpv4DHCP();
		String ipv4Gateway = StringEscapeUtils.escapeHtml4(device.getDeviceInfo().getIpv4Gateway());

		Collection<IPv6Address> ipv6Addresses = device.getDeviceInfo().getIpv6Addresses();
		
		String versionMonitor = StringEscapeUtils.escapeHtml4(device.getDeviceInfo().getVersionMonitor());
		String versionServer = StringEscapeUtils.escapeHtml4(device.getDeviceInfo().getVersionServer());
		String versionTcl = StringEscapeUtils.escapeHtml4(device.getDeviceInfo().getVersionTCL());
		String versionIGraph = StringEscapeUtils.escapeHtml4(device.getDeviceInfo().getVersionIGRAPH());
		String versionISound = StringEscapeUtils.escapeHtml4(device.getDeviceInfo().getVersionISOUND());
		String versionFirmware = StringEscapeUtils.escapeHtml4(device.getDeviceInfo().getVersionFirmware());

		String sysContact = StringEscapeUtils.escapeHtml4(device.getDeviceInfo().getContact());
		String sysLocation = StringEscapeUtils.escapeHtml4(device.getDeviceInfo().getLocation());
		
		String status = device.getAuthLevel().toString();
		
		String hostname = StringEscapeUtils.escapeHtml4(device.getDeviceInfo().getHostname());

		final StatusPageBuilder sb = new StatusPageBuilder();

    // A virtual device gets a single virtual row. A real device gets a row only in the four listed
    // states; any other state adds nothing.
    if ( !device.isVirtual() )
      {
      switch ( device.getState() )
          {
          case MAYBE_OFFLINE:
            sb.append( "<tr><td></td><td class=" + "\"state_connecting\">" + TextManager.get( "statepage.connecting" ) + "</td></tr>" );
            break;
          case MAYBE_OFFLINE_REBOOTING:
            sb.append( "<tr><td></td><td class=" + "\"state_rebooting\">" + TextManager.get( "statepage.connecting-rebooting" ) + "</td></tr>" );
            break;
          case OFFLINE:
            sb.append( "<tr><td></td><td class=" + "\"state_offline\">" + TextManager.get( "statepage.offline" ) + "</td></tr>" );
            break;
          case REBOOTING:
            sb.append( "<tr><td></td><td class=" + "\"state_rebooting\">" + TextManager.get( "statepage.rebooting" ) + "</td></tr>" );
            break;
          default:
            break;
          }
      }
    else
      {
      sb.append( "<tr><td></td><td class=\"virtual\">" + TextManager.get( "statepage.virtual" ) + "</td></tr>" );
      }

    // Debug fixed pace indicator
    if ( Test.isDebugFixedPace() && device.getFeatures().isFixedPace() )
      {
      sb.append( "<tr><td><h2>WARNING: FIXED PACE</h2></td></tr>" );
      }

    sb.append( "<tr><td>" + TextManager.get( "common.authlevel" ) + ":</td><td>" + status + "</td></tr>" );
		sb.append("<tr><td>" + TextManager.get("common.device_description") + ":</td><td>" + model + "</td></tr>");
		sb.append("<tr><td>" + TextManager.get("common.serial_number") + ":</td><td>" + serial + "</td></tr>");
		sb.appendEmptyRow();

		if (hostname != null && !hostname.isEmpty()) {
			sb.append("<tr><td>" + TextManager.get("common.hostname") + ":</td><td>" + hostname + "</td></tr>");
		}

		if (ipv4Address != null && !ipv4Address.isEmpty())
			{
			sb.append("<tr><td>" + TextManager.get("common.ipv4_addr") + ":</td><td>" + ipv4Address +  ( device.isUp() && ipv4DHCP ? " DHCP" : "" ) + "</td></tr>");
			}

		if (ipv4Gateway != null && !ipv4Gateway.isEmpty()) {
			sb.append("<tr><td>" + TextManager.get("common.ipv4_gateway") + ":</td><td>" + ipv4Gateway + "</td></tr>");
		}

		if (ipv6Addresses != null && !ipv6Addresses.isEmpty()) {

			for (final IPv6Address ipv6Addr : ipv6Addresses) {
				
				IPv6Address.Mode mode = ipv6Addr.getMode();

				// While the device is up, each IPv6 row gets "/prefix" plus the mode name unless
				// the mode is UNKNOWN, e.g. "fe80::1/64". While it is down, only the address is
				// shown.
				sb.append( "<tr><td>" + TextManager.get( "common.ipv6_addr" ) + ":</td><td>" + StringEscapeUtils.escapeHtml4( ipv6Addr.getAddress() ) +
						       ( device.isUp() ? ( "/" + ipv6Addr.getPrefixLength() + ( mode == IPv6Address.Mode.UNKNOWN ? "" : " " + mode.name() ) ) : "" ) + "</td></tr>" );
			}
		}
		sb.appendEmptyRow();

		// The firmware heading row is always emitted. With a version it shows a colon and the
		// version; without one the label stands alone over an empty cell. The component versions
		// below are indented under it.
		if (versionFirmware != null && !versionFirmware.isEmpty()) {
			sb.append("<tr class=\"firmware_headline\"><td>" + TextManager.get("label.versionfirmwarepackage")
					+ ":</td><td class=\"firmware_headline\">" + versionFirmware + "</td></tr>");
		} else {
			sb.append("<tr><td class=\"firmware_headline\">" + TextManager.get("label.versionfirmwarepackage")
					+ "</td><td></td></tr>");
		}

		if (versionMonitor != null && !versionMonitor.isEmpty()) {
			sb.append("<tr><td class=\"indented\">" + TextManager.get("label.versionmonitor") + ":</td><td>"
					+ versionMonitor + "</td></tr>");
		}

		if (versionServer != null && !versionServer.isEmpty()) {
			sb.append("<tr><td class=\"indented\">" + TextManager.get("label.versionserver") + ":</td><td>"
					+ versionServer + "</td></tr>");
		}

		if (versionTcl != null && !versionTcl.isEmpty()) {
			sb.append("<tr><td class=\"indented\">" + TextManager.get("label.versiontcl") + ":</td><td>" + versionTcl
					+ "</td></tr>");
		}

		if (versionIGraph != null && !versionIGraph.isEmpty()) {
			sb.append("<tr><td class=\"indented\">" + TextManager.get("label.versionigraph") + ":</td><td>"
					+ versionIGraph + "</td></tr>");
		}

		if (versionISound != null && !versionISound.isEmpty()) {
			sb.append("<tr><td class=\"indented\">" + TextManager.get("label.versionisound") + ":</td><td>"
					+ versionISound + "</td></tr>");
		}
		sb.appendEmptyRow();

		if (sysLocation != null && !sysLocation.isEmpty()) {
			sb.append("<tr><td>" + TextManager.get("common.location") + ":</td><td>" + sysLocation + "</td></tr>");
		}

		if (sysContact != null && !sysContact.isEmpty()) {
			sb.append("<tr><td>" + TextManager.get("common.contact") + ":</td><td>" + sysContact + "</td></tr>");
		}

		// A device in a state for commissioning gets an extra hint row after a blank separator.
		if (device.isStateForCommissioning()) {
			sb.appendEmptyRow();
			sb.append("<tr><td></td><td class=\"firmware_headline\">" + TextManager.get("msg.commissioning_info")
					+ "</td></tr>");
		}

		return sb.toString();
	}
	
	/**
	 * Disconnects the given device.
	 *
	 * @param device The device to disconnect.
	 */
  public static void disconnect( final IntusDevice device )
  	{
    // Needs a non-null device with both connection managers non-null. The TCP manager is closed
    // first; if its disconnect throws, the tcl manager's disconnect is not called.
    final ConnectionManager cman = device.getConnMan();
    final de.solmevex.remoteconf.tcl.ConnectionManager cmanTcl = device.getConnmanTcl();

    cman.disconnect();
    cmanTcl.disconnect();
  	}
  
	/**
	 * Disconnects the given devices.
	 *
	 * @param devices The devices to disconnect.
	 */
  public static void disconnect( final Collection<IntusDevice> devices )
	  {
	  // Devices are disconnected in iteration order, and an exception from one stops the loop
	  // before later devices.
	  for ( final IntusDevice device : devices )
	    {
	    disconnect( device );
	    }
	  }
  
}
