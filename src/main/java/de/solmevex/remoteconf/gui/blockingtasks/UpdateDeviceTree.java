/*
 * Asks the UDP layer to relocate the given devices, skipping those for which isRebootingX is true,
 * and gets the devices it found back in actionPerformed as a map. Every found device is added to
 * the device manager. An empty map fails the task with a search-failed message; otherwise the map
 * is passed to succeed.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.udp.Udp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public final class UpdateDeviceTree extends AbstractBlockingTask implements ActionListener {
	private final List<IntusDevice> devices;
	private final boolean ignoreNewDevices;
	
	public UpdateDeviceTree(final Collection<IntusDevice> terminals, final String blockMessage, final boolean ignoreNewDevices) {
		super(blockMessage);
		// Copied into a new list, so later changes to the caller's collection do not change which
		// devices are relocated.
		this.devices = new ArrayList<IntusDevice>(terminals);
		this.ignoreNewDevices = ignoreNewDevices;
	}

	public void run() {
		List<IntusDevice> nonRebootingDevices = new Vector<IntusDevice>();
		for (final IntusDevice device : devices) {
			if (!device.isRebootingX()) {
				nonRebootingDevices.add(device);
			}
		}
		
		Udp.getInstance().relocate(this, nonRebootingDevices, ignoreNewDevices);
	}

	public void actionPerformed(final ActionEvent e) {
		final HashMap<String, IntusDevice> devices = (HashMap<String, IntusDevice>) e.getSource();
		DeviceManager.getInstance().addDevices(devices.values(), false);
		if (devices.isEmpty()) {
			fail("msg.searchfailed");
		} else {
			succeed(null, devices);
		}
	}
}
