/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The UDP side of a stand-in device (see /work/shared/ref/protocol.md section 1, framing 1.6).
 * <p>
 * Binds {@code <address>:57005} with address reuse off, so the program
 * started afterwards takes its fallback port. Requests are {@code <command>\0<serial>\0<option>\0...},
 * replies {@code <command>\0KEY=value\0...FLAG\0}, sent from the device's address to the request's
 * source address and port. Commands: locate, sysinfo, getid, ipv4, dataport. Requests for another
 * serial, unknown commands and everything during a simulated reboot get no answer.
 * <p>
 * With {@code broadcast-only=true} the device answers only what a device reachable by broadcast
 * alone would answer: requests carrying the {@code bcast} option (locate, sysinfo, getid, ipv4),
 * with the {@code BCAST} flag in its locate and sysinfo replies, so the program never sees a
 * unicast answer and keeps the device "broadcast only". Unicast requests (locate or sysinfo to one
 * address, dataport) go unanswered. A successful ipv4 setup puts the device into the program's
 * network and ends this mode.
 */
public class UdpService implements Service
{
	public static final int DEFAULT_PORT = 0xDEAD;

	private static final int BUFFER_SIZE = 10000;

	private static final String MSG_SECURITY_ID_MISMATCH = "security id mismatch";

	private final Device device;

	private final SecureRandom random = new SecureRandom();

	private volatile DatagramSocket socket;

	private Thread receiver;

	/** The ID handed out by the last getid; an ipv4 request must carry it. */
	private String issuedId;

	/** Wrong ipv4 authentications (ID or maintenance group) since the last right one. */
	private int wrongAuthentications;

	public UdpService(Device device)
	{
		this.device = device;
	}

	@Override
	public synchronized void start() throws IOException
	{
		DatagramSocket s = new DatagramSocket(null);
		try
		{
			s.setReuseAddress(false);
			s.bind(new InetSocketAddress(device.getAddress(), DEFAULT_PORT));
		}
		catch (IOException e)
		{
			s.close();
			throw e;
		}
		socket = s;
		receiver = new Thread(() -> receive(s), "standin-udp-" + device.getAddress().getHostAddress());
		receiver.setDaemon(true);
		receiver.start();
	}

	@Override
	public synchronized void stop()
	{
		if (socket != null)
		{
			socket.close();
			socket = null;
		}
		if (receiver != null)
		{
			try
			{
				receiver.join(2000);
			}
			catch (InterruptedException e)
			{
				Thread.currentThread().interrupt();
			}
			receiver = null;
		}
	}

	private void receive(DatagramSocket s)
	{
		byte[] buffer = new byte[BUFFER_SIZE];
		while (!s.isClosed())
		{
			DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
			try
			{
				s.receive(packet);
			}
			catch (SocketException e)
			{
				return; // closed by stop()
			}
			catch (IOException e)
			{
				System.err.println("stand-in " + device.getSerial() + ": udp receive: " + e);
				continue;
			}
			String request = new String(packet.getData(), packet.getOffset(), packet.getLength(), StandardCharsets.UTF_8);
			String reply = answer(request);
			if (reply == null)
			{
				continue;
			}
			byte[] data = reply.getBytes(StandardCharsets.UTF_8);
			try
			{
				s.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
			}
			catch (IOException e)
			{
				System.err.println("stand-in " + device.getSerial() + ": udp send to " + packet.getSocketAddress() + ": " + e);
			}
		}
	}

	/**
	 * The reply to one request datagram, or null when the device does not answer it.
	 * Package-visible for the address-independent part of the protocol.
	 */
	String answer(String request)
	{
		if (device.isRebooting())
		{
			return null;
		}
		// "cmd\0serial\0opt\0..." -> [cmd, serial, opt, ...]; trailing empty parts are dropped.
		String[] parts = request.split("\0");
		if (parts.length < 2 || parts[1].contains("="))
		{
			return null; // no serial field, or a reply (KEY=value) rather than a request
		}
		String command = parts[0];
		String serial = parts[1];
		Map<String, String> options = new HashMap<>();
		for (int i = 2; i < parts.length; i++)
		{
			int eq = parts[i].indexOf('=');
			if (eq < 0)
			{
				options.put(parts[i], "");
			}
			else
			{
				options.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
			}
		}
		boolean own = serial.equals(device.getSerial());
		if (!own && !(command.equals("locate") && serial.equals("*")))
		{
			return null;
		}
		boolean broadcastOnly = device.is("broadcast-only");
		if (broadcastOnly && !options.containsKey("bcast"))
		{
			return null; // a device in another network never sees this request
		}
		List<String> fields;
		switch (command)
		{
			case "locate":
				fields = locate(broadcastOnly);
				break;
			case "sysinfo":
				fields = sysinfo(broadcastOnly);
				break;
			case "getid":
				fields = getid();
				break;
			case "ipv4":
				fields = ipv4(options);
				break;
			case "dataport":
				fields = dataport(options);
				break;
			default:
				return null;
		}
		StringBuilder reply = new StringBuilder(command).append('\0');
		for (String field : fields)
		{
			reply.append(field).append('\0');
		}
		return reply.toString();
	}

