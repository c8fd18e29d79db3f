package de.solmevex.remoteconf.udp;

import static de.solmevex.remoteconf.ProgramUnderTest.waitFor;
import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

/** Reply parsing, routing of replies to the queries of their command and serial, and the finish at the timeout. */
class ResponseRoutingTest
{
	@Test
	void replyPartsSplitAtTheirFirstEqualsSignAndRepeatedKeysCollect()
	{
		HashMap<String, Object> reply = ResponseHandler.parseResponse("SN=1\0IPv6=fe80::2/64\0MSG=a=b\0BCAST\0X=1\0X=2\0X=3\0");
		assertEquals("1", reply.get("SN"));
		assertEquals(new Vector<>(List.of("fe80::2/64")), reply.get("IPv6"));
		assertEquals("a=b", reply.get("MSG"));
		assertEquals("", reply.get("BCAST"));
		assertEquals(new Vector<>(List.of("1", "2", "3")), reply.get("X"));
		assertTrue(ResponseHandler.parseResponse(null).isEmpty());
	}

	@Test
	void repliesReachTheQueriesOfTheirCommandAndSerialThenTheTimeoutFinishes() throws Exception
	{
		ConcurrentLinkedQueue<DatagramPacket> queue = new ConcurrentLinkedQueue<>();
		PacketDispatcher dispatcher = new PacketDispatcher(new MulticastSocket(null), queue);
		dispatcher.start();
		List<ActionEvent> finished = new CopyOnWriteArrayList<>();
		Query all = new Query(dispatcher, finished::add, "locate", "*");
		Query other = new Query(dispatcher, finished::add, "locate", "00100001");
		Query id = new Query(dispatcher, finished::add, "getid", "00100002");
		Query silent = new Query(dispatcher, finished::add, "sysinfo", "00100002");

		for (String datagram : new String[] { "locate\0*\0bcast\0", "locate\0SN=00100002\0MODEL=5600\0", "getid\0ID=abc\0" })
		{
			byte[] data = datagram.getBytes(StandardCharsets.UTF_8);
			queue.add(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), Udp.UDP_PORT1));
			dispatcher.wakeUp();
		}
		waitFor(5, () -> finished.size() == 4, "all queries to finish");
		dispatcher.interrupt();

		// The echo of a request is no reply; the reply for another serial passes "00100001" by.
		assertEquals(List.of("SN=00100002\0MODEL=5600\0", "null"), all.responses);
		assertEquals(List.of("null"), other.responses);
		assertEquals(List.of("ID=abc\0", "null"), id.responses);
		assertEquals(List.of("null"), silent.responses);
		// Each query ends once, at its timeout: the event source is its payload, or itself without one.
		assertEquals(4, finished.size());
		assertTrue(finished.stream().anyMatch(e -> e.getSource() == silent && "sysinfo".equals(e.getActionCommand())));
		assertTrue(finished.stream().anyMatch(e -> "ID=abc\0".equals(e.getSource()) && "getid".equals(e.getActionCommand())));
	}

	/** A query that records what it is handed and keeps the last reply as its payload. */
	private static final class Query extends ResponseHandler<String>
	{
		final List<String> responses = new CopyOnWriteArrayList<>();

		Query(PacketDispatcher dispatcher, ActionListener listener, String command, String serial)
		{
			super(dispatcher, listener, command, 1000);
			// No target address: the query is only registered and waits for its timeout.
			dispatcher.send(this, serial + "\0", null, (InetAddress) null);
		}

		@Override
		void handleResponse(String response, InetAddress source)
		{
			responses.add(String.valueOf(response));
			if (response != null)
			{
				payload = response;
			}
		}
	}
}
