/*
 * Sends a file from an InputStream to the device as a state machine driven by handleResponse: a
 * file put request, then one data chunk of at most 1024 bytes per ack, then file complete, then a
 * final reply that may announce status blocks. Each reply advances downloadState; nack replies end
 * in failRemotely, and unexpected replies end in failLocally, except in S_END, where they are
 * ignored. Status blocks go to an optional DLStatusHandler.
 */
package de.solmevex.remoteconf.tcp;

import de.solmevex.remoteconf.Test;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

class Download extends ResponseHandler {

	private States.Download downloadState;
	private final long fileSize;
	/**
	 * Bytes already read from stream and sent; starts at 0 and grows by each chunk's size.
	 */
	private long filePointer;

	private final InputStream stream;
	/**
	 * Size announced by the last valid "status data" line; only meaningful in S_STATUS_DATA.
	 */
	private int statusBytesToReceive;
	private DLStatusHandler dlStatusHandler;

	Download(final String fileName, final long fileSize, final InputStream stream, final ConnectionManager connectionManager, final ActionListener actionListener) {
		super(connectionManager, actionListener, fileName);
		this.stream = stream;
		this.fileSize = fileSize;
		downloadState = States.Download.S_START;
		filePointer = 0;
	}
	
	public void setDlStatusHandler(DLStatusHandler dlStatusHandler) {
		this.dlStatusHandler = dlStatusHandler;
	}
	
