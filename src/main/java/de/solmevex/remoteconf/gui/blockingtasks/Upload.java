/*
 * Fetches named files from one device, through its connection manager or the virtual-device
 * helper, and collects their bytes by file name. Each successful reply stores the content and
 * passes it to keepFile on the connection manager. The sysinfo file also triggers a sysinfo reader
 * pass. The task succeeds once no name still maps to null, while any failed reply fails the whole
 * task.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.SysinfoManager;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tcp.ConnectionManager;
import de.solmevex.remoteconf.tools.VirtualDeviceUtils;

import java.awt.event.ActionEvent;
import java.util.HashMap;

public class Upload extends AbstractDeviceTask {
	/**
	 * A null value marks a file still awaited. Duplicate names in the constructor argument
	 * collapse into one entry and one request, and an empty array sends no request at all.
	 */
	private final HashMap<String, byte[]> fileContents = new HashMap<String, byte[]>();

	public Upload(final IntusDevice device, final String[] files) {
		super(device, "blockmsg.load");
		for (final String file : files) {
			fileContents.put(file, null);
		}
	}

	public void actionPerformed(final ActionEvent e) {
		super.actionPerformed(e);
		// Replies that arrive after the task is done are ignored; the task completes once every
		// requested file has been received.
		if (!isDone()) {
			if (transaction.succeeded()) {
				final byte[] fileContent = (byte[]) transaction.getPayload();
				final String fileName = transaction.getFileName();
				fileContents.put(fileName, fileContent);
				
				device.getConnMan().keepFile(fileName, fileContent);

				if ("/info/sysinfo.xml".equals(fileName)) {
					SysinfoManager.getInstance().new SysinfoReadersProcessor(device, true).actionPerformed(e);
				}
				
				// Example: with two requested files, the first reply leaves one null value, so
				// only the second reply reaches succeed.
				if (!fileContents.containsValue(null)) {
					succeed();
				}
			} else {
				if (transaction.hasErrorMsgForGuiDisplay()) {
					fail(transaction.getErrorMsgForGuiDisplay(), true);
				} else {
					fail("msg.operationfailed");
				}
			}
		}
	}

	public void run() {
		final ConnectionManager cman = device.getConnMan();
		for (final String fileName : fileContents.keySet()) {
			if (!device.isVirtual()) {
				cman.upload(fileName, this);
			} else {
				VirtualDeviceUtils.upload(device.getSerial(), fileName, this);
			}
		}
	}
}
