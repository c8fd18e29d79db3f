/*
 * Shared protocol text for this package: the CRLF line ending, the ack reply, error codes such as
 * those Download passes to failLocally, and UTF-8 byte forms of CRLF and ack for building raw
 * messages.
 */
package de.solmevex.remoteconf.tcp;

import java.nio.charset.StandardCharsets;

abstract class ConstStrings {
	static final String CRLF = "\r\n";
	static final String ACK = "ack" + CRLF;
	static final String ERR_INVALID_COMMAND = "invalid-command";
	static final String ERR_PARAMETER_ERROR = "parameter-error";
	static final String ERR_SIZE_MISMATCH = "size-mismatch";
	static final String ERR_UNKNOWN_COMMAND = "unknown-command";
	static final String ERR_INVALID_STATE = "invalid-state";
	static final String ERR_CONNECTION_LOST = "connection-lost";
	static final byte[] B_CRLF = getBytes(CRLF);
	static final byte[] B_ACK = getBytes(ACK);
	private static byte[] getBytes(String str) {
		return str.getBytes(StandardCharsets.UTF_8);
	}
}
