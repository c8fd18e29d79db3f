/*
 * Fetches a sub-resource of a device's status web server, together with its MIME type, and hands
 * it to the device under the requested path. The host comes from the address that LoadStatusPage
 * stored on the device.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tools.DataAndMimeType;
import de.solmevex.remoteconf.tools.HTTPHelper;
import de.solmevex.remoteconf.tools.Inet6AddressHelper;

import java.net.URI;

import org.apache.http.client.utils.URIBuilder;

public final class LoadStatusPageSub extends AbstractDeviceTask
{
	/** To be appended to statusPageAddress */
	private String path;

	public LoadStatusPageSub(IntusDevice device, String path)
	{
		super(device, "blockmsg.loadstatuspagesub");
		this.path = path;
	}

	public void run()
	{
		String addr = device.getStatusPageAddress();
		DataAndMimeType subPage = loadSubPage(addr, device.getSerial(), path);
		boolean succeeded = subPage != null;
		if(succeeded) {
			device.setStatusPageSubHtml(subPage, path);
			succeed();
		} else {
			fail("msg.loadstatuspagesubfailed");
		}
	}

	/**
	 * H E L P E R
	 */
	
	private static DataAndMimeType loadSubPage(String addr, String serial, String subpage)
	{
		DataAndMimeType page = null;
		try {
			// The IPv6 bracketing matches the status page load, but no serial check is made on the
			// result. Checked exceptions are logged and leave page null, which fails the task in
			// run.
			if(Inet6AddressHelper.isInet6Address(addr)) addr = "[" + addr + "]";
			URI uri = new URIBuilder().setScheme("http").setHost(addr).setPath(subpage).build();
			page = HTTPHelper.page2StringMime(uri);
		} catch (RuntimeException e) {
			throw e;
		} catch (Exception e) {		
			MyLogger.getInstance().logLoadStatusPageSubFailure(serial, addr, subpage, e);
		}
		return page;
	}
}
