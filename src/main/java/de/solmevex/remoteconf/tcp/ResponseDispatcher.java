/*
 * Reads one device connection byte by byte on its own thread and splits the stream into lines of
 * the form ID, space, body, CRLF. Lines whose ID starts with C go to the ResponseHandler
 * registered for that ID in the shared clientIDs map. Other lines are checked for hint messages,
 * which may trigger a UDP relocate or end the loop with an exception. After a handshake line,
 * Upload and Download handlers can ask for a raw binary block of known length. Malformed input is
 * skipped up to the next CRLF. When reading fails, every registered handler is failed, and
 * connection-lost listeners are notified unless the loss was a timeout or a deliberate disconnect.
 */
package de.solmevex.remoteconf.tcp;

import com.solmevex.lib.client.command.DecryptingInputStream;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tcp.States.Receive;
import de.solmevex.remoteconf.tcp.exceptions.DisconnectException;
import de.solmevex.remoteconf.tcp.exceptions.NetconfigChangedException;
import de.solmevex.remoteconf.tcp.exceptions.RebootScheduledException;
import de.solmevex.remoteconf.tcp.watchdog.Watchdog;
import de.solmevex.remoteconf.tcp.watchdog.WatchdogTimeoutAdapter;
import de.solmevex.remoteconf.udp.Udp;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.commons.io.IOUtils;

/**
 * Reads the incoming stream, parses the received lines and dispatches them to the responsible response handlers.
 */
class ResponseDispatcher extends Thread {
	private final ConnectionManager connectionManager;
	private final Watchdog watchdog;
	private Socket sock;
	private DecryptingInputStream istream;
	private States.Receive state;
	/**
	 * Holds the body of the current text line and is replaced by a payload-sized array during a
	 * binary read.
	 */
	private byte[] buffer;
	private byte buffer1Byte;
	private int bufferPointer;
	/**
	 * Builds up to three characters, the type letter plus two allowed characters, and is cleared
	 * by reset().
	 */
	private String actualID;
	/**
	 * Shared with the caller and searched by value to find the handler for an incoming client ID.
	 */
	private ConcurrentHashMap<ResponseHandler, String> clientIDs;
	private ResponseHandler actualRespHandler;
	private final EventListenerList listenerList;
	private volatile boolean quit = false;
	private volatile boolean timedOut = false;
	/**
	 * Not cleared by reset(), so it stays valid across lines until a new client ID resolves or the
	 * handler reports it is done.
	 */
	private DownloadWithHints hintHandler;

	ResponseDispatcher(ConnectionManager connectionManager, Socket sock, ConcurrentHashMap<ResponseHandler, String> clientIDs,
			EventListenerList listenerList) throws IOException {
		setName(getClass().getName());
		this.watchdog = connectionManager.getWatchdog();
		this.listenerList = listenerList;
		this.connectionManager = connectionManager;
		this.sock = sock;
		this.clientIDs = clientIDs;
		// A stalled connection is instead detected by the watchdog, whose prenotification sets
		// timedOut for the catch block.
		sock.setSoTimeout(0); // no read timeout
		istream = new DecryptingInputStream(sock.getInputStream(), false);
		reset();
		watchdog.addTimeoutListener(new WatchdogTimeoutHandler());
	}

	/**
	 * A fresh buffer is allocated because the binary path hands the buffer itself to the handler.
	 * Reusing it would overwrite data the handler still holds.
	 */
	private void reset() {
		buffer = new byte[2048];
		actualID = "";
		bufferPointer = 0;
		state = States.Receive.S_BEGIN;
		actualRespHandler = null;
	}

