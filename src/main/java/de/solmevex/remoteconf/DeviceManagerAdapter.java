/*
 * Implements every DeviceManagerListener callback as an empty method, so a subclass overrides only
 * the events it needs.
 */
package de.solmevex.remoteconf;

import de.solmevex.remoteconf.datatype.IntusDevice;

import java.util.Set;

/**
 * Adapter for the
 * {@link DeviceManagerListener}.
 */
public class DeviceManagerAdapter implements DeviceManagerListener {

	@Override
	public void devicesRemoved(Set<IntusDevice> devices) {}

	@Override
	public void devicesAdded(Set<IntusDevice> devices) {}

	@Override
	public void deviceSelectionChanged(Set<IntusDevice> addedDevices,
			Set<IntusDevice> removedDevices,
			int selectionCount) {}
}
