package de.solmevex.remoteconf.tools.comparators;

import de.solmevex.remoteconf.datatype.IntusDevice;

/**
 * Compares devices with respect to a {@link String} property.
 * If one property is null and the other one is not, then the non-null one is {@link #isOrderAscending() ordered first iff this flag is true}.
 * If both properties are null, then the serial numbers are compared.
 */
abstract class DeviceAbstractSimpleStringComparator extends DeviceAbstractComparator {

	protected DeviceAbstractSimpleStringComparator(String displayName) {
		super(displayName);
	}

	
	@Override
	public final int compareAscending(IntusDevice o1, IntusDevice o2) {
		String value1 = getCriterionValueOf(o1);
		String value2 = getCriterionValueOf(o2);
		int relation;
		// If both values are missing, the devices are ordered by serial so that they still get a
		// fixed order.
		if ((value1 == null) && (value2 == null)) {
			String serial1 = o1.getSerial();
			String serial2 = o2.getSerial();
			relation = serial1.compareToIgnoreCase(serial2);
		} else if ((value1 == null) ^ (value2 == null)) {
			// If exactly one value is missing, that device sorts last when ascending and first
			// when descending.
			relation = (value1 == null) ? 1 : -1;
		}
		else {
			// Case is ignored, so "abc" and "ABC" compare as equal.
			relation = value1.compareToIgnoreCase(value2);
		}
		return relation;
	}

}
