/*
 * Resolves a host name or literal address on the task's thread and passes the InetAddress to
 * succeed, or fails with a host-not-resolved message key when the lookup throws.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import java.net.InetAddress;
import java.net.UnknownHostException;

public final class ResolveHostAddress extends AbstractBlockingTask {
	private final String hostAddress;
	
	public ResolveHostAddress(final String blockMessage, final String hostAddress) {
		super(blockMessage);
		this.hostAddress = hostAddress;
	}

	public void run() {
		try {
			final InetAddress address = InetAddress.getByName(hostAddress);
			succeed(null, address);
		} catch (final UnknownHostException e) {
			fail("msg.hostnotresolved");
		}
	}
}
