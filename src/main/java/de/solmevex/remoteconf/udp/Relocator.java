package de.solmevex.remoteconf.udp;

import de.solmevex.remoteconf.datatype.IntusDevice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Locates one device or a list of devices again and waits for the result.
 * Devices that are not rebooting show MAYBE_OFFLINE while they are asked; a device that answers is
 * set ONLINE by Locate. A silent device is marked down: under the reboot check it stays
 * MAYBE_OFFLINE(_REBOOTING), a rebooting device keeps its reboot marker, any other goes OFFLINE.
 * Then the listener, if any, is notified: the single form with the device as the event source,
 * the list form with a HashMap (serial to device) of the devices that answered.
 */
class Relocator implements Runnable {

	/** Wait for a Locate beyond its own timeout, in case it never reports. */
	private static final int LOCATE_WAIT = Udp.UDP_TIMEOUT + Udp.UDP_TIMEOUT_LONG;

	private final IntusDevice device;
	private final List<IntusDevice> devices;
	private final ActionListener listener;
	private final boolean ignoreNewDevices;
	private boolean rebootCheck = false;

	/**
	 * Relocates one device: by unicast to its last address, else or if silent by broadcast.
	 * @param listener may be null
	 */
	Relocator(IntusDevice device, ActionListener listener) {
		this.device = device;
		this.devices = null;
		this.listener = listener;
		this.ignoreNewDevices = true;
	}

	/**
	 * Searches all devices by broadcast and matches the list.
	 * @param ignoreNewDevices false: devices not in the list are added to the result
	 * @param listener may be null
	 */
	Relocator(List<IntusDevice> devices, ActionListener listener, boolean ignoreNewDevices) {
		this.device = null;
		this.devices = new ArrayList<IntusDevice>(devices);
		this.listener = listener;
		this.ignoreNewDevices = ignoreNewDevices;
	}

	/**
	 * Used while a device reboots: a silent device becomes MAYBE_OFFLINE(_REBOOTING).
	 */
	void setRebootCheck() {
		this.rebootCheck = true;
	}

	@Override
	public void run() {
		if (this.device != null) {
			runSingle();
		} else {
			runList();
		}
	}

	private void runSingle() {
		markAsked(this.device);
		InetAddress address = (this.device.getActualIPv6Addr() != null) ? this.device.getActualIPv6Addr() : this.device.getActualIPv4Addr();
		if (address != null) {
			final InetAddress target = address;
			locateAndWait(new Locating() {
				@Override
				public void start(ActionListener l) {
					Udp.getInstance().locate(l, Relocator.this.device, target);
				}
			});
		}
		if (!this.device.isUp()) {
			locateAndWait(new Locating() {
				@Override
				public void start(ActionListener l) {
					Udp.getInstance().locate(l, Relocator.this.device, true);
				}
			});
		}
		markSilent(this.device);
		if (this.listener != null) {
			this.listener.actionPerformed(new ActionEvent(this.device, ActionEvent.ACTION_PERFORMED, "relocate"));
		}
	}

	private void runList() {
		for (IntusDevice d : this.devices) {
			markAsked(d);
		}
		final Object[] result = new Object[1];
		locateAndWait(new Locating() {
			@Override
			public void start(final ActionListener l) {
				Udp.getInstance().locate(new ActionListener() {
					@Override
					public void actionPerformed(ActionEvent e) {
						result[0] = e.getSource();
						l.actionPerformed(e);
					}
				}, Relocator.this.devices, Relocator.this.ignoreNewDevices);
			}
		});

		HashMap<String, IntusDevice> found = new HashMap<String, IntusDevice>();
		// The Locate payload also holds the devices of the list that did not answer.
		if (result[0] instanceof HashMap) {
			for (Object o : ((HashMap<?, ?>) result[0]).values()) {
				IntusDevice d = (IntusDevice) o;
				if (d.isUp()) {
					found.put(d.getSerial(), d);
				}
			}
		}
		for (IntusDevice d : this.devices) {
			markSilent(d);
		}
		if (this.listener != null) {
			this.listener.actionPerformed(new ActionEvent(found, ActionEvent.ACTION_PERFORMED, "relocate"));
		}
	}

	/** Starts one Udp.locate call with the given listener. */
	private interface Locating {
		void start(ActionListener l);
	}

	/**
	 * Starts a locate and blocks until it has finished (or LOCATE_WAIT has passed).
	 */
	private void locateAndWait(Locating locating) {
		final CountDownLatch done = new CountDownLatch(1);
		locating.start(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				done.countDown();
			}
		});
		try {
			done.await(LOCATE_WAIT, TimeUnit.MILLISECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Before asking: a device that is not rebooting shows MAYBE_OFFLINE, so that an answer (which
	 * sets it ONLINE) can be told from silence.
	 */
	private static void markAsked(IntusDevice d) {
		if (!d.isVirtual() && !d.isRebootingX()) {
			d.setMaybeOffline();
		}
	}

	private void markSilent(IntusDevice d) {
		// Virtual devices are not on the network and keep their state.
		if (d.isUp() || d.isVirtual()) {
			return;
		}
		if (this.rebootCheck) {
			d.setMaybeOffline();
		} else if (d.isRebootingX()) {
			d.setRebootingX();
		} else {
			d.setUp(false);
		}
	}
}