	@Override
	public void run() {

		try {
			byte readByte;
			while (!isInterrupted()) {
				// read is a blocking function. It blocks if no data is available
				synchronized (istream) {
					// Reads are synchronized on the stream so startDecryption cannot change the
					// parameters in the middle of a read.
					readByte = (byte)istream.read();
				}
				if (readByte == -1) {
					if (Test.isDebugModeActive()) {
						String sn = connectionManager.getDevice().getSerial();
						Test.println(System.currentTimeMillis() + " " + sn + " T->C: EOF");
					}
					throw new IOException("End of Stream");
				}

				// For example, "C01 ack\r\n" passes S_BEGIN, S_ID1 and S_ID2 to form ID "C01". The
				// space leads to S_BODY, the body collects "ack", and CR then LF deliver it.
				switch (state) {
				case S_BEGIN:
					if (readByte == 'C' || readByte == 'T') {
						state = Receive.S_ID1;
						actualID += (char)readByte;
					} else
						state = Receive.S_BYPASSUNTILCRLF1;
					break;
				case S_ID1:
					if (isCharAllowed(readByte)) {
						state = Receive.S_ID2;
						actualID += (char)readByte;
					} else
						state = Receive.S_BYPASSUNTILCRLF1;
					break;
				case S_ID2:
					if (isCharAllowed(readByte)) {
						state = Receive.S_IDCOMPLETE;
						actualID += (char)readByte;
						// Only client IDs are matched to a handler. The scan stops at the first
						// handler whose stored ID equals the one received.
						if (isClientID(actualID)) {
							Iterator<Map.Entry<ResponseHandler, String>> i = clientIDs.entrySet().iterator();
							while (actualRespHandler == null && i.hasNext()) {
								Map.Entry<ResponseHandler, String> e = i.next();
								if (actualID.equals(e.getValue())) {
									actualRespHandler = e.getKey();
								}
							}
							// With no handler registered for this ID, the rest of the line is
							// discarded.
							if (actualRespHandler == null) {
								// If there isn't a responsible response handler we continue resynchronizing
								state = Receive.S_BYPASSUNTILCRLF1;
							} else if (actualRespHandler instanceof DownloadWithHints) {
								hintHandler = (DownloadWithHints)actualRespHandler;
							} else {
								hintHandler = null;
							}
						}
					} else
						state = Receive.S_BYPASSUNTILCRLF1;
					break;
				case S_IDCOMPLETE:
					if (readByte == ' ')
						state = Receive.S_BODY;
					else {
						// actualRespHandler is non-null here for client IDs only, because an
						// unknown ID already switched to skipping.
						if (isClientID(actualID))
							actualRespHandler.failLocally("invalid-command");
						state = Receive.S_BYPASSUNTILCRLF1;
					}
					break;
				case S_BODY:
					// Once 2048 body bytes are stored, any further byte other than CR ends up in
					// the parameter-error branch. CR and LF are not allowed characters, so CR ends
					// the body.
					if (bufferPointer < buffer.length && isCharAllowed(readByte)) {
						buffer[bufferPointer] = readByte;
						bufferPointer++;
					} else if (readByte == '\r') {
						state = Receive.S_CR;
					} else {
						if (isClientID(actualID))
							actualRespHandler.failLocally("parameter-error");
						state = Receive.S_BYPASSUNTILCRLF1;
					}
					break;
				case S_CR:
					if (readByte == '\n') {
						byte[] response = new byte[bufferPointer];
						System.arraycopy(buffer, 0, response, 0, bufferPointer);

						if (Test.isDebugModeActive()) {
							String sn = connectionManager.getDevice().getSerial();
							Test.println(System.currentTimeMillis() + " " + sn + " T->C: " + actualID + " " + new String(response,
									StandardCharsets.UTF_8));
						}

						// Only client-ID lines reset the watchdog, so hint traffic alone does not
						// keep the connection alive.
						if (isClientID(actualID)) {
							watchdog.reset();
							actualRespHandler.handleResponse(response);
						} else {
							String msg = new String(response, StandardCharsets.UTF_8);
							// The hint handler sees the hint first. If it reports done, the socket
							// is closed, which ends the loop through the read failure with quit
							// set.
							if (msg.startsWith("hint")) {
								if (hintHandler != null) {
									boolean hDone = hintHandler.handleHint(msg);
									if (hDone) {
										hintHandler = null;
										// the hint handler is done: drop the connection
										state = Receive.S_CR;
										disconnect();
										break;
									}
								}
								// Each disconnect hint starts a UDP relocate before throwing,
								// which ends the read loop.
								if ("hint refresh".equals(msg)) {
									Udp.getInstance().relocate(null, connectionManager.getDevice());
								} else if ("hint disconnect netconfig-changed".equals(msg)) {
									Udp.getInstance().relocate(null, connectionManager.getDevice(), IntusDevice.TIME_MS_NETCONFIGCHANGE);
									throw new NetconfigChangedException();
								} else if ("hint disconnect reboot-scheduled".equals(msg)) {
									Udp.getInstance().relocateReboot(null, connectionManager.getDevice());
									throw new RebootScheduledException();
								} else if (msg.startsWith("hint disconnect")) {
									Udp.getInstance().relocateReboot(null, connectionManager.getDevice());
									throw new DisconnectException();
								}
							}
						}
						// Once the handshake line is handled, a non-null feedback value gives the
						// exact byte count. That many raw bytes are read, then CR LF must follow.
						// For example, feedback 4 reads four bytes and expects the sixth byte to
						// be LF, otherwise the transfer fails with size-mismatch.
						if ((actualRespHandler instanceof Upload || actualRespHandler instanceof Download)
								&& actualRespHandler.getDispatcherFeedback() != null) {
							int bytesToReceive = ((Integer)actualRespHandler.getDispatcherFeedback()).intValue();
							int bytesReceived = 0;
							buffer = new byte[bytesToReceive];
							while (bytesReceived < bytesToReceive) {
								synchronized (istream) {
									buffer[bytesReceived] = (byte)istream.read();
									bytesReceived++;
								}
							}
							// read in the two ending bytes of the binary file
							synchronized (istream) {
								buffer1Byte = (byte)istream.read();
							}
							if (buffer1Byte == '\r') {
								synchronized (istream) {
									buffer1Byte = (byte)istream.read();
								}
								if (buffer1Byte == '\n') {
									actualRespHandler.handleResponse(buffer);
								} else {
									actualRespHandler.failLocally("size-mismatch");
									state = Receive.S_BYPASSUNTILCRLF1;
								}
							} else {
								actualRespHandler.failLocally("size-mismatch");
								state = Receive.S_BYPASSUNTILCRLF1;
							}
						}
						reset();
					} else {
						if (isClientID(actualID))
							actualRespHandler.failLocally("invalid-command");
						state = Receive.S_BYPASSUNTILCRLF1;
					}
					break;
				// Resynchronization: bytes are dropped until CR. A CR not followed by LF goes back
				// to waiting for CR.
				case S_BYPASSUNTILCRLF1:
					if (readByte == '\r')
						state = Receive.S_BYPASSUNTILCRLF2;
					break;
				case S_BYPASSUNTILCRLF2:
					if (readByte == '\n')
						reset();
					else
						state = Receive.S_BYPASSUNTILCRLF1;
					break;
				default:
					if (actualRespHandler != null)
						actualRespHandler.failLocally("invalid-state");
					reset();
					break;
				}
			}
		} catch (IOException e) {
			// quit is set by disconnect(), so a deliberate close is neither logged nor reported to
			// listeners. Every handler still in clientIDs is failed with the exception message in
			// every case.
			if (timedOut)
				MyLogger.getInstance().logTcpTimeoutError(connectionManager.getDevice().getSerial(), 300);
			else if (!quit) {
				MyLogger
				.getInstance()
				.logTcpConnLostError(connectionManager.getDevice().getSerial(), e);
				final TcpConnectionEvent event = new TcpConnectionEvent(connectionManager, e.getClass());
				// The listener array is taken on this thread before the notification is posted to
				// the event thread.
				final TcpStateListener[] listeners = listenerList.getListeners(TcpStateListener.class);
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						for (TcpStateListener listener : listeners)
							listener.tcpConnectionlost(event);
					}
				});
			}
			Set<Map.Entry<ResponseHandler, String>> s = clientIDs.entrySet();
			for (Map.Entry<ResponseHandler, String> entry : s) {
				entry.getKey().failLocally(e.getMessage());
			}
		}
	}

	/**
	 * Accepts printable ASCII 0x20 to 0x7E except 0x26 and 0x5C. Bytes 0x80 and above are negative
	 * as signed bytes and are rejected.
	 */
	private static boolean isCharAllowed(byte c) {
		return (c == 0x20 || c == 0x21 || c == 0x22 || c == 0x23 || c == 0x24 || c == 0x25 || (c >= 0x27 && c <= 0x5b) || (c >= 0x5d && c <= 0x7e));
	}

	private static boolean isClientID(String id) {
		return id != null && id.startsWith("C");
	}

	void startDecryption(byte[] keyDec, byte[] ivFixedField) {
		synchronized (istream) {
			istream.setDecryptionParameters(keyDec, ivFixedField);
		}
	}

	/**
	 * quit is set before closing, so the IOException this causes in run is not reported as a lost
	 * connection.
	 */
	void disconnect() {
		quit = true;
		synchronized (sock) {
			IOUtils.closeQuietly(sock);
		}
	}

	/**
	 * Sets timedOut before the watchdog acts, so the catch block logs a timeout instead of a
	 * connection loss.
	 */
	private final class WatchdogTimeoutHandler extends WatchdogTimeoutAdapter {
		@Override
		public void watchdogTimedOutPrenotification() {
			timedOut = true;
		}
	}
}
