/*
 * Queries a device's data port settings for channel A and turns the reply into a DataportData
 * payload. The constructor sends the request at once, to the device's actual IPv6 address, else
 * its IPv4 one. The dispatcher hands the reply to handleResponse, which fills the payload and
 * calls finishQuery so the listener gets the result.
 */
package de.solmevex.remoteconf.udp;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.datatype.DataportData;
import de.solmevex.remoteconf.datatype.IntusDevice;

import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.HashMap;

class Dataport extends ResponseHandler<DataportData> {

	Dataport(PacketDispatcher packetDispatcher, ActionListener actionListener, IntusDevice device) {
		super(packetDispatcher, actionListener, "dataport");
		
		// Stays null when the device has neither actual address.
		InetAddress addr = null;
		if (device.getActualIPv6Addr() != null) addr = device.getActualIPv6Addr();
		else if (device.getActualIPv4Addr() != null) addr = device.getActualIPv4Addr();
		
		try {
			packetDispatcher.send(this, device.getSerial()+"\0", "channel=A\0", addr);
		} catch (Exception e) {
			MyLogger.getInstance().logIllegalState(e);
		}
	}
	
	@Override
	void handleResponse(String response, InetAddress source) {
		HashMap<String, Object> keyValuePairs = parseResponse(response);
		DataportData dataportData = null;
		try {
			// A missing or unknown channel makes valueOf throw; the outer catch logs it and the
			// payload stays null.
			dataportData = new DataportData(DataportData.Channel.valueOf((String) keyValuePairs.get("channel")));
			if (keyValuePairs.containsKey("mode")) {
				String mode = (String)keyValuePairs.get("mode");
				// Slashes are stripped before the lookup; a bad mode or proc is logged on its own,
				// so later fields still get set.
				mode = mode.replace("/", "");
				try {
					dataportData.setMode(DataportData.Mode.valueOf(mode));
					
				} catch (Exception e) {
					MyLogger.getInstance().logIllegalState(e);
				} 
			}
			if (keyValuePairs.containsKey("proc")) {				
				String proc = (String)keyValuePairs.get("proc");
				proc = proc.replace("/", "");
				try {
					dataportData.setProc(proc);
				} catch (Exception e) {
					MyLogger.getInstance().logIllegalState(e);
				} 
			}
			if (keyValuePairs.containsKey("peer")) {
				dataportData.setPeer((String)keyValuePairs.get("peer"));
			}
			if (keyValuePairs.containsKey("port")) {
				String portString = (String)keyValuePairs.get("port");
				// A non-numeric port throws into the outer catch, so host, online and encrypt stay
				// unset while the partly filled data is still delivered.
				dataportData.setPort(Integer.parseInt(portString));
			}
			if (keyValuePairs.containsKey("host")) {
				boolean isClientOnline = keyValuePairs.get("host").equals("online");
				dataportData.setClientOnline(isClientOnline);
			}
			if (keyValuePairs.containsKey("online")) {
				dataportData.setClientSocket((String)keyValuePairs.get("online"));
			}
			if (keyValuePairs.containsKey("encrypt")) {
				boolean isEncrypting = keyValuePairs.get("encrypt").equals("yes");
				dataportData.setEncrypting(isEncrypting);
			}
		} catch (Exception e) {
			MyLogger.getInstance().logIllegalState(e);
		}
		// Reached after any exception inside the try, so the query finishes even when parsing
		// failed.
		this.payload = dataportData;
		packetDispatcher.finishQuery(this);
	}
}
