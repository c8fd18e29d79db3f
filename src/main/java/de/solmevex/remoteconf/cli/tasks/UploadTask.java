package de.solmevex.remoteconf.cli.tasks;

import de.solmevex.remoteconf.datatype.LoginData;

import java.net.InetAddress;

/**
 * Contains parameters needed to perform a file upload
 */
public class UploadTask extends AbstractFileRelatedTask
{
	/**
	 * Uploaded casts the task to this type and writes the received data to dst.
	 */
	public UploadTask(InetAddress address, LoginData authData, String src, String dst)
	{
		super(address, authData, src, dst);
	}
}
