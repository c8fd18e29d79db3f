/*
 * Keeps the application's set of known devices and the subset currently selected, guarded by the
 * instance monitor, and tells registered listeners about additions, removals and selection
 * changes. Each mutating method updates the sets first and then posts the matching event through
 * SwingUtilities.invokeLater. Listeners therefore run later on the event dispatch thread, in the
 * order the events were posted. Adding and removing devices also goes through
 * IntusDeviceUtils.disconnect and SysinfoManager registration.
 */
package de.solmevex.remoteconf;

import de.solmevex.remoteconf.beans.tree.SortCriterion;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tools.ExceptionHelper;
import de.solmevex.remoteconf.tools.IntusDeviceUtils;
import de.solmevex.remoteconf.tools.SetUtils;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.tools.comparators.DeviceAbstractComparator;
import de.solmevex.remoteconf.tools.comparators.DeviceHostnameComparator;
import de.solmevex.remoteconf.tools.comparators.DeviceIPv4Comparator;
import de.solmevex.remoteconf.tools.comparators.DeviceLocationComparator;
import de.solmevex.remoteconf.tools.comparators.DeviceSerialComparator;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.commons.lang3.StringUtils;

public final class DeviceManager {

	// sets

	private final Set<IntusDevice>	devices				= new HashSet<>();
	private final Set<IntusDevice>	selectedDevices		= new HashSet<>();

	// listener

	private final EventListenerList	listenerList		= new EventListenerList();

	// singleton pattern

	private DeviceManager() {
	}

	/**
	 * Holder idiom: the JVM creates INSTANCE once, lazily, on the first getInstance call, and
	 * class initialization makes that creation thread-safe.
	 */
	private static final class InstanceHolder {

		static final DeviceManager	INSTANCE	= new DeviceManager();
	}

	public static DeviceManager getInstance() {
		return InstanceHolder.INSTANCE;
	}

	public synchronized Set<IntusDevice> getDevices() {
		// Returns a read-only view rather than a copy, so later additions and removals show
		// through it.
		return Collections.unmodifiableSet(this.devices);
	}

	public synchronized void updateDeviceSelection(Set<IntusDevice> addedToSelection,
			Set<IntusDevice> removedFromSelection) {

		// Removal runs before addition, so a device in both arguments ends up selected: with
		// selection {A,B}, added {B,C} and removed {B}, the result is {A,B,C} and listeners get
		// count 3.
		this.selectedDevices.removeAll(removedFromSelection);
		this.selectedDevices.addAll(addedToSelection);

		// The count is taken now, while listeners run later on the event thread and receive the
		// caller's two sets as passed.
		this.fireDeviceSelectionChange(addedToSelection, removedFromSelection, this.selectedDevices.size());
	}

	public synchronized Set<IntusDevice> getSelectedDevices() {
		return Collections.unmodifiableSet(this.selectedDevices);
	}

	public synchronized IntusDevice getDevice() {

		IntusDevice selectedDevice = null;

		// Only a selection of exactly one device yields that device; zero or several selected
		// devices give null.
		if (this.selectedDevices.size() == 1) {
			selectedDevice = this.selectedDevices.iterator().next();
		}

		return selectedDevice;
	}

	public void setDevice(IntusDevice device) {
		// The current selection is copied as the removed set, so the result is exactly this one
		// device and listeners get a snapshot rather than the live set.
		this.updateDeviceSelection(new HashSet<>(Arrays.asList(device)), new HashSet<>(this.selectedDevices));
	}

	/**
	 * Triggers a
	 * {@link DeviceManagerListener#devicesRemoved(Set)} event.
	 */
	public synchronized void removeSelectedDevices() {

		// Snapshot taken before clear() below, so the removal event still carries the devices.
		HashSet<IntusDevice> removedDevices = new HashSet<>(this.selectedDevices);

		for (IntusDevice d : this.selectedDevices) {

			IntusDeviceUtils.disconnect(d);
			this.devices.remove(d);
			SysinfoManager.getInstance().unregister(d);
		}

		this.selectedDevices.clear();

		// One removal event covers all selected devices, whereas removeDevice fires once per
		// device.
		this.fireDevicesRemoveEvent(removedDevices);
	}

	/**
	 * Triggers a
	 * {@link DeviceManagerListener#devicesAdded(Set)} event.
	 */
	public synchronized void addDevices(Collection<IntusDevice> devices,
			boolean replaceExisting) {

		for (IntusDevice device : devices) {
			// Each device goes through addDevice separately, so listeners get one added event per
			// device actually added.
			this.addDevice(device, replaceExisting);
		}
	}

	/**
	 * Triggers a
	 * {@link DeviceManagerListener#devicesAdded(Set)} event.
	 */
	public synchronized void addDevice(IntusDevice device) {

		this.addDevice(device, true);
	}

