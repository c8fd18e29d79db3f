/*
 * Turns tree selection events into device selection. Each added or removed path that reaches
 * device depth is counted against the device at that depth, so a device stays selected while any
 * selected path still runs through it. The net changes are then passed to
 * DeviceManager.updateDeviceSelection. A running count of all selected paths decides which panel
 * the main window shows: the status panel for one device, the sysinfo panel for one SysinfoDevice,
 * and the start panel otherwise.
 */
package de.solmevex.remoteconf.gui.tree;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.beans.sysinfo.SysinfoDevice;
import de.solmevex.remoteconf.datatype.IntusDevice;

import java.util.HashMap;
import java.util.HashSet;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

class DeviceTreeSelectionHandler implements TreeSelectionListener {
	private static final int PATH_LEVEL_INDEX_DEVICE = 2;
	/**
	 * This is a running total over all events, so it is only correct if every selection change
	 * arrives here as an event.
	 */
	private int selectionCount = 0; // wg. aktueller Anzeige
	/**
	 * Maps each device to the number of currently selected paths that pass through it. An entry is
	 * removed when its count reaches zero.
	 */
	private final HashMap<IntusDevice, Integer> devicePathCounts = new HashMap<IntusDevice, Integer>();

	@Override
	public void valueChanged(TreeSelectionEvent pEvent) {
		int pathCount;
		TreePath[] paths = pEvent.getPaths();
		HashSet<IntusDevice> addedDevices    = new HashSet<IntusDevice>(pathCount = paths.length);
		HashSet<IntusDevice> removedDevices  = new HashSet<IntusDevice>(pathCount);
		for (int pathIndex = 0; pathIndex < pathCount; pathIndex++) {
			TreePath path = paths[pathIndex];
			boolean addedPath = pEvent.isAddedPath(pathIndex);
			selectionCount += addedPath ? 1 : -1;
			// Root and model-name paths are too short to hold a device, so they change only
			// selectionCount.
			if (path.getPathCount() > PATH_LEVEL_INDEX_DEVICE) {
				IntusDevice device = (IntusDevice)path.getPathComponent(PATH_LEVEL_INDEX_DEVICE);
				Integer count = devicePathCounts.get(device);
				// Example: a device node and a port below it are selected, giving count 2.
				// Deselecting the port gives 1, so the device is reported as added. Deselecting
				// the device node then gives 0, so it is reported as removed.
				int newCount = (count == null ? 0 : count.intValue()) + (addedPath ? 1 : -1);
				if (newCount > 0) {
					devicePathCounts.put(device, newCount);
					// If one event touches a device several times, it moves between the two sets
					// and only its last outcome is passed on.
					removedDevices.remove(device);
					addedDevices.add(device);
				} else {
					devicePathCounts.remove(device);
					addedDevices.remove(device);
					removedDevices.add(device);
				}
			}
		}
		DeviceManager.getInstance().updateDeviceSelection(addedDevices, removedDevices);
		// With exactly one selected path, the new lead path is that path, and its last component
		// picks the panel.
		if (selectionCount == 1) {
			TreePath path = pEvent.getNewLeadSelectionPath();
			Object lastPathComponent = path.getLastPathComponent();
			if (lastPathComponent instanceof IntusDevice) { // one selected device
				IntusRemoteConf.getMainWindow().showStatusPanel();
			} else if (lastPathComponent instanceof SysinfoDevice) {
				IntusRemoteConf.getMainWindow().showSysinfoDevicePanel();
			} else {
				IntusRemoteConf.getMainWindow().showStartPanel();
			}
		} else {
			IntusRemoteConf.getMainWindow().showStartPanel();
		}
	}
}
