package de.solmevex.remoteconf.cli.tasks;

import de.solmevex.remoteconf.datatype.LoginData;

import java.net.InetAddress;

/**
 * Abstract task base class. A task starts a sequence of predefined states
 * during which the task is performed.
 */
public abstract class AbstractTask
{
	private final InetAddress address;
	private final LoginData authData;

	/**
	 * Package-private, so only task classes in this package can extend it. Start reads the address
	 * to locate the device.
	 */
	AbstractTask(InetAddress address, LoginData authData)
	{
		this.address = address;
		this.authData = authData;
	}

	public InetAddress getAddress()
	{
		return address;
	}

	public LoginData getAuthData()
	{
		return authData;
	}
}
