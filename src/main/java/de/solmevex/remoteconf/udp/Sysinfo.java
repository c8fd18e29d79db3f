package de.solmevex.remoteconf.udp;

import de.solmevex.remoteconf.datatype.IntusDevice;

import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.HashMap;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Asks one device for its location and contact (reply keys LOCATION and CONTACT) and sets them in
 * its DeviceInfo. The payload is the device and whether the request went by unicast and was
 * answered without the BCAST flag; it is delivered also at the timeout (then with false).
 */
class Sysinfo extends ResponseHandler<Pair<IntusDevice, Boolean>> {

	private final IntusDevice device;
	/** True if the request was sent to a single address rather than the IPv4 broadcasts. */
	private final boolean unicast;

	/**
	 * Asks by unicast.
	 * @param actionListener notified with the payload; may be null
	 */
	Sysinfo(PacketDispatcher packetDispatcher, ActionListener actionListener, IntusDevice device, InetAddress address) {
		super(packetDispatcher, actionListener, "sysinfo");
		this.device = device;
		this.unicast = true;
		this.payload = Pair.of(device, Boolean.FALSE);
		packetDispatcher.send(this, device.getSerial() + "\0", null, address);
	}

	/**
	 * Asks by unicast, without a listener.
	 */
	Sysinfo(PacketDispatcher packetDispatcher, IntusDevice device, InetAddress address) {
		this(packetDispatcher, null, device, address);
	}

	/**
	 * Asks by the IPv4 broadcast addresses only (IPv6 broadcasts are not used for sysinfo), without
	 * a listener; with the bcast flag, like the other broadcast requests.
	 */
	Sysinfo(PacketDispatcher packetDispatcher, IntusDevice device) {
		super(packetDispatcher, null, "sysinfo");
		this.device = device;
		this.unicast = false;
		this.payload = Pair.of(device, Boolean.FALSE);
		packetDispatcher.send(this, device.getSerial() + "\0", "bcast\0", BroadcastAddrs.getIpv4());
	}

	@Override
	void handleResponse(String response, InetAddress source) {
		// null: timed out, the payload stays (device, false)
		if (response == null) {
			return;
		}
		HashMap<String, Object> keyValuePairs = parseResponse(response);
		// Like Locate, a missing key clears the field.
		this.device.getDeviceInfo().setLocation((String) keyValuePairs.get("LOCATION"));
		this.device.getDeviceInfo().setContact((String) keyValuePairs.get("CONTACT"));
		this.payload = Pair.of(this.device, this.unicast && !keyValuePairs.containsKey("BCAST"));
		this.packetDispatcher.finishQuery(this);
	}
}