	@Override
	public void handleResponse(byte[] Response) throws IOException {
		byte[] data;
		switch(downloadState) {
		case S_START: // Sent request to download a file
			// Only the self-invoked start call may open the transfer; a device reply arriving
			// first fails with invalid-state.
			if (Response == SELF_INVOKED){
				String CRLF = "\r\n";
				String request = "file put " + fileName + " " + String.valueOf(fileSize) + CRLF;
				downloadState = States.Download.S_PUT;
				conMan.send(this, request.getBytes(StandardCharsets.UTF_8));
			} else {
				failLocally(ConstStrings.ERR_INVALID_STATE);
			}
			break;
		case S_PUT: // Sends the file content in chunks of up to 1024 bytes
			String response = new String(Response, StandardCharsets.UTF_8);
				if (response.equals("ack")){
					String prefix = "file data ";
					byte[] PREFIX = prefix.getBytes(StandardCharsets.UTF_8);
					// Computed before filePointer advances, so it counts the bytes still due
					// including this chunk.
					long bytesLeft = fileSize - filePointer;
					int arrayPointer = 0;
					byte[] buf = new byte[1024];
					int bufSize = stream.read(buf, 0, 1024);
					if (bufSize < 0) {
						// the stream ended before fileSize bytes; "file data 0" is no valid chunk
						failLocally(ConstStrings.ERR_SIZE_MISMATCH);
						break;
					}
					// The header carries the bytes actually read, which may be under 1024; e.g.
					// 300 gives "file data 300", CRLF, 300 bytes, CRLF.
					String bytesLeftStr = String.valueOf(bufSize);
					byte[] bytesLeftArr = bytesLeftStr.getBytes(StandardCharsets.UTF_8);
					
					data = new byte[PREFIX.length + bytesLeftArr.length + ConstStrings.B_CRLF.length + bufSize + ConstStrings.B_CRLF.length];
					System.arraycopy(PREFIX, 0, data, 0, PREFIX.length);
					arrayPointer += PREFIX.length;
					System.arraycopy(bytesLeftArr, 0, data, arrayPointer, bytesLeftArr.length);
					arrayPointer += bytesLeftArr.length;
					System.arraycopy(ConstStrings.B_CRLF, 0, data, arrayPointer, ConstStrings.B_CRLF.length);
					arrayPointer += ConstStrings.B_CRLF.length;
					System.arraycopy(buf, 0, data, arrayPointer, bufSize);
					arrayPointer += bufSize;
					System.arraycopy(ConstStrings.B_CRLF, 0, data, arrayPointer, ConstStrings.B_CRLF.length);
					
					filePointer += bufSize;
					conMan.send(this, data);

					// This is the last chunk when no more than 1024 bytes remained before it: for
					// fileSize 2500, bytesLeft goes 2500, 1476, 452, so the third ack sends the
					// final chunk and moves to S_COMPLETE.
					if (bytesLeft <= 1024){
						downloadState = States.Download.S_COMPLETE;
					}
				} else if (response.equals("nack")) {
					failRemotely("");
				} else if (response.startsWith("nack")) {
					failRemotely(response.substring("nack ".length()));
				} else {
					failLocally(ConstStrings.ERR_INVALID_COMMAND);
				}
				break;
			case S_COMPLETE: // Sent "file complete"
				response = new String(Response, StandardCharsets.UTF_8);
					if (response.equals("ack")){
						String complete = "file complete\r\n";
						conMan.send(this, complete.getBytes(StandardCharsets.UTF_8));
						downloadState = States.Download.S_END;
					} else if (response.equals("nack")) {
						failRemotely("");
					} else if (response.startsWith("nack ")) {
						failRemotely(response.substring("nack ".length()));
					} else {
						failLocally(ConstStrings.ERR_INVALID_COMMAND);
					}
					break;
			case S_END: // Received end answer
				response = new String(Response, StandardCharsets.UTF_8);
				if (response.startsWith("ack")) {
					// A status-follows reply defers success until the device has sent its status
					// blocks; otherwise a reboot-scheduled or disconnect suffix marks a reboot.
					// Other replies leave the state unchanged.
					if (response.endsWith("status-follows")) {
						if (dlStatusHandler != null) { dlStatusHandler.handleStatusFollows(); }
						downloadState = States.Download.S_STATUS;
					} else {
						boolean rebootBool = (response.endsWith("reboot-scheduled")
								|| response.endsWith("disconnect"));
						succeed(rebootBool);
					}
				} else if (response.equals("nack")) {
					failRemotely("");
				} else if (response.startsWith("nack ")) {
					failRemotely(response.substring("nack ".length()));
				}
				break;
			case S_STATUS: // Received "status-follows"
				response = new String(Response, StandardCharsets.UTF_8);
				if (Test.isDebugModeActive() || dlStatusHandler == null) { Test.println("S_STATUS: " + response); }
				// Accepts 1 to 8 digits without a leading zero, e.g. "status data 42" sets 42
				// bytes to receive; "status data 0" does not match and falls through to
				// failLocally.
				if (Pattern.matches("(status data )[1-9]{1}[0-9]{0,7}", response)) {
					statusBytesToReceive = Integer.parseInt(response.substring("status data ".length()));
					downloadState = States.Download.S_STATUS_DATA;
				} else if (response.startsWith("ack")) {
					if (dlStatusHandler != null) { dlStatusHandler.stop(); }
					boolean rebootBool = (response.endsWith("reboot-scheduled")
							|| response.endsWith("disconnect"));
					succeed(rebootBool);
				} else if (response.startsWith("nack")) {
					if (dlStatusHandler != null) { dlStatusHandler.stop(); }
					// A bare "nack" has no reason text, so a fixed marker is reported instead.
					if (response.length() > "nack ".length()) {
						failRemotely(response.substring("nack ".length()));
					} else {
						failRemotely("s-status-nack");
					}
				} else {
					if (dlStatusHandler != null) { dlStatusHandler.stop(); }
					if (Test.isDebugModeActive() || dlStatusHandler == null) { Test.println("Invalid Command: "+response); }
					failLocally(ConstStrings.ERR_INVALID_COMMAND);
				}
				break;
			case S_STATUS_DATA: // Received "status data <Nr of Bytes>"
				if (Test.isDebugModeActive() || dlStatusHandler == null) { Test.println("S_STATUS_DATA: " + new String(Response, StandardCharsets.UTF_8)); }
				// The raw status block goes to the handler, then the state returns to S_STATUS for
				// the next announcement or the closing ack.
				if (dlStatusHandler != null) { dlStatusHandler.handleStatus(Response); }
				downloadState = States.Download.S_STATUS;
				break;
		default:
			failLocally(ConstStrings.ERR_INVALID_STATE);
			break;
		}
	}

	@Override
	public Object getDispatcherFeedback() {
		// Returns the announced status size only while a status block is awaited; null in all
		// other states.
		if (downloadState == States.Download.S_STATUS_DATA) { return statusBytesToReceive; }
		return null;
	}
}
