/*
 * Downloads one file from every device that has no error yet in the shared error map, and advances
 * a progress monitor per reply. Each reply listener, under the pack's lock, records either the
 * content or an error message for its device and lowers the pending count. The reply that reaches
 * zero stops the monitor and calls finish. finish passes each collected content to keepFile on its
 * device's connection manager, then reports success or failure.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.SysinfoManager;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.dialogs.AbstractDialog;
import de.solmevex.remoteconf.gui.dialogs.PackActionPartialFailureDialog;
import de.solmevex.remoteconf.gui.progressmonitoring.UniversalProgressMonitor;
import de.solmevex.remoteconf.tcp.Transaction;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.tools.VirtualDeviceUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.HashMap;
import java.util.List;

import javax.swing.SwingUtilities;

public class UploadPack extends AbstractBlockingTaskPack {
	private final String file;
	/**
	 * Holds content only for devices whose download succeeded; it is written only inside the
	 * synchronized listener.
	 */
	private HashMap<IntusDevice, byte[]> fileContents =	new HashMap<IntusDevice, byte[]>();
	private int pendingUploadAttempts = 0;

	
	public UploadPack(DeviceErrorHashMap deviceErrorHashMap, String file) {
		super("blockmsg.load", deviceErrorHashMap);
		this.file = file;
	}
	
	
	public void run() {
		final List<IntusDevice> errorlessDevices = deviceErrorHashMap.getErrorlessDevices();
		final int errorlessDeviceCount = errorlessDevices.size();
		final UniversalProgressMonitor progressMonitor = new UniversalProgressMonitor(errorlessDeviceCount);
		progressMonitor.start();
		// Set to the full count before any request is sent, so early replies cannot bring it to
		// zero while other requests are still going out.
		pendingUploadAttempts = errorlessDeviceCount;
		// With no error-free device there is no listener to call finish, so it is called here and
		// the monitor stopped at once.
		if (errorlessDeviceCount == 0) {
			synchronized (this) {
				progressMonitor.stop();
				finish();
			}
			return;
		}
		
		for (final IntusDevice device : errorlessDevices) {

			final ActionListener listener = new ActionListener() {

				public void actionPerformed(final ActionEvent e) {
					synchronized (UploadPack.this) {
						// After the pack is done, late replies are dropped and change neither the
						// count, the progress value nor the error map.
						if (!isDone()) {

							pendingUploadAttempts--;
							progressMonitor.setValue(progressMonitor.getValue() + 1);
							
							final Transaction transaction = (Transaction) e.getSource();
							if (!transaction.succeeded()) {
								String errorMessage;
								if (transaction.hasErrorMsgForGuiDisplay()) {
									errorMessage = transaction.getErrorMsgForGuiDisplay();
								} else {
									errorMessage = TextManager.get("pack.error.seelogfile");
								}
								deviceErrorHashMap.put(device, errorMessage);
							} else {
								final byte[] fileContent = (byte[]) transaction.getPayload();
								fileContents.put(device, fileContent);

								// Compares the pack's single file name, so sysinfo processing runs
								// for each successful device when that name is the sysinfo file.
								if ("/info/sysinfo.xml".equals(file)) {
									SysinfoManager.getInstance().new SysinfoReadersProcessor(device, true).actionPerformed(e);
								}
							}

							if (pendingUploadAttempts == 0) {
								progressMonitor.stop();
								finish();
							}
						}
					}
				}
			};
			
			if (!device.isVirtual()) {
				device.getConnMan().upload(file, listener);
			} else {
				VirtualDeviceUtils.upload(device.getSerial(), file, listener);
			}
		}
	}
	
	
	/**
	 * Called with the lock held, from the last listener or from run when no device is left.
	 * Contents are cached before the outcome is reported. The dialog is shown on the Swing thread
	 * only when some device failed.
	 */
	protected void finish() {
		for (final IntusDevice device : fileContents.keySet()) {
			device.getConnMan().keepFile(file, fileContents.get(device));
		}	
		
		if (!deviceErrorHashMap.isErrorless()) {
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					AbstractDialog dialog = new PackActionPartialFailureDialog(IntusRemoteConf.
							getMainWindow(), "common.inventory", deviceErrorHashMap);
					dialog.showDialog(IntusRemoteConf.getMainWindow());
					dialog.dispose();

					// A partial failure still counts as success; fail is chosen only when every
					// device has an error.
					if (!deviceErrorHashMap.isFullyErroneous()) {
						succeed();
					} else {
						fail();
					}
				}
			});
		} else {
			// With no errors, succeed runs directly on the thread that called finish rather than
			// on the Swing thread.
			succeed();
		}
	}
}
