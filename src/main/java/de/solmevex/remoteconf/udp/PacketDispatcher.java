package de.solmevex.remoteconf.udp;

import de.solmevex.remoteconf.MyLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Sends the requests of the {@link ResponseHandler}s and hands them the replies.
 * <ul>
 * <li>Request: <code>&lt;command&gt;\0&lt;serial&gt;\0[option\0]...</code>, to the device port
 * {@link Udp#UDP_PORT1}</li>
 * <li>Reply: <code>&lt;command&gt;\0KEY=value\0...FLAG\0</code>; the first field selects the
 * outstanding handlers of that command, the rest is passed on. A datagram whose second field is
 * not KEY=value is a request (our own broadcasts come back) and is dropped.</li>
 * </ul>
 * The {@link PacketListener} queues received datagrams and wakes this thread. Replies and
 * timeouts are handled on this thread, one after the other; {@link ResponseHandler#finish()} runs
 * on a thread of its own, so listeners cannot hold up the dispatching.
 */
class PacketDispatcher extends Thread {

	private static final Charset CHARSET = StandardCharsets.UTF_8;
	private static final String ALL_DEVICES = "*";

	/** An outstanding query: the serial it was sent for and when it times out. */
	private static final class Query {
		private final String serial;
		private final long deadline;

		private Query(String serial, long deadline) {
			this.serial = serial;
			this.deadline = deadline;
		}
	}

	private final MulticastSocket socket;
	private final ConcurrentLinkedQueue<DatagramPacket> queue;
	/** Guards queries and stopped; the dispatcher waits on it. */
	private final Object lock = new Object();
	/** Serializes choosing the multicast interface and sending. */
	private final Object sendLock = new Object();
	private final Map<ResponseHandler<?>, Query> queries = new LinkedHashMap<ResponseHandler<?>, Query>();
	private boolean stopped = false;

	PacketDispatcher(MulticastSocket socket, ConcurrentLinkedQueue<DatagramPacket> queue) {
		super("UDP PacketDispatcher");
		this.socket = socket;
		this.queue = queue;
	}

	boolean isSocketBound() {
		return this.socket.isBound() && !this.socket.isClosed();
	}

	/**
	 * Sends one request to one address.
	 * @param serialField the serial or "*", NUL-terminated
	 * @param params NUL-terminated options, or null
	 * @param address target; with null nothing is sent and the query runs into its timeout
	 */
	void send(ResponseHandler<?> handler, String serialField, String params, InetAddress address) {
		if (address == null) {
			register(handler, serialField);
			MyLogger.getInstance().logUdpError(String.valueOf(address), "no target address for " + handler.getCommand());
			return;
		}
		Vector<InetAddress> addresses = new Vector<InetAddress>();
		addresses.add(address);
		send(handler, serialField, params, addresses);
	}

	/**
	 * Sends one request to every address of the list.
	 */
	void send(ResponseHandler<?> handler, String serialField, String params, Vector<InetAddress> addresses) {
		if (!register(handler, serialField)) {
			return;
		}
		String request = handler.getCommand() + "\0" + serialField + ((params != null) ? params : "");
		sendTo(request.getBytes(CHARSET), addresses);
	}

	/**
	 * Sends one request with the identification string of the device and the maintenance group
	 * appended as the options <code>id=&lt;id&gt;\0group=&lt;maintGroup&gt;\0</code>.
	 */
	void send(ResponseHandler<?> handler, String serialField, String params, String id, int maintGroup, Vector<InetAddress> addresses) {
		String all = ((params != null) ? params : "") + "id=" + ((id != null) ? id : "") + "\0group=" + maintGroup + "\0";
		send(handler, serialField, all, addresses);
	}

	/**
	 * Ends the query of the handler: no more replies are routed to it and its finish() runs.
	 * Nothing happens if the query has already ended.
	 */
	void finishQuery(ResponseHandler<?> handler) {
		boolean removed;
		synchronized (this.lock) {
			removed = (this.queries.remove(handler) != null);
		}
		if (removed) {
			startFinish(handler);
		}
	}

	/**
	 * Called by the PacketListener after it has queued a datagram.
	 */
	void wakeUp() {
		synchronized (this.lock) {
			this.lock.notifyAll();
		}
	}

	/**
	 * Registers the handler at its first send; its timeout starts now. False once stopped.
	 */
	private boolean register(ResponseHandler<?> handler, String serialField) {
		boolean stopped;
		synchronized (this.lock) {
			stopped = this.stopped;
			if (!stopped && !this.queries.containsKey(handler)) {
				String serial = serialField.endsWith("\0") ? serialField.substring(0, serialField.length() - 1) : serialField;
				this.queries.put(handler, new Query(serial, System.currentTimeMillis() + handler.getTimeout()));
				this.lock.notifyAll();
			}
		}
		// After stop nothing is received any more: the query ends as if timed out.
		if (stopped) {
			timeOut(handler);
		}
		return !stopped;
	}

	private void sendTo(byte[] data, Vector<InetAddress> addresses) {
		for (InetAddress address : addresses) {
			DatagramPacket packet = new DatagramPacket(data, data.length, address, Udp.UDP_PORT1);
			try {
				synchronized (this.sendLock) {
					if (address.isMulticastAddress() && (address instanceof Inet6Address)) {
						selectInterface((Inet6Address) address);
					}
					this.socket.send(packet);
				}
			} catch (IOException e) {
				MyLogger.getInstance().logUdpError(address.getHostAddress(), e.getMessage());
			}
		}
	}

	/**
	 * Sends link-local multicasts out of the network card named by the address's scope.
	 */
	private void selectInterface(Inet6Address address) {
		for (NetworkInterface nic : BroadcastAddrs.getNetworkInterface()) {
			if (nic.getIndex() == address.getScopeId()) {
				try {
					this.socket.setNetworkInterface(nic);
				} catch (SocketException e) {
					MyLogger.getInstance().logMulticastError(nic.getName());
				}
				return;
			}
		}
	}

	@Override
	public void run() {
		try {
			while (!isInterrupted()) {
				DatagramPacket packet;
				while ((packet = this.queue.poll()) != null) {
					dispatch(packet);
				}
				expire();
				synchronized (this.lock) {
					if (this.queue.isEmpty()) {
						long wait = 0;	// no query outstanding: until woken
						for (Query query : this.queries.values()) {
							long left = Math.max(1, query.deadline - System.currentTimeMillis());
							wait = (wait == 0) ? left : Math.min(wait, left);
						}
						this.lock.wait(wait);
					}
				}
			}
		} catch (InterruptedException e) {
			// stop() ends the dispatcher
		} finally {
			// Outstanding queries end as timed out, so that no caller waits forever.
			List<ResponseHandler<?>> left;
			synchronized (this.lock) {
				this.stopped = true;
				left = new ArrayList<ResponseHandler<?>>(this.queries.keySet());
				this.queries.clear();
			}
			for (ResponseHandler<?> handler : left) {
				timeOut(handler);
			}
			this.socket.close();
		}
	}

	/**
	 * Routes one received datagram to the outstanding handlers of its command. A reply naming an
	 * SN goes only to handlers that asked for that serial or for "*".
	 */
	private void dispatch(DatagramPacket packet) {
		String text = new String(packet.getData(), packet.getOffset(), packet.getLength(), CHARSET);
		int end = text.indexOf('\0');
		String command = (end < 0) ? text : text.substring(0, end);
		String response = (end < 0) ? "" : text.substring(end + 1);

		if (!response.isEmpty()) {
			int secondEnd = response.indexOf('\0');
			String second = (secondEnd < 0) ? response : response.substring(0, secondEnd);
			if (second.indexOf('=') < 0) {
				return;	// a request, not a reply
			}
		}
		Object serial = ResponseHandler.parseResponse(response).get("SN");

		List<ResponseHandler<?>> handlers = new ArrayList<ResponseHandler<?>>();
		synchronized (this.lock) {
			for (Map.Entry<ResponseHandler<?>, Query> entry : this.queries.entrySet()) {
				String querySerial = entry.getValue().serial;
				if (entry.getKey().getCommand().equals(command)
						&& (ALL_DEVICES.equals(querySerial) || !(serial instanceof String) || querySerial.equals(serial))) {
					handlers.add(entry.getKey());
				}
			}
		}
		for (ResponseHandler<?> handler : handlers) {
			// An earlier handler of this datagram may have ended this one.
			synchronized (this.lock) {
				if (!this.queries.containsKey(handler)) {
					continue;
				}
			}
			try {
				handler.handleResponse(response, packet.getAddress());
			} catch (RuntimeException e) {
				MyLogger.getInstance().logIllegalState(e);
			}
		}
	}

	/**
	 * Ends every query whose timeout has passed.
	 */
	private void expire() {
		List<ResponseHandler<?>> expired = new ArrayList<ResponseHandler<?>>();
		long now = System.currentTimeMillis();
		synchronized (this.lock) {
			Iterator<Map.Entry<ResponseHandler<?>, Query>> i = this.queries.entrySet().iterator();
			while (i.hasNext()) {
				Map.Entry<ResponseHandler<?>, Query> entry = i.next();
				if (entry.getValue().deadline <= now) {
					expired.add(entry.getKey());
					i.remove();
				}
			}
		}
		for (ResponseHandler<?> handler : expired) {
			timeOut(handler);
		}
	}

	/**
	 * The handler is already unregistered: it gets null as the response, then finishes.
	 */
	private void timeOut(ResponseHandler<?> handler) {
		try {
			handler.handleResponse(null, null);
		} catch (RuntimeException e) {
			MyLogger.getInstance().logIllegalState(e);
		}
		startFinish(handler);
	}

	private void startFinish(final ResponseHandler<?> handler) {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				handler.finish();
			}
		}, "UDP finish " + handler.getCommand());
		thread.start();
	}
}
