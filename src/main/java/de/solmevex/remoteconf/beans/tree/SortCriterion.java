/*
 * Holds a single shared model of the current device comparator and sort direction, restored from
 * SettingsManager when first used. Each setter fires a property change and writes the new value
 * back to the settings. setOrderAscending calls into the current comparator, so a comparator must
 * be set before any direction change. Choosing a different comparator resets the direction to
 * ascending.
 */
package de.solmevex.remoteconf.beans.tree;

import com.jgoodies.binding.beans.Model;

import de.solmevex.remoteconf.tools.SettingsManager;
import de.solmevex.remoteconf.tools.comparators.DeviceAbstractComparator;
import de.solmevex.remoteconf.tools.comparators.DeviceHostnameComparator;
import de.solmevex.remoteconf.tools.comparators.DeviceIPv4Comparator;
import de.solmevex.remoteconf.tools.comparators.DeviceLocationComparator;
import de.solmevex.remoteconf.tools.comparators.DeviceSerialComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SortCriterion extends Model {

	public static final String PROPERTY_COMPARATOR = "comparator";
	public static final String PROPERTY_ORDERASCENDING = "orderAscending";
	public static final String PROPERTY_ORDERTEXTREPRESENTATION = "orderTextRepresentation";
	
	private static final String CHAR_ASCENDING = "\u2191";
	private static final String CHAR_DESCENDING = "\u2193";

	/**
	 * The order matters because index 0 is the fallback. A stored class is matched only against
	 * the instances listed here.
	 */
	public static final List<DeviceAbstractComparator> COMPARATORS = Collections.unmodifiableList(
			new ArrayList<DeviceAbstractComparator>() {
				{
					add(new DeviceHostnameComparator());
					add(new DeviceIPv4Comparator());
					add(new DeviceLocationComparator());
					add(new DeviceSerialComparator());
				}
			});

	private DeviceAbstractComparator comparator;
	private boolean orderAscending;
	private String orderTextRepresentation;

	/**
	 * The holder class creates the instance on the first getInstance call, and class
	 * initialization makes that lazy creation thread-safe.
	 */
	private static final class InstanceHolder {
		static final SortCriterion INSTANCE = new SortCriterion();
    } 
  
	public static SortCriterion getInstance() { 
		return InstanceHolder.INSTANCE; 
	}

	private SortCriterion() {
		String comparatorClassName = SettingsManager.getInstance().getTreeComparatorClassName();
		boolean ascending = SettingsManager.getInstance().getTreeComparatorAscendingState();

		// all known comparators must be registered in the array {@link #COMPARATORS}
		try {
			Class<?> comparatorClass = Class.forName(comparatorClassName);
			// The getComparator() == null test ends the loop at the first instance of the stored
			// class. isInstance also matches subclasses.
			for (int comparator_index = 0; (comparator_index < COMPARATORS.size()) && getComparator() == null; comparator_index++) {
				DeviceAbstractComparator comparator = COMPARATORS.get(comparator_index);
				if (comparatorClass.isInstance(comparator)) {
					setComparator(comparator);
				}
			}

		} catch (ClassNotFoundException e) {
			// unknown class, the default comparator is set below
		} finally {
			// Runs after both the normal path and a missing class, so a comparator is always set
			// before setOrderAscending dereferences it.
			if (getComparator() == null) {
				setComparator(COMPARATORS.get(0));
			}
		}

		// setComparator has just forced ascending to true and saved it, so this restores the
		// direction read from the settings.
		setOrderAscending(ascending);
	}

	public DeviceAbstractComparator getComparator() {
		return comparator;
	}

	public void setComparator(DeviceAbstractComparator comparator) {
		DeviceAbstractComparator oldValue = this.comparator;
		this.comparator = comparator;
		firePropertyChange(PROPERTY_COMPARATOR, oldValue, comparator);

		SettingsManager.getInstance().setTreeComparatorClassName(comparator.getClass().getCanonicalName());
		// The check compares references, so setting the same instance again keeps the current
		// direction.
		if (oldValue != comparator) {
			setOrderAscending(true);
		}
	}

	public boolean isOrderAscending() {
		return orderAscending;
	}

	public void setOrderAscending(boolean orderAscending) {
		// The direction is passed into the comparator itself, which needs a non-null comparator.
		comparator.setOrderAscending(orderAscending);
		boolean oldValue = this.orderAscending;
		this.orderAscending = orderAscending;
		firePropertyChange(PROPERTY_ORDERASCENDING, oldValue, orderAscending);
		
		// Derives the arrow shown for the direction: ascending gives the up arrow.
		setOrderTextRepresentation(orderAscending ? CHAR_ASCENDING : CHAR_DESCENDING);
		
		SettingsManager.getInstance().setTreeComparatorAscandingState(orderAscending);
	}

	public String getOrderTextRepresentation() {
		return orderTextRepresentation;
	}

	public void setOrderTextRepresentation(String orderTextRepresentation) {
		String oldValue = this.orderTextRepresentation;
		this.orderTextRepresentation = orderTextRepresentation;
		firePropertyChange(PROPERTY_ORDERTEXTREPRESENTATION, oldValue, orderTextRepresentation);
	}
}
