/*
 * Task parameters for a device reset: the reset mode and a reboot flag, on top of the address and
 * login data kept by AbstractTask.
 */
package de.solmevex.remoteconf.cli.tasks;

import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.datatype.ResetData;

import java.net.InetAddress;

/**
 * Contains parameters needed to perform a device reset
 */
public class ResetTask extends AbstractTask
{
	private ResetData.ResetMode rmode;
	/**
	 * Boxed, so it may be null; the getter returns it as stored.
	 */
	private Boolean sysreboot;

	public ResetTask(InetAddress address, LoginData authData, ResetData.ResetMode rmode, Boolean sysreboot)
	{
		super(address, authData);
		this.rmode = rmode;
		this.sysreboot = sysreboot;
	}

	public ResetData.ResetMode getRmode()
	{
		return rmode;
	}

	public Boolean getSysreboot()
	{
		return sysreboot;
	}
}
