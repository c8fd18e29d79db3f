/*
 * Asks for a device's identification string by serial, with the broadcast flag, over the IPv4
 * broadcast addresses; IPSetup uses it before its ipv4 request.
 */
package de.solmevex.remoteconf.udp;

import java.awt.event.ActionListener;
import java.net.InetAddress;

class GetId extends ResponseHandler<String> {

	public GetId(PacketDispatcher packetDispatcher, ActionListener actionListener, String serial) {
		super(packetDispatcher, actionListener, "getid");
		packetDispatcher.send(this, serial + "\0", "bcast\0", BroadcastAddrs.getIpv4());
	}

	@Override
	void handleResponse(String response, InetAddress source) {
		// Stored unparsed; IPSetup reads its ID key itself.
		this.payload = response;
		packetDispatcher.finishQuery(this);
	}
}
