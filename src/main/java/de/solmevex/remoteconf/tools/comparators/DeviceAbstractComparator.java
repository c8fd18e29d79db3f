package de.solmevex.remoteconf.tools.comparators;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tools.TextManager;

import java.util.Comparator;

/**
 * A device comparator for custom columns.
 */
public abstract class DeviceAbstractComparator implements Comparator<IntusDevice> {
	
	private final String displayName;
	private boolean orderAscending = true;	// used to reverse order when column header is clicked again

	
	/**
	 * displayName is a TextManager key such as "common.hostname", not the text shown.
	 */
	protected DeviceAbstractComparator(String displayName) {
		this.displayName = displayName;
	}

	
	public boolean isOrderAscending() {
		return this.orderAscending;
	}

	public void setOrderAscending(boolean orderAscending) {
		this.orderAscending = orderAscending;
	}


	@Override
	public final int compare(IntusDevice o1, IntusDevice o2) {
		// Descending order only flips the sign of the ascending result, so subclasses implement a
		// single direction.
		int sign = orderAscending ? 1 : -1;
		return sign * compareAscending(o1, o2);
	}

	/**
	 * Compare two devices with respect to this comparator in ascending order, i.e. irrespective of {@link #isOrderAscending() }
	 * @param o1
	 * @param o2
	 * @return negative integer, zero, or a positive integer as the first argument is less than, equal to, or greater than the second.
	 */
	public abstract int compareAscending(IntusDevice o1, IntusDevice o2);

	/**
	 * Get the value that this comparator sorts by.
	 * @param device
	 * @return Value to compare on
	 */
	public abstract String getCriterionValueOf(IntusDevice device);

	/**
	 * @return The localized display name of this criterion.
	 */
	@Override
	public final String toString() {
		// The key is looked up on every call, so the name follows the current language.
		return TextManager.get(displayName);
	}
	
}
