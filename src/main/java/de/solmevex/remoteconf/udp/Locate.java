package de.solmevex.remoteconf.udp;

import de.solmevex.remoteconf.beans.IPv6Address;
import de.solmevex.remoteconf.datatype.IntusDevice;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang3.tuple.Pair;

/**
 * A sequential query:
 * <ol>
 * 	<li>Locate device(s) (unicast and broadcast)</li>
 * 	<li>For all that respond: Request their sysinfo
 * 		<ol>
 * 		<li>Request by unicast, maybe via received link-local IPv6 address</li>
 * 		<li>If that fails and the device was received by IPv4 broadcast,
 * 		repeat the request by <b>IPv4</b> broadcast</li>
 * 		</ol>
 * 	</li>
 * 	<li><b>Do <em>not</em> send IPv6 broadcasts for sysinfo!</b><br/>
 * 	Some devices don't yet react to MLDv2.
 * 	</li>
 * </ol>
 */
class Locate extends ResponseHandler<HashMap<String, IntusDevice>> implements ActionListener {
	

	private final HashMap<String, IntusDevice> devices;
	private final boolean addNewDevicesOnBroadcast; // If false, only devices already contained in devices can be added by broadcast
	/**
	 * Set by finish(). Later responses are dropped, so the map handed out as the payload is not
	 * changed afterwards.
	 */
	private boolean finished;

	
	/**
	 * Locate and get sysinfo for a single frame.
	 * @param sendBroadcast Defines whether to set the broadcast flag in the request sent to all addresses of {@link BroadcastAddrs}
	 */
	Locate(PacketDispatcher packetDispatcher, ActionListener actionListener, IntusDevice device, boolean sendBroadcast) {
		super(packetDispatcher, actionListener, "locate");
		this.devices = new HashMap<>();
		// Only this one device may be filled in; answers for other serials are ignored.
		this.addNewDevicesOnBroadcast = false;
		
		String serial = device.getSerial();
		this.devices.put(serial, device);
		
		// Sent to every IPv4 and link-local IPv6 broadcast address; sendBroadcast only decides
		// whether the bcast flag is included.
		packetDispatcher.send(this, serial+"\0", sendBroadcast ? "bcast\0" : null, BroadcastAddrs.getAll());
	}
	
	/**
	 * Locate and get sysinfo for a single frame at one IP address.
	 */
	Locate(PacketDispatcher packetDispatcher, ActionListener actionListener, InetAddress address, IntusDevice device) {
		super(packetDispatcher, actionListener, "locate");
		this.devices = new HashMap<>();
		this.addNewDevicesOnBroadcast = false;
		
		String serial = device.getSerial();
		this.devices.put(serial, device);
		
		packetDispatcher.send(this, serial+"\0", null, address);
	}

	/**
	 * Locate and get sysinfo for a set of frames at one IP address.<br/>
	 * null can be sent instead of serial to target all devices.
	 */
	Locate(PacketDispatcher packetDispatcher, ActionListener actionListener, InetAddress address, String serial) {
		super(packetDispatcher, actionListener, "locate");
		this.devices = new HashMap<>();
		this.addNewDevicesOnBroadcast = true;
		
		if (address != null) {
			// A null or empty serial becomes "*", which addresses every device, and unknown
			// devices from the answers are added.
			packetDispatcher.send(this, (((serial==null) || (serial.isEmpty())) ? "*" : serial) + "\0", "bcast\0", address);
		} else {
			packetDispatcher.send(this, (((serial==null) || (serial.isEmpty())) ? "*" : serial) + "\0", "bcast\0", BroadcastAddrs.getAll());
		}
	}	
	
