package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.udp.Udp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.NoSuchElementException;

/**
 * BlockingTask specifically for searching a new device on the network in order to add it to the application.
 */
public final class AddDevice extends AbstractBlockingTask implements ActionListener {

	/** @param blockMessage A key from the language table specifying the message that the UI should show while this task is running. */
	public AddDevice(String blockMessage) {
		super(blockMessage);
	}

	@Override
	public void run() {
		// data must hold the address to search. Results come back through actionPerformed, because
		// this task is passed as the listener.
		InetAddress address = (InetAddress)data;
		Udp.getInstance(true).locate(this, address, "*");
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The source is expected to be a map of found devices. More than one entry throws, and an
		// empty map means nothing was found.
		@SuppressWarnings("unchecked")
		HashMap<String, IntusDevice> devices = (HashMap<String, IntusDevice>)e.getSource();
		if (devices.size()>1)
			throw new IllegalStateException("List should not contain more than one element");

		try {
			// On an empty map, next() throws NoSuchElementException, which is reported as a failed
			// search.
			IntusDevice device = devices.values().iterator().next();
			DeviceManager.getInstance().addDevice(device);
			succeed("msg.searchsuccess");
		}
		catch (NoSuchElementException ex) {
			// It seems that no device has been found
			fail("msg.searchfailed");
		}
	}
}
