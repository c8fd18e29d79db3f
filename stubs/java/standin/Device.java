/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.util.Properties;

/**
 * The state of one stand-in device: its settings (from a properties file in stubs/devices, or set
 * by a test) and what it received. Every service of the device (UDP, TCP, ...) works on this object.
 */
public class Device
{
	private final Properties settings;

	private final InetAddress address;

	/** Folder that keeps what the device received, one file per device path. */
	private final File receivedDir;

	/** Until this time (System.currentTimeMillis) the device is rebooting and answers nothing. */
	private volatile long rebootingUntil;

	public Device(Properties settings, File receivedDir) throws IOException
	{
		this.settings = settings;
		this.address = InetAddress.getByName(get("address"));
		this.receivedDir = receivedDir;
		receivedDir.mkdirs();
	}

	public InetAddress getAddress()
	{
		return address;
	}

	public File getReceivedDir()
	{
		return receivedDir;
	}

	/** A setting, or null when the device has none of that name. */
	public synchronized String get(String key)
	{
		return settings.getProperty(key);
	}

	public synchronized void set(String key, String value)
	{
		settings.setProperty(key, value);
	}

	public boolean is(String key)
	{
		return Boolean.parseBoolean(get(key));
	}

	/** A setting, or the given default when the device has none of that name. */
	public synchronized String get(String key, String defaultValue)
	{
		return settings.getProperty(key, defaultValue);
	}

	/** A whole-number setting, or the given default when it is missing or no number. */
	public int getInt(String key, int defaultValue)
	{
		try
		{
			return Integer.parseInt(get(key, "").trim());
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	/** The device's serial number (setting {@code serial}). */
	public String getSerial()
	{
		return get("serial");
	}

	/** Simulates a reboot: the device answers nothing for the given time. */
	public void reboot(long millis)
	{
		rebootingUntil = System.currentTimeMillis() + millis;
	}

	public boolean isRebooting()
	{
		return System.currentTimeMillis() < rebootingUntil;
	}
}
