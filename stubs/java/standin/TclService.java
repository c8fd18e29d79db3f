/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The TCL data port of a stand-in device (protocol.md §3), written from the client's callers
 * (tcl/ConnectionManager, gui/panels/TclPanel): plain TCP on {@code <address>:<tcl-port>} (the port
 * the dataport answer names, default 3001), ISO-8859-1 text without framing.
 * <p>
 * Every byte received is appended to {@code tcl-received} in the device's received folder (typed
 * lines and whole sent files alike). Each line (ended by CR or LF) is answered with its echo and a
 * reply line, both ended by a bare CR: {@code ok} for any command; the set-time command
 * {@code IK,'MMDDwYYYY',KT:K,'HH:MM:SS',UR:} sets the device's clock (settings {@code clock-date}
 * MMDDwYYYY and {@code clock-time}), and the read-back {@code ISR,KT...} answers the clock as
 * {@code DD.MM.YYYY HH:MM:SS}. While a client is connected the setting {@code tcl-client} holds its
 * socket (unless it was set already), so the dataport answer reports the port as taken.
 */
public class TclService implements Service
{
	public static final int DEFAULT_PORT = 3001;

	/** File in the received folder that keeps every byte received on the TCL port. */
	public static final String RECEIVED_FILE = "tcl-received";

	private static final Pattern SET_TIME = Pattern.compile("IK,'(\\d{4}\\d\\d{4})',KT:K,'(\\d\\d:\\d\\d:\\d\\d)',UR:");

	private final Device device;

	private final Set<Socket> clients = ConcurrentHashMap.newKeySet();

	private volatile ServerSocket server;

	public TclService(Device device)
	{
		this.device = device;
	}

	@Override
	public synchronized void start() throws IOException
	{
		ServerSocket s = new ServerSocket();
		try
		{
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(device.getAddress(), device.getInt("tcl-port", DEFAULT_PORT)));
		}
		catch (IOException e)
		{
			s.close();
			throw e;
		}
		server = s;
		Thread acceptor = new Thread(() -> accept(s), "standin-tcl-accept-" + device.getSerial());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	@Override
	public synchronized void stop()
	{
		if (server != null)
		{
			close(server);
			server = null;
		}
		for (Socket client : clients)
		{
			close(client);
		}
	}

	private void accept(ServerSocket s)
	{
		while (true)
		{
			Socket client;
			try
			{
				client = s.accept();
			}
			catch (IOException e)
			{
				return; // closed by stop()
			}
			clients.add(client);
			Thread t = new Thread(() -> serve(client), "standin-tcl-" + device.getSerial());
			t.setDaemon(true);
			t.start();
		}
	}

	private void serve(Socket client)
	{
		String peer = client.getInetAddress().getHostAddress() + ":" + client.getPort();
		boolean marked = false;
		synchronized (device)
		{
			String taken = device.get("tcl-client");
			if (taken == null || taken.isEmpty())
			{
				device.set("tcl-client", peer);
				marked = true;
			}
		}
		File log = new File(device.getReceivedDir(), RECEIVED_FILE);
		try (InputStream in = client.getInputStream(); OutputStream out = client.getOutputStream();
			OutputStream kept = new FileOutputStream(log, true))
		{
			StringBuilder line = new StringBuilder();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = in.read(buffer)) != -1)
			{
				kept.write(buffer, 0, n);
				kept.flush();
				StringBuilder reply = new StringBuilder();
				for (char c : new String(buffer, 0, n, StandardCharsets.ISO_8859_1).toCharArray())
				{
					if (c != '\r' && c != '\n')
					{
						line.append(c);
					}
					else if (line.length() > 0)
					{
						reply.append(line).append('\r').append(answer(line.toString())).append('\r');
						line.setLength(0);
					}
				}
				out.write(reply.toString().getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
			}
		}
		catch (IOException e)
		{
			// the client closed or stop() closed the socket
		}
		finally
		{
			clients.remove(client);
			close(client);
			synchronized (device)
			{
				if (marked && peer.equals(device.get("tcl-client")))
				{
					device.set("tcl-client", "");
				}
			}
		}
	}

	/** The reply line to one command line. */
	private String answer(String command)
	{
		Matcher m = SET_TIME.matcher(command);
		if (m.matches())
		{
			device.set("clock-date", m.group(1));
			device.set("clock-time", m.group(2));
			return "ok";
		}
		if (command.startsWith("ISR,KT"))
		{
			String date = device.get("clock-date");
			if (date == null)
			{
				return "error: clock not set";
			}
			// MMDDwYYYY -> DD.MM.YYYY
			return date.substring(2, 4) + "." + date.substring(0, 2) + "." + date.substring(5, 9) + " "
				+ device.get("clock-time");
		}
		return "ok";
	}

	private static void close(java.io.Closeable c)
	{
		try
		{
			c.close();
		}
		catch (IOException e)
		{
			// already closed
		}
	}
}