	/**
	 * If the list of devices does not contain all devices in this network,
	 * you can set addNewDevicesOnBroadcast to true.
	 * @param devices List of devices that should be located.
	 * @param addNewDevicesOnBroadcast If true the list may be completed by receiving data on broadcasts.
	 */
	Locate(PacketDispatcher packetDispatcher, ActionListener actionListener, List<IntusDevice> devices, boolean addNewDevicesOnBroadcast) {
		super(packetDispatcher, actionListener, "locate");
		this.devices = new HashMap<>();
		this.addNewDevicesOnBroadcast = addNewDevicesOnBroadcast;
		
		for (IntusDevice device : devices) {
			String serial = device.getSerial();
			this.devices.put(serial, device);
		}
		// Always asks every device with "*"; addNewDevicesOnBroadcast decides whether unknown
		// serials are kept.
		packetDispatcher.send(this, "*\0", "bcast\0", BroadcastAddrs.getAll());
	}

	
	@Override
	synchronized void handleResponse(String response, InetAddress source) {
		// Check whether we have already sent <finish> by timeout temporarily
		// "synchronized" will make further or later responses wait
		if (this.finished) {
			return;
		}
		HashMap<String,Object> keyValuePairs = parseResponse(response);
		String serial = (String) keyValuePairs.get("SN");
		// Responses without SN cannot be matched to a device and are dropped.
		if (serial == null) {
			return;
		}
		if (!this.addNewDevicesOnBroadcast && !this.devices.containsKey(serial)) {
			return;
		}

		// Add to device list or complete added device
		IntusDevice device;
		if (this.devices.containsKey(serial)) {
			device = this.devices.get(serial);
		} else {
			// The device must have been reported by broadcast
			device = new IntusDevice(serial);
			// Only reached when addNewDevicesOnBroadcast is true.
			this.devices.put(serial, device);
		}
		device.setUp(true);
		
		// Ipv4 and Ipv6
		if ((source instanceof Inet4Address) && !keyValuePairs.containsKey("BCAST")) {
			// Recorded only for answers without the BCAST flag, so the source of a broadcast
			// answer is not kept as the unicast IPv4 address.
			device.setActualIPv4Addr((Inet4Address) source);
		}
		if (source instanceof Inet6Address) {
			// The IPv6 source is always recorded; finish() and the sysinfo retries prefer it over
			// IPv4.
			device.setActualIPv6Addr((Inet6Address) source);
		}
		
		// Keys missing from the response set their field to null, overwriting values from an
		// earlier locate.
		device.getDeviceInfo().setModel((String) keyValuePairs.get("MODEL"));

		// IPv4
		String ipv4Addr = null;
		String ipv4Mask = null;
		if (keyValuePairs.containsKey("IPv4")) {
			String ipv4full = (String) keyValuePairs.get("IPv4");

			String[] ipv4AddrAndMask = ipv4full.split("/");	// Examples: "203.0.113.10/255.255.255.0" or "203.0.113.20/255.255.255.0 DHCP"

			ipv4Addr = ipv4AddrAndMask[0];
			ipv4Mask = ipv4AddrAndMask[1];
			
			if (ipv4full.contains(" DHCP")) {
				ipv4Mask = ipv4Mask.substring(0, ipv4Mask.length()-" DHCP".length());
				device.getDeviceInfo().setIpv4DHCP(true);
			} else {
				device.getDeviceInfo().setIpv4DHCP(false);
			}
			
			device.getDeviceInfo().setIpv4Address(ipv4Addr);
			device.getDeviceInfo().setIpv4Netmask(ipv4Mask);
			
		} else {
			// Without an IPv4 key, the address and mask from an earlier locate are cleared.
			device.getDeviceInfo().setIpv4Address(null);
			device.getDeviceInfo().setIpv4Netmask(null);
		}
		
		// IPv6
		Vector<IPv6Address> addresses = null;
		if (keyValuePairs.get("IPv6") instanceof Vector) {
			Vector<String> allIPv6Addresses = (Vector<String>) keyValuePairs.get("IPv6");
			if (allIPv6Addresses != null && !allIPv6Addresses.isEmpty()) {
				addresses = new Vector<IPv6Address>();
				for (String ipv6AddressData : allIPv6Addresses) {
					String[] ipv6DataAll = ipv6AddressData.split(" "); // IPv6 data, ex: 2001:db8:ff::2/113
					String[] ipv6DataAddrAndPrefix = ipv6DataAll[0].split("/");
					IPv6Address iPv6Address = new IPv6Address();
					if (ipv6DataAll.length > 1) {
						iPv6Address.setMode(ipv6DataAll[1]);
					}
					// The prefix length follows the slash, e.g. 113 in 2001:db8:ff::2/113. An
					// optional second word is stored as the mode.
					iPv6Address.setPrefixLength(Integer.parseInt(ipv6DataAddrAndPrefix[1]));
					iPv6Address.setAddress(ipv6DataAddrAndPrefix[0]);
					addresses.add(iPv6Address);
				}
			}
		}
		// null is passed when no IPv6 address was reported, replacing any earlier list.
		device.getDeviceInfo().setIpv6AddressesFromLocate(addresses);

		// Version numbers
		device.getDeviceInfo().setVersionMonitor((String) keyValuePairs.get("MONITOR"));
		device.getDeviceInfo().setVersionTCL((String) keyValuePairs.get("TCL"));
		device.getDeviceInfo().setVersionIGRAPH((String) keyValuePairs.get("IGRAPH"));
		device.getDeviceInfo().setVersionISOUND((String) keyValuePairs.get("ISOUND"));
		device.getDeviceInfo().setVersionServer((String) keyValuePairs.get("SERVER"));
		device.getDeviceInfo().setVersionFirmware((String) keyValuePairs.get("FW"));

		// Other data
		device.getDeviceInfo().setIpv4Gateway((String) keyValuePairs.get("IPv4GW"));
		device.getDeviceInfo().setHostname((String) keyValuePairs.get("HOSTNAME"));
		device.getDeviceInfo().setState((String) keyValuePairs.get("STATE"));
	}


