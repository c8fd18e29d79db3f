/*
 * Orders devices by serial number, ignoring case, through the shared string comparison of the base
 * class.
 */
package de.solmevex.remoteconf.tools.comparators;

import de.solmevex.remoteconf.datatype.IntusDevice;

public class DeviceSerialComparator extends DeviceAbstractSimpleStringComparator {

	public DeviceSerialComparator() {
		super("common.serial_number");
	}

	@Override
	public String getCriterionValueOf(IntusDevice device) {
		return device.getSerial();
	}

}
