/*
 * Waits, after a download, for rebooting devices to be found again over UDP, and shows a progress
 * monitor meanwhile. Each device gets its own relocation callback, and a device that is not up
 * when its callback fires is recorded as failed in the shared error map. After the last callback
 * the monitor stops, and finish either succeeds with the caller's message or shows the partial
 * failure dialog under the caller's title.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.dialogs.AbstractDialog;
import de.solmevex.remoteconf.gui.dialogs.PackActionPartialFailureDialog;
import de.solmevex.remoteconf.gui.progressmonitoring.RebootProgressMonitor;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.udp.Udp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.SwingUtilities;

public class RebootAfterDownloadPack extends AbstractBlockingTaskPack
{
	private int pendingRelocalizations = 0;
	private String dialogTitle;
	private String msgSuccess;

	public RebootAfterDownloadPack(DeviceErrorHashMap errorMap, String dialogTitle, String msgSuccess)
	{
		super("blockmsg.rebooting", errorMap);
		this.dialogTitle = dialogTitle;
		this.msgSuccess = msgSuccess;
	}

	public synchronized void run()
	{
		// Task data must be a non-empty List of IntusDevice; anything else skips the reboot wait
		// and goes straight to finish, which still reports errors recorded earlier.
		boolean devicesAreRebooting = (data instanceof List<?>) && (!((List<?>) data).isEmpty());
		if(devicesAreRebooting) {
			// Start a progress bar expected to take 45 seconds
			RebootProgressMonitor progressMonitor = new RebootProgressMonitor(IntusDevice.TIME_MS_REBOOT);
			progressMonitor.start();

			@SuppressWarnings("unchecked")
			List<IntusDevice> rebootingDevices = (List<IntusDevice>) this.data;
			// The count is set before any relocation starts, so an early callback cannot bring it
			// to zero while later devices are still pending.
			pendingRelocalizations = rebootingDevices.size();
			for(final IntusDevice device : rebootingDevices) {
				device.setRebooting();
				Udp.getInstance().relocateReboot(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						synchronized(RebootAfterDownloadPack.this) {
							pendingRelocalizations--;
							if(!device.isUp()) {
								deviceErrorHashMap.put(device, TextManager.get("pack.error.relocateafterrebootfailed"));
							}
							if(pendingRelocalizations == 0) {
								progressMonitor.stop();
								finish();
							}
						}
					}
				}, device);
			}
		} else {
			finish();
		}
	}

	protected void finish()
	{
		if(deviceErrorHashMap.isErrorless()) {
			// msgSuccess goes to succeed as given; after the partial failure dialog, plain succeed
			// is used instead.
			succeed(msgSuccess);
		} else {
			SwingUtilities.invokeLater(new Runnable(){
				public void run()
				{
					AbstractDialog dialog;
					dialog = new PackActionPartialFailureDialog(IntusRemoteConf.getMainWindow(), dialogTitle,
							deviceErrorHashMap);
					dialog.showDialog(IntusRemoteConf.getMainWindow());
					dialog.dispose();
					succeed();
				}
			});
		}
	}
}
