package de.solmevex.remoteconf;

import de.solmevex.remoteconf.datatype.IntusDevice;

import java.util.EventListener;
import java.util.Set;

/**
 * Listener for the
 * {@link DeviceManager}.
 */
interface DeviceManagerListener extends EventListener {

	/**
	 * This event is fired if a device was removed from the {@link DeviceManager}. Please note that these might be several devices.
	 */
	public void devicesRemoved(Set<IntusDevice> devices);

	/**
	 * This event is fired if a device was added to the {@link DeviceManager}. Please note that these might be several devices.
	 */
	public void devicesAdded(Set<IntusDevice> devices);

	/**
	 * This event is fired if the selection of devices has changed.
	 */
	public void deviceSelectionChanged(Set<IntusDevice> addedDevices,
			Set<IntusDevice> removedDevices,
			int selectionCount);
}
