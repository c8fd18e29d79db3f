package de.solmevex.remoteconf.cli.tasks;

import de.solmevex.remoteconf.datatype.LoginData;

import java.net.InetAddress;

/**
 * Contains parameters needed to perform a file download
 */
public class DownloadTask extends AbstractFileRelatedTask
{
	/**
	 * All arguments go unchanged to the file-related base class.
	 */
	public DownloadTask(InetAddress address, LoginData authData, String src, String dst)
	{
		super(address, authData, src, dst);
	}
}
