package de.solmevex.remoteconf.udp;

import de.solmevex.remoteconf.MyLogger;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.MulticastSocket;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Receives every datagram of the socket into a buffer of {@link Udp#BUFFER_SIZE} bytes, queues it
 * and wakes the {@link PacketDispatcher}.
 */
class PacketListener extends Thread {

	private final ConcurrentLinkedQueue<DatagramPacket> queue;
	private final PacketDispatcher packetDispatcher;
	private final MulticastSocket socket;

	PacketListener(ConcurrentLinkedQueue<DatagramPacket> queue, PacketDispatcher packetDispatcher, MulticastSocket socket) {
		super("UDP PacketListener");
		this.queue = queue;
		this.packetDispatcher = packetDispatcher;
		this.socket = socket;
	}

	@Override
	public void run() {
		while (!isInterrupted() && !this.socket.isClosed()) {
			DatagramPacket packet = new DatagramPacket(new byte[Udp.BUFFER_SIZE], Udp.BUFFER_SIZE);
			try {
				this.socket.receive(packet);
				this.queue.add(packet);
				this.packetDispatcher.wakeUp();
			} catch (IOException e) {
				// Closing the socket in interrupt() ends a blocked receive with an exception.
				if (isInterrupted() || this.socket.isClosed()) {
					break;
				}
				MyLogger.getInstance().logUdpError(e);
			}
		}
	}

	/**
	 * Also closes the socket: a blocked receive does not react to interrupts, and the port must be
	 * free before a new Udp instance binds it.
	 */
	@Override
	public void interrupt() {
		super.interrupt();
		this.socket.close();
	}
}