	private List<String> locate(boolean broadcastOnly)
	{
		List<String> f = new ArrayList<>();
		f.add("SN=" + device.getSerial());
		f.add("MODEL=" + device.get("model", ""));
		f.add("IPv4=" + device.get("ipv4", device.getAddress().getHostAddress()) + "/"
			+ device.get("ipv4-mask", "255.0.0.0") + (device.is("ipv4-dhcp") ? " DHCP" : ""));
		f.add("IPv4GW=" + device.get("ipv4-gateway", "0.0.0.0"));
		// Optional: IPv6 entries "addr/prefixlen[ mode]", separated by commas; one IPv6 key each.
		for (String ipv6 : device.get("ipv6", "").split(","))
		{
			if (!ipv6.trim().isEmpty())
			{
				f.add("IPv6=" + ipv6.trim());
			}
		}
		f.add("HOSTNAME=" + device.get("hostname", ""));
		f.add("FW=" + device.get("fw", ""));
		f.add("MONITOR=" + device.get("monitor", ""));
		f.add("TCL=" + device.get("tcl", ""));
		f.add("SERVER=" + device.get("server", ""));
		f.add("IGRAPH=" + device.get("igraph", ""));
		f.add("ISOUND=" + device.get("isound", ""));
		f.add("STATE=" + device.get("state", "0"));
		if (broadcastOnly)
		{
			f.add("BCAST");
		}
		return f;
	}

	/** A broadcast-only device answers (broadcast sysinfo only) with the BCAST flag. */
	private List<String> sysinfo(boolean broadcastOnly)
	{
		List<String> f = new ArrayList<>();
		f.add("SN=" + device.getSerial());
		f.add("LOCATION=" + device.get("location", ""));
		f.add("CONTACT=" + device.get("contact", ""));
		if (broadcastOnly)
		{
			f.add("BCAST");
		}
		return f;
	}

	private synchronized List<String> getid()
	{
		byte[] token = new byte[8];
		random.nextBytes(token);
		issuedId = com.solmevex.lib.client.util.Hex.byteArrayToHexString(token);
		List<String> f = new ArrayList<>();
		f.add("ID=" + issuedId);
		return f;
	}

	/**
	 * Checks the ID of the last getid and the maintenance group; right: stores the new IPv4 values,
	 * answers ACK=1 and reboots (setting reboot-seconds, default 10) after the reply is built.
	 */
	private synchronized List<String> ipv4(Map<String, String> options)
	{
		List<String> f = new ArrayList<>();
		String id = options.get("id");
		boolean rightId = (id != null) && id.equals(issuedId);
		boolean rightGroup = sameNumber(options.get("group"), device.get("maintenance-group", "0"));
		if (!rightId || !rightGroup)
		{
			wrongAuthentications++;
			f.add("ACK=0");
			f.add("MSG=" + MSG_SECURITY_ID_MISMATCH + ";wrong authentications: " + wrongAuthentications);
			return f;
		}
		issuedId = null; // an ID serves one setup
		wrongAuthentications = 0;
		String gateway = options.get("gateway");
		device.set("ipv4", options.get("address"));
		device.set("ipv4-mask", options.get("mask"));
		device.set("ipv4-gateway", (gateway == null || gateway.isEmpty()) ? "0.0.0.0" : gateway);
		// The request carries fixed values only.
		device.set("ipv4-dhcp", "false");
		// Now in the program's network: reachable by unicast from here on.
		device.set("broadcast-only", "false");
		device.reboot(device.getInt("reboot-seconds", 10) * 1000L);
		f.add("ACK=1");
		return f;
	}

	private List<String> dataport(Map<String, String> options)
	{
		List<String> f = new ArrayList<>();
		String channel = options.get("channel");
		f.add("channel=" + ((channel == null || channel.isEmpty()) ? "A" : channel));
		f.add("mode=" + device.get("dataport-mode", "passive"));
		f.add("proc=ETH");
		f.add("port=" + device.getInt("tcl-port", 3001));
		// A TCP/TCL side may set tcl-client while a TCL client is connected.
		String client = device.get("tcl-client");
		if (client == null || client.isEmpty())
		{
			f.add("host=offline");
		}
		else
		{
			f.add("host=online");
			f.add("online=" + client);
		}
		f.add("encrypt=no");
		return f;
	}

	private static boolean sameNumber(String a, String b)
	{
		if (a == null || b == null)
		{
			return false;
		}
		try
		{
			return Integer.parseInt(a.trim()) == Integer.parseInt(b.trim());
		}
		catch (NumberFormatException e)
		{
			return a.trim().equals(b.trim());
		}
	}
}
