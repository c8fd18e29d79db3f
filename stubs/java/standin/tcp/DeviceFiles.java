/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin.tcp;

import java.io.File;

import standin.Device;

/**
 * Where the device's files are: what it received (Device.getReceivedDir(), one file per device
 * path) comes first, then the files every stand-in holds (stubs/files, below it the device
 * path).
 */
final class DeviceFiles
{
	private final Device device;

	DeviceFiles(Device device)
	{
		this.device = device;
	}

	/**
	 * The device path as a path relative to a folder, or null when it is no absolute path or
	 * leaves its folder ("..", backslashes, empty names).
	 */
	static String relative(String devicePath)
	{
		if (!devicePath.startsWith("/") || devicePath.length() < 2 || devicePath.contains("\\")
			|| devicePath.endsWith("/"))
		{
			return null;
		}
		String rel = devicePath.substring(1);
		for (String name : rel.split("/", -1))
		{
			if (name.isEmpty() || name.equals(".") || name.equals(".."))
			{
				return null;
			}
		}
		return rel;
	}

	/** The file to serve for a device path, received first, or null when there is none. */
	File find(String devicePath)
	{
		String rel = relative(devicePath);
		if (rel == null)
		{
			return null;
		}
		File received = new File(device.getReceivedDir(), rel);
		if (received.isFile())
		{
			return received;
		}
		File held = new File("stubs/files", rel);
		return held.isFile() ? held : null;
	}

	/** Where a file received for the device path is kept (the path must be valid). */
	File receivedFile(String devicePath)
	{
		return new File(device.getReceivedDir(), relative(devicePath));
	}
}
