/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin.tcp;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import standin.Device;
import standin.Service;

/**
 * The device's TCP service on {@code <device address>:3121} (protocol.md §2): a thread per
 * connection, see Connection. During a simulated reboot (Device.reboot, from this service or
 * another) the port is closed and open connections are dropped; afterwards it opens again.
 * <p>
 * Settings read: {@code setup1-password} .. {@code setup3-password}, {@code maintenance-group},
 * {@code login-block-after}, {@code reboot-seconds} (default 10), {@code serial}.
 */
public class TcpService implements Service
{
	public static final int PORT = 3121;

	/** The feature names the client's tcp/Features reads, less its debug ones. */
	static final List<String> FEATURES = Collections.unmodifiableList(Arrays.asList("inventory-v2",
		"rule-based-config", "reset-credentials", "ieee8021x", "wlan", "igraph", "igraph-kbd", "isound",
		"custom-logo-png", "lba-rfw-download", "lba-rfw-download-2.1", "lba-rpara-download-2.1", "lba-rcard-config",
		"lba-rkey-transfer", "lba-custom-reader-settings-1.0", "lba-flexconfig-1.0", "lba-flexconfig-1.1",
		"syscfg-security-1.0", "tclcfg-dataport-1.0"));

	/** Connections shut down for a reboot are closed this long after. */
	private static final long CLOSE_DELAY_MS = 500;
	private static final long MONITOR_MS = 200;

	private final Device device;
	private final DeviceFiles files;
	private final LoginGuard loginGuard;
	private final Set<Connection> connections = ConcurrentHashMap.newKeySet();
	private final AtomicInteger connectionCount = new AtomicInteger();
	private final Object lock = new Object();

	private boolean running;
	/** Open while the device answers; null while it reboots or is stopped. */
	private ServerSocket server;
	private Thread monitor;

	public TcpService(Device device)
	{
		this.device = device;
		this.files = new DeviceFiles(device);
		this.loginGuard = new LoginGuard(device);
	}

	@Override
	public void start() throws IOException
	{
		synchronized (lock)
		{
			if (running)
			{
				return;
			}
			open();
			running = true;
		}
		monitor = new Thread(this::watch, "standin-tcp-monitor-" + device.getSerial());
		monitor.setDaemon(true);
		monitor.start();
	}

	@Override
	public void stop()
	{
		synchronized (lock)
		{
			running = false;
			closeServer();
			for (Connection c : connections)
			{
				c.close();
			}
		}
		if (monitor != null)
		{
			monitor.interrupt();
		}
	}

	Device device()
	{
		return device;
	}

	DeviceFiles files()
	{
		return files;
	}

	LoginGuard loginGuard()
	{
		return loginGuard;
	}

	/**
	 * The simulated reboot announced on a connection: the device answers nothing for
	 * {@code reboot-seconds}; the port closes and the connections are dropped.
	 */
	void reboot()
	{
		device.reboot(device.getInt("reboot-seconds", 10) * 1000L);
		synchronized (lock)
		{
			goDown();
		}
	}

	void removed(Connection connection)
	{
		connections.remove(connection);
	}

	/** Binds the port and starts accepting. Caller holds the lock. */
	private void open() throws IOException
	{
		ServerSocket s = new ServerSocket();
		try
		{
			s.setReuseAddress(true);
			s.bind(new InetSocketAddress(device.getAddress(), PORT));
		}
		catch (IOException e)
		{
			s.close();
			throw e;
		}
		server = s;
		Thread acceptor = new Thread(() -> accept(s), "standin-tcp-accept-" + device.getSerial());
		acceptor.setDaemon(true);
		acceptor.start();
	}

	private void accept(ServerSocket s)
	{
		while (true)
		{
			Socket socket;
			try
			{
				socket = s.accept();
			}
			catch (IOException e)
			{
				// closed by a reboot or stop
				return;
			}
			try
			{
				if (device.isRebooting())
				{
					socket.close();
					continue;
				}
				Connection c = new Connection(this, socket);
				connections.add(c);
				Thread t = new Thread(c, "standin-tcp-" + device.getSerial() + "-" + connectionCount.incrementAndGet());
				t.setDaemon(true);
				t.start();
			}
			catch (IOException e)
			{
				try
				{
					socket.close();
				}
				catch (IOException ignored)
				{
					// nothing left to do
				}
			}
		}
	}

	/** Port closed, connections shut down (closed later by the monitor). Caller holds the lock. */
	private void goDown()
	{
		closeServer();
		for (Connection c : connections)
		{
			c.shutDown();
		}
	}

	private void closeServer()
	{
		if (server != null)
		{
			try
			{
				server.close();
			}
			catch (IOException e)
			{
				// closed anyway
			}
			server = null;
		}
	}

	/**
	 * Follows the device's reboot state, whoever started the reboot: closes the port and drops the
	 * connections while it lasts, opens the port again when it is over.
	 */
	private void watch()
	{
		while (true)
		{
			synchronized (lock)
			{
				if (!running)
				{
					return;
				}
				if (device.isRebooting())
				{
					if (server != null)
					{
						goDown();
					}
				}
				else if (server == null)
				{
					try
					{
						open();
					}
					catch (IOException e)
					{
						// tried again next round
					}
				}
				long now = System.currentTimeMillis();
				for (Connection c : connections)
				{
					if (c.shutDownAt() != 0 && now - c.shutDownAt() >= CLOSE_DELAY_MS)
					{
						c.close();
					}
				}
			}
			try
			{
				Thread.sleep(MONITOR_MS);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
