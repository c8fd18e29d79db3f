package de.solmevex.remoteconf.cli.tasks;

import de.solmevex.remoteconf.datatype.LoginData;

import java.net.InetAddress;

/**
 * Base class of tasks that transfer a file: src is read, dst is written.
 */
public abstract class AbstractFileRelatedTask extends AbstractTask
{
	private final String src;
	private final String dst;

	public AbstractFileRelatedTask(InetAddress address, LoginData authData, String src, String dst)
	{
		super(address, authData);
		this.src = src;
		this.dst = dst;
	}

	public String getSrc()
	{
		return src;
	}

	public String getDst()
	{
		return dst;
	}
}
