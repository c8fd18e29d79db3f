package de.solmevex.remoteconf.udp;

import de.solmevex.remoteconf.MyLogger;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.HashMap;

/**
 * A sequential query:
 * <ol>
 * <li>Request the identification string of a device</li>
 * <li>Set its IPv4 address, netmask and gateway</li>
 * <li>Wait for the device to respond</li>
 * </ol>
 */
public class IPSetup extends ResponseHandler<String> implements ActionListener {

	public static final String RESULT_SUCCESS = "success";

	private final String serial; 
	private final int maintGroup;
	/**The new IP address*/
	private final String addr;	

	private final String submask;	
	private final String gateway;


	public IPSetup(
		PacketDispatcher packetDispatcher, ActionListener actionListener, 
		int maintGroup, String serial, String addr, String submask, String gateway
	) {
		// The ipv4 request uses the long timeout.
		super(packetDispatcher, actionListener, "ipv4", Udp.UDP_TIMEOUT_LONG);
		this.maintGroup = maintGroup;
		this.serial = serial;
		this.addr = addr;
		this.submask = submask;
		this.gateway = gateway;
		// GetId reports to actionPerformed, which sends the ipv4 request only after the device ID
		// is known.
		new GetId(packetDispatcher, this, serial);
	}


	/**
	 * Handles the response to the ipv4 request.
	 */
	@Override
	void handleResponse(String response, InetAddress source) {
		// A null or empty response counts as failure and is logged together with the intended
		// settings.
		if ((response == null) || (response.isEmpty())) {
			MyLogger.getInstance().logIpv4Failure(this.serial, "no response to ipv4", this.addr, this.submask, this.gateway);
			this.payload = "no response to ipv4";
		} else {
			HashMap<String,Object> keyValuePairs = parseResponse(response);
			String ack = (String) keyValuePairs.get("ACK");
			String msg = "no message";
			if (keyValuePairs.containsKey("MSG")) {
				msg = (String) keyValuePairs.get("MSG");
			}
			// Only ACK=1 is success. Otherwise the payload is the device's MSG, or "no message" if
			// none was sent.
			if (ack.equals("1")) {
				this.payload = IPSetup.RESULT_SUCCESS;
			} else {
				MyLogger.getInstance().logIpv4Failure(this.serial, msg, this.addr, this.submask, this.gateway);
				this.payload = msg;
			}
		}

		this.packetDispatcher.finishQuery(this);
	}
	

	/**
	 * Receives the result of the getid request and sends the ipv4 request.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		String payload = null;
		// getid delivers its payload as the event source; anything other than a String means there
		// was no answer.
		if (e.getSource() instanceof String) {
			payload = (String) e.getSource();
		}

		if (payload != null) {
			HashMap<String,Object> keyValuePairs = parseResponse(payload);
			String id = (String) keyValuePairs.get("ID");
			// Sent by IPv4 broadcast together with the ID from getid and maintGroup. Address, mask
			// and gateway travel as NUL-separated key=value pairs.
			this.packetDispatcher.send(this, this.serial + "\0", "address=" + this.addr + "\0mask=" + this.submask + "\0gateway=" + this.gateway + "\0bcast\0", id, this.maintGroup, BroadcastAddrs.getIpv4());
		} else {
			MyLogger.getInstance().logIpv4Failure(this.serial, "no response to getid", this.addr, this.submask, this.gateway);
			this.payload = "no response to getid";
			// Ends the query without sending the ipv4 request.
			super.finish();
		}
	}

}
