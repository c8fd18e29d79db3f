/*
 * Orders devices by their device-info hostname, ignoring case; devices without one sort last
 * ascending, and two such devices fall back to serial order.
 */
package de.solmevex.remoteconf.tools.comparators;

import de.solmevex.remoteconf.datatype.IntusDevice;

public class DeviceHostnameComparator extends DeviceAbstractSimpleStringComparator {

	public DeviceHostnameComparator() {
		super("common.hostname");
	}

	@Override
	public String getCriterionValueOf(IntusDevice device) {
		return device.getDeviceInfo().getHostname();
	}

}
