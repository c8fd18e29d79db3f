/*
 * Holds whether a device's download transaction succeeded and the error code it reported.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

public class LbasAckResult {
	private boolean ack;
	private String errorCode;

	public LbasAckResult(boolean ack, String errorCode) {
		this.ack = ack;
		this.errorCode = errorCode;
	}

	public boolean isAck() {
		return ack;
	}

	public String getErrorCode() {
		return errorCode;
	}

}