	@Override
	protected synchronized void finish() {
		// Set first so that responses arriving meanwhile are dropped; handleResponse and finish
		// both lock this object.
		this.finished = true;
		this.payload = this.devices;
		Iterator<IntusDevice> i = this.devices.values().iterator();
 		while (i.hasNext()) {
			IntusDevice device = i.next();
			InetAddress addr = null;
			// Like Dataport, this prefers IPv6 over IPv4. A known IPv6 address also clears the
			// broadcast-only mark.
			if (device.getActualIPv6Addr() != null) {
				addr = device.getActualIPv6Addr();
				device.setBroadcastOnly(false);
			} else if (device.getActualIPv4Addr() != null) {
				addr = device.getActualIPv4Addr();
			}
			
			// Ask for sysinfo and don't wait for a response:
			// Responses are catched in the background anyhow
			if (device.isUp()) {
				if (addr != null) {
					// Only a sysinfo with an address reports back to actionPerformed for a
					// possible retry; the form without an address gets no listener here.
					new Sysinfo(this.packetDispatcher, this, device, addr);
				} else {
					new Sysinfo(this.packetDispatcher, device);
				}
			}
		}

		// No need to wait for sysinfo!
		super.finish();
	}


	/**
	 * This is the sysinfo.<br/>
	 * Make sure to check whether this get called by unicast asked sysinfo and otherwise retry.
	 * @param e the payload contains the IntusDevice - Boolean whether it was received for a sysinfo that asked by unicast.
	 * @see #finish()
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		@SuppressWarnings("unchecked")   // We wouldn't be here unless we've sent sysinfo
		Pair<IntusDevice,Boolean> payload = (Pair<IntusDevice,Boolean>) e.getSource();
		IntusDevice device = payload.getKey();
		// True if sysinfo was answered by unicast.
		Boolean receivedSysinfoUnicast = payload.getValue();
		
		// The retries below create Sysinfo without this object as listener, so each device is
		// retried at most once from here.
		if (device.getActualIPv6Addr() == null) {
			// device has no known IPv6 address.
			// There is no use in trying an IPv6 broadcast: those devices don't receive MLD!
			if (receivedSysinfoUnicast) {
				// A unicast answer shows the device is reachable directly. Otherwise sysinfo is
				// repeated without an address, which the class doc describes as an IPv4 broadcast.
				device.setBroadcastOnly(false);
			} else {
				// sysinfo was not received by unicast, so ask again without a target address
				new Sysinfo(this.packetDispatcher, device);
			}
		} else {
			// device was originally found by IPv6 unicast.
			if (!receivedSysinfoUnicast) {
				// sysinfo was not received by unicast. Try IPv6 unicast instead.
				new Sysinfo(this.packetDispatcher, device, device.getActualIPv6Addr());
			}
		}
	}

}
