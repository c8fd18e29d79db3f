/*
 * Fetches a device's HTML status page and stores it on the device, together with the address that
 * answered. Virtual devices read a file instead. Real devices either try each collected address in
 * turn or, on refresh, reuse the address stored earlier. A page counts only if it contains the
 * device serial, so the first address that serves the right device wins and later addresses are
 * not tried.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tools.HTTPHelper;
import de.solmevex.remoteconf.tools.Inet6AddressHelper;
import de.solmevex.remoteconf.tools.InetAddressHelper;
import de.solmevex.remoteconf.tools.VirtualDeviceUtils;

import java.io.IOException;
import java.net.URI;
import java.util.Collection;
import java.util.Iterator;

import org.apache.http.client.utils.URIBuilder;

public final class LoadStatusPage extends AbstractDeviceTask
{
	private boolean refresh;

	public LoadStatusPage(IntusDevice device, boolean refresh)
	{
		super(device, "blockmsg.loadstatuspage");
		this.refresh = refresh;
	}

	public void run()
	{
		String page = null;
		String addr = null;
		if(device.isVirtual()) {
			page = loadVirtualStatusPageFromFile(device.getSerial());
		} else {
			Collection<String> possibleAddrList = InetAddressHelper.collectAllAddressesfrom(device);
			Iterator<String> iter = possibleAddrList.iterator();
			// The loop stops at the first address whose page loads and contains the serial; if
			// none does, page stays null and the task fails.
			if(!refresh) { 
				while(iter.hasNext() && page == null) {
					addr = iter.next();
					page = loadStatusPage(addr, device.getSerial());
				}
			} else { // address already known, reuse it
				addr = device.getStatusPageAddress();
				page = loadStatusPage(addr, device.getSerial());
			}
		}
		boolean succeeded = page != null;
		if(succeeded) {
			// For a virtual device addr is still null here and is stored as null. For a real
			// device the stored form is unbracketed, because loadStatusPage brackets only its own
			// parameter copy.
			device.setStatusPageAddress(addr);
			device.setStatusPageHtml(page);
			succeed();
		} else {
			fail("msg.loadstatuspagefailed");
		}
	}

	/**
	 * V I R T U A L
	 */
	
	private String loadVirtualStatusPageFromFile(String serial)
	{
		return VirtualDeviceUtils.downloadFileString(serial, "statuspage.html");
	}
	
	/**
	 * H E L P E R
	 */

	private static String loadStatusPage(String addr, String serial)
	{
		String page = null;
		try {
			// An IPv6 literal contains colons, so it must be wrapped in brackets to form a valid
			// URI host.
			if(Inet6AddressHelper.isInet6Address(addr)) addr = "[" + addr + "]";
			URI uri = new URIBuilder().setScheme("http").setHost(addr).setPath("/").build();
			page = HTTPHelper.page2String(uri);
			// A page from another device is rejected through the same logged path as an I/O
			// failure and yields null; runtime exceptions are rethrown instead of logged.
			if(page != null && (!page.contains(serial))) {
				page = null;
				throw new IOException("Received HTML page does not contain device's serial number");
			}
		} catch (RuntimeException e) {
			throw e;	
		} catch (Exception e) {		
			MyLogger.getInstance().logLoadStatusPageFailure(serial, addr, e);
		}
		return page;
	}
}