	/**
	 * Triggers a
	 * {@link DeviceManagerListener#devicesAdded(Set)} event.
	 */
	private synchronized boolean addDevice(IntusDevice device,
			boolean replaceExisting) {

		boolean added = false;

		if (device != null) {

			if (replaceExisting) {

				// When an equal device is already stored, removing it first lets the new instance
				// take its place, so listeners see a removal followed by an addition; removeDevice
				// ignores null.
				IntusDevice oldDevice = SetUtils.getElement(this.devices, device);

				this.removeDevice(oldDevice);
			}

			// Without replacement, HashSet.add returns false for an equal device already present,
			// so nothing is fired or registered.
			added = this.devices.add(device);
		}

		if (added) {

			this.fireDevicesAddEvent(new HashSet<>(Arrays.asList(device)));
			SysinfoManager.getInstance().register(device);
		}

		return added;
	}

	/**
	 * Triggers a
	 * {@link DeviceManagerListener#devicesRemoved(Set)} event.
	 */
	public synchronized void removeDevice(IntusDevice device) {

		if (device != null) {

			IntusDeviceUtils.disconnect(device);

			// The device is disconnected even if it is not in the set; the event and unregistering
			// happen only on actual removal.
			boolean removed = this.devices.remove(device);

			if (removed) {

				this.fireDevicesRemoveEvent(new HashSet<>(Arrays.asList(device)));
				SysinfoManager.getInstance().unregister(device);
			}
		}
	}

	/**
	 * Triggers a
	 * {@link DeviceManagerListener#devicesRemoved(Set)} event.
	 */
	public synchronized void removeAllDevices() {

		// Listeners learn of the cleared selection only through the removal event; no
		// selection-change event is posted.
		this.selectedDevices.clear();

		Set<IntusDevice> removedDevices = new HashSet<>(this.devices);

		IntusDeviceUtils.disconnect(removedDevices);
		this.devices.clear();

		this.fireDevicesRemoveEvent(removedDevices);
		SysinfoManager.getInstance().unregister(removedDevices);
	}

	// private methods

	/**
	 * Triggers a
	 * {@link DeviceManagerListener#devicesRemoved(Set)} event.
	 */
	private synchronized void fireDevicesRemoveEvent(final Set<IntusDevice> devices) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				// getListeners returns an array copy, so listeners added during dispatch do not
				// join this loop.
				for (DeviceManagerListener listener : DeviceManager.this.listenerList.getListeners(DeviceManagerListener.class)) {
					listener.devicesRemoved(Collections.unmodifiableSet(devices));
				}
			}
		});
	}

	/**
	 * Triggers a
	 * {@link DeviceManagerListener#devicesAdded(Set)} event.
	 */
	private synchronized void fireDevicesAddEvent(final Set<IntusDevice> devices) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				for (DeviceManagerListener listener : DeviceManager.this.listenerList.getListeners(DeviceManagerListener.class)) {
					listener.devicesAdded(Collections.unmodifiableSet(devices));
				}
			}
		});
	}

	/**
	 * Triggers a
	 * {@link DeviceManagerListener#deviceSelectionChanged(Set, Set, int)} event.
	 */
	private synchronized void fireDeviceSelectionChange(final Set<IntusDevice> addedDevices,
			final Set<IntusDevice> removedDevices,
			final int selectionCount) {

		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {

				for (DeviceManagerListener listener : DeviceManager.this.listenerList.getListeners(DeviceManagerListener.class)) {
					listener.deviceSelectionChanged(addedDevices, removedDevices, selectionCount);
				}
			}
		});
	}

	/**
	 * Adds the specified listener to this
	 * {@link EventListenerList}.
	 * 
	 * @see EventListenerList
	 */
	public synchronized void addDeviceManagerListener(DeviceManagerListener listener) {
		this.listenerList.add(DeviceManagerListener.class, listener);
	}

	// static methods

	/**
	 * Returns the name of the passed
	 * {@link IntusDevice} that is currently shown in the JTree. Depends on the sort criterion for the tree entry.
	 */
	public static String getTreeName(IntusDevice device) {

		String treeName = "";

		// The active comparator's class decides which property labels the device; an unrecognized
		// comparator leaves the name empty.
		DeviceAbstractComparator comparator = SortCriterion.getInstance().getComparator();

		try {

			if (comparator instanceof DeviceSerialComparator) {
				treeName = device.getSerial();
			} else if (comparator instanceof DeviceLocationComparator) {
				treeName = device.getDeviceInfo().getLocation();
			} else if (comparator instanceof DeviceIPv4Comparator) {
				treeName = device.getDeviceInfo().getIpv4Address();
			} else if (comparator instanceof DeviceHostnameComparator) {
				treeName = device.getDeviceInfo().getHostname();
			}

		} catch (Exception e) {
			// Any exception, such as a NullPointerException from a null device, is swallowed and
			// leaves the name as it was.
			ExceptionHelper.ignore(e);
		} finally {
			if (StringUtils.isEmpty(treeName)) {
				// Null or empty names become the bracketed not-available text, for example a
				// device with an empty hostname under hostname sorting.
				treeName = "[" + TextManager.get("common.notavailable") + "]";
			}
		}

		return treeName;
	}

}
