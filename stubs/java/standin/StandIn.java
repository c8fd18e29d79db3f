/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Starts stand-in devices, each with its services on its own loopback address (127.0.0.2,
 * 127.0.0.3, ...; never 127.0.0.1).
 * <p>
 * As a program: {@code java standin.StandIn [device.properties ...]}, by default
 * stubs/devices/device1.properties and stubs/devices/device2.properties; it runs until it is
 * killed. What a device receives goes below the folder of the system property
 * {@code standin.received} (default: the temporary folder's standin-received), one folder per
 * device address.
 * <p>
 * In-process (tests): {@code StandIn s = StandIn.start(device); ... s.stop();}
 */
public final class StandIn
{
	private static final String[] DEFAULT_FILES = {
		"stubs/devices/device1.properties",
		"stubs/devices/device2.properties" };

	private final Device device;

	/** The device's services, in start order. */
	private final List<Service> services = new ArrayList<>();

	private StandIn(Device device)
	{
		this.device = device;
		services.add(new UdpService(device));
		services.add(new standin.tcp.TcpService(device));
		services.add(new TclService(device));
		services.add(new HttpService(device));
	}

	/**
	 * Starts all services of one device. If one cannot start (e.g. its port is taken), those
	 * already started are stopped again and the error is thrown.
	 */
	public static StandIn start(Device device) throws IOException
	{
		StandIn standIn = new StandIn(device);
		List<Service> started = new ArrayList<>();
		try
		{
			for (Service service : standIn.services)
			{
				service.start();
				started.add(service);
			}
		}
		catch (IOException | RuntimeException e)
		{
			Collections.reverse(started);
			for (Service service : started)
			{
				service.stop();
			}
			throw e;
		}
		return standIn;
	}

	/** Loads a device from its properties file and starts all its services. */
	public static StandIn start(File propertiesFile) throws IOException
	{
		java.util.Properties p = new java.util.Properties();
		try (java.io.InputStream in = new java.io.FileInputStream(propertiesFile))
		{
			p.load(in);
		}
		String base = System.getProperty("standin.received",
			new File(System.getProperty("java.io.tmpdir"), "standin-received").getPath());
		// one folder per device
		return start(new Device(p, new File(base, p.getProperty("address", propertiesFile.getName()))));
	}

	/** Stops all services of the device (closes their sockets). */
	public void stop()
	{
		for (int i = services.size() - 1; i >= 0; i--)
		{
			services.get(i).stop();
		}
	}

	public Device getDevice()
	{
		return device;
	}

	public static void main(String[] args) throws IOException
	{
		String[] files = (args.length > 0) ? args : DEFAULT_FILES;
		final List<StandIn> running = new ArrayList<>();
		try
		{
			for (String file : files)
			{
				StandIn standIn = start(new File(file));
				running.add(standIn);
				Device d = standIn.getDevice();
				System.out.println("stand-in device " + d.getSerial() + " (" + d.get("hostname") + ") on "
					+ d.getAddress().getHostAddress() + ", received files in " + d.getReceivedDir());
			}
		}
		catch (IOException e)
		{
			for (StandIn standIn : running)
			{
				standIn.stop();
			}
			throw e;
		}
		Runtime.getRuntime().addShutdownHook(new Thread(() -> {
			for (StandIn standIn : running)
			{
				standIn.stop();
			}
		}));
		System.out.println("stand-in devices running; stop with Ctrl+C");
		// The services run on daemon threads; this one keeps the process alive until it is killed.
		try
		{
			Thread.currentThread().join();
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}
