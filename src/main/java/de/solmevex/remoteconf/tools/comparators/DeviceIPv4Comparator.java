/*
 * Orders devices numerically by their dotted IPv4 address, octet by octet, rather than as text.
 */
package de.solmevex.remoteconf.tools.comparators;

import de.solmevex.remoteconf.datatype.IntusDevice;

public class DeviceIPv4Comparator extends DeviceAbstractComparator {

	private final DeviceSerialComparator serialComparator = new DeviceSerialComparator();

	public DeviceIPv4Comparator() {
		super("common.ipv4_addr");
	}

	@Override
	public int compareAscending(IntusDevice o1, IntusDevice o2) {
		// Devices without an IPv4 address sort after all others when ascending; if both lack one,
		// serial order decides.
		if ((getCriterionValueOf(o1) == null) && (getCriterionValueOf(o2) == null)) {
			return this.serialComparator.compare(o1, o2);
		} else if (getCriterionValueOf(o1) == null) {
			return 1;
		} else if (getCriterionValueOf(o2) == null) {
			return -1;
		}
		
		String[] octets1 = getCriterionValueOf(o1).split("\\.");
		String[] octets2 = getCriterionValueOf(o2).split("\\.");
		Integer i1=-1;
		Integer i2=-1;

		// Here we can expect that all octets are correct.
		for (int octet_index=0; octet_index<4 && i1.equals(i2); octet_index++) {
			i1 = Integer.parseInt(octets1[octet_index]);
			i2 = Integer.parseInt(octets2[octet_index]);
		}
		
		return i1.compareTo(i2);
	}

	@Override
	public String getCriterionValueOf(IntusDevice device) {
		return device.getDeviceInfo().getIpv4Address();
	}

}
