package de.solmevex.remoteconf.udp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.InetAddress;
import java.util.HashMap;
import java.util.Vector;

/**
 * Base of one UDP query. The {@link PacketDispatcher} registers the handler when it sends for it,
 * routes the replies to its command to {@link #handleResponse(String, InetAddress)} and, at the
 * timeout, passes <code>null</code> to handleResponse and finishes the query.
 * @param <T> type of the result handed to the listener as the event source
 */
abstract class ResponseHandler<T> {

	/** Keys that are always collected into a Vector, even when they occur once. */
	private static final String KEY_IPV6 = "IPv6";

	protected final PacketDispatcher packetDispatcher;
	/** The result; the event source of {@link #finish()} unless it is null. */
	protected T payload;

	private final ActionListener actionListener;
	private final String command;
	private final int timeout;

	/**
	 * @param actionListener notified once by {@link #finish()}; may be null
	 * @param command the command name sent in front of every request of this handler
	 */
	ResponseHandler(PacketDispatcher packetDispatcher, ActionListener actionListener, String command) {
		this(packetDispatcher, actionListener, command, Udp.UDP_TIMEOUT);
	}

	/**
	 * @param timeout time in ms after the first send, after which the query is finished
	 */
	ResponseHandler(PacketDispatcher packetDispatcher, ActionListener actionListener, String command, int timeout) {
		this.packetDispatcher = packetDispatcher;
		this.actionListener = actionListener;
		this.command = command;
		this.timeout = timeout;
	}

	String getCommand() {
		return this.command;
	}

	int getTimeout() {
		return this.timeout;
	}

	/**
	 * Called by the dispatcher thread for each reply to this handler's command.
	 * @param response the reply without its command field, "KEY=value\0FLAG\0...";
	 * null when the query timed out
	 * @param source sender of the reply; null when the query timed out
	 */
	abstract void handleResponse(String response, InetAddress source);

	/**
	 * Splits a reply into its NUL-terminated parts, and each part at its first '='.
	 * A part without '=' is a flag with the value "". A key that occurs more than once, and IPv6
	 * always, maps to a Vector&lt;String&gt;; all other values are Strings.
	 * @param response the reply; null gives an empty map
	 */
	@SuppressWarnings("unchecked")
	static HashMap<String, Object> parseResponse(String response) {
		HashMap<String, Object> keyValuePairs = new HashMap<String, Object>();
		if (response == null) {
			return keyValuePairs;
		}
		for (String part : response.split("\0")) {
			if (part.isEmpty()) {
				continue;
			}
			int pos = part.indexOf('=');
			String key = (pos < 0) ? part : part.substring(0, pos);
			String value = (pos < 0) ? "" : part.substring(pos + 1);

			Object old = keyValuePairs.get(key);
			if (old instanceof Vector) {
				((Vector<String>) old).add(value);
			} else if (old != null) {
				Vector<String> values = new Vector<String>();
				values.add((String) old);
				values.add(value);
				keyValuePairs.put(key, values);
			} else if (KEY_IPV6.equals(key)) {
				Vector<String> values = new Vector<String>();
				values.add(value);
				keyValuePairs.put(key, values);
			} else {
				keyValuePairs.put(key, value);
			}
		}
		return keyValuePairs;
	}

	/**
	 * Notifies the listener. The event source is the payload, or this handler when there is no
	 * payload (an event source must not be null); the action command is the query's command.
	 */
	protected void finish() {
		if (this.actionListener != null) {
			Object source = (this.payload != null) ? this.payload : this;
			this.actionListener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, this.command));
		}
	}
}
