package de.solmevex.remoteconf.udp;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.tools.TextManager;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JOptionPane;

/**
 * Contains two {@link Vector}s of {@link InetAddress}s to send to, to find all devices.
 * All, that some devices may only react to link-local IPv6 broadcasts;
 * Ipv4, that some devices are IPv4-only and therefore don't listen to link-local MLDv2 techniques.
 */
class BroadcastAddrs {

	/** System property: comma-separated addresses sent to instead of the broadcast addresses. */
	static final String TARGETS_PROPERTY = "remoteconf.udp.targets";

	/**
	 * update() assigns new vectors rather than editing these, so a vector fetched earlier keeps
	 * its old contents.
	 */
	private static Vector<InetAddress> All;
	private static Vector<InetAddress> Ipv4;

	static { update(); }


	/**
	 * @return The IPv4 broadcast address and link-local IPv6 broadcasts of all (non-loopback) {@link NetworkInterface}s connected on this machine.
	 */
	static synchronized Vector<InetAddress> getAll() {
		return All;
	}

	/**
	 * @return The IPv4 broadcast addresses of all {@link NetworkInterface}s connected on this machine.
	 */
	static synchronized Vector<InetAddress> getIpv4() {
		return Ipv4;
	}
	
	private static Vector<NetworkInterface> Nics;
	
	/**
	 * @return All (non-loopback) {@link NetworkInterface}s that are up and have a hardware address.
	 */
	static synchronized Vector<NetworkInterface> getNetworkInterface() {
		return Nics;
	}
	

	/**
	 * This method should be called
	 * before a thread or timer sends UDP packets and
	 * maybe after an IO error occurs.
	 * It updates the lists of broadcast {@link InetAddress}s and {@link NetworkInterface}s.
	 * @return Whether changes in the network configuration were detected.
	 */
	static synchronized boolean update() {
		// All three lists are compared independently, and any one of them differing sets this
		// flag.
		boolean changed = false;
		
		// Collect all currently connected NICs and process their IPs
		Vector<NetworkInterface> nics = collectNICs();

		// Vector.equals compares element by element in order, so the same interfaces in a
		// different order also count as a change.
		if (!nics.equals(Nics)) {
			MyLogger.getInstance().info("Network interfaces changed");
			changed = true;
			Nics = nics;
		}
		
		Vector<InetAddress> all = new Vector<>();
		Vector<InetAddress> ipv4 = new Vector<>();
		// Nics equals nics at this point, whether or not it was replaced above.
		for (NetworkInterface nic : Nics) {
			boolean addedIpv4BroadcastAddress = false;
			for (InterfaceAddress ifa : nic.getInterfaceAddresses()) {
				boolean isIpv4Address = ifa.getAddress() instanceof Inet4Address;
				boolean isIpv6Address = ifa.getAddress() instanceof Inet6Address;
				if (isIpv6Address) {
					// Record and send to "all link-local nodes" address
					Inet6Address addr = (Inet6Address) ifa.getAddress();
					try {
						if (addr.isLinkLocalAddress()) {
							// The scope id of the link-local address binds the all-nodes address
							// ff02::1 to this interface; without it the target would be ambiguous
							// when several interfaces exist.
							all.add(InetAddress.getByName("ff02::1%" + String.valueOf(addr.getScopeId())));
						}
					} catch (UnknownHostException e) {
						MyLogger.getInstance().logIllegalState(e);	// Should never happen
					}
				// Only the first IPv4 address of a NIC goes into the IPv4 list:
				} else if (isIpv4Address) {
					// Every IPv4 broadcast address of the interface is sent to in the All list.
					all.add(ifa.getBroadcast());
					if (!addedIpv4BroadcastAddress) {
						ipv4.add(ifa.getBroadcast());
						addedIpv4BroadcastAddress=true;
					}
				}
			}
		}

		// The system property remoteconf.udp.targets, a comma-separated list of addresses, replaces
		// the broadcast targets; its IPv4 addresses also replace the IPv4 list.
		String targets = System.getProperty(TARGETS_PROPERTY);
		if (targets != null) {
			all = new Vector<>();
			ipv4 = new Vector<>();
			for (String target : targets.split(",")) {
				if (target.trim().isEmpty()) {
					continue;
				}
				try {
					InetAddress addr = InetAddress.getByName(target.trim());
					all.add(addr);
					if (addr instanceof Inet4Address) {
						ipv4.add(addr);
					}
				} catch (UnknownHostException e) {
					MyLogger.getInstance().logIllegalState(e);
				}
			}
		}

		if (!all.equals(All)) {
			MyLogger.getInstance().info("Broadcast addresses changed");
			changed = true;
			All = all;
		}

		if (!ipv4.equals(Ipv4)) {
			MyLogger.getInstance().info("IPv4 broadcast addresses changed");
			changed = true;
			Ipv4 = ipv4;
		}

		if (changed) {
			// Logs the freshly collected interfaces even when only the addresses changed.
			MyLogger.getInstance().logNetworkConfig(nics);
		}
		
		return changed;
	}
	

	/**
	 * @return Vector of network interfaces.
	 */
	private static synchronized Vector<NetworkInterface> collectNICs() {
		Vector<NetworkInterface> nics = new Vector<>();
		
		Enumeration<NetworkInterface> enics = null;
		try {
			enics = NetworkInterface.getNetworkInterfaces();
			if (enics == null) {
				throw new SocketException("No network interfaces could be found on this machine");
			}
		} catch (SocketException e) {
			// Without any interface no query can be sent, so the user is told and the program
			// exits.
			MyLogger.getInstance().logNetworkIoError(null, e);
			JOptionPane.showMessageDialog(null, TextManager.get("msg.generalnetwortioerror"), TextManager.get("msg.fatalerrortitle"), JOptionPane.ERROR_MESSAGE);
			IntusRemoteConf.exitIrregularly(); 
		} 
		
		while (enics.hasMoreElements()) {
			NetworkInterface nic = enics.nextElement();
			try {
				// Keeps interfaces that are up, are not loopback and have a hardware address. An
				// interface whose state cannot be read is logged and skipped.
				if (!(nic.isLoopback() || !nic.isUp() || (nic.getHardwareAddress()==null))) {
					nics.add(nic);
				}
			} catch (SocketException e) {
				MyLogger.getInstance().logNetworkIoError(nic.getName(), e);
			}
		}

		return nics;
	}
}
