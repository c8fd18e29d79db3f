/*
 * Orders devices by their device-info location, ignoring case; devices without one sort last
 * ascending, and two such devices fall back to serial order.
 */
package de.solmevex.remoteconf.tools.comparators;

import de.solmevex.remoteconf.datatype.IntusDevice;

public class DeviceLocationComparator extends DeviceAbstractSimpleStringComparator {

	public DeviceLocationComparator() {
		super("common.location");
	}

	@Override
	public String getCriterionValueOf(IntusDevice device) {
		return device.getDeviceInfo().getLocation();
	}

}
