/*
 * Waits, after a firmware update, for rebooting devices to be found again over UDP through
 * relocateRebootFW, with a default-length progress monitor. A device not up when its callback
 * fires is recorded as failed in the shared error map. The last callback stops the monitor and
 * calls finish, which uses a fixed success key and dialog title.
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

public class RebootAfterFirmwareUpdatePack extends AbstractBlockingTaskPack
{
	private int pendingRelocalizations = 0;

	public RebootAfterFirmwareUpdatePack(DeviceErrorHashMap errorMap)
	{
		super("blockmsg.rebooting", errorMap);
	}

	public synchronized void run()
	{
		/**
		 * Display a progress bar while the devices are rebooting. 
		 */
		boolean devicesAreRebooting = (data instanceof List<?>) && (!((List<?>) data).isEmpty());
		if(devicesAreRebooting) {
			// Start a progress bar with the default duration
			RebootProgressMonitor progressMonitor = new RebootProgressMonitor();
			progressMonitor.start();

			@SuppressWarnings("unchecked")
			List<IntusDevice> rebootingDevices = (List<IntusDevice>) this.data;
			// The count is set to the list size before any relocation is started, so callbacks can
			// only reach zero after every device has reported.
			pendingRelocalizations = rebootingDevices.size();
			for(final IntusDevice device : rebootingDevices) {
				device.setRebooting();
				Udp.getInstance().relocateRebootFW(new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						synchronized(RebootAfterFirmwareUpdatePack.this) {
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
			// With no rebooting devices the task succeeds at once, without consulting the error
			// map or showing the partial failure dialog, unlike the download reboot pack.
			succeed();
		}
	}

	protected void finish()
	{
		if(deviceErrorHashMap.isErrorless()) {
			succeed("msg.fwupdatesuccess");
		} else { 
			// The dialog is built and shown on the Swing event thread, and succeed runs only after
			// it has been disposed.
			SwingUtilities.invokeLater(new Runnable(){
				public void run()
				{
					AbstractDialog dialog;
					dialog = new PackActionPartialFailureDialog(IntusRemoteConf.getMainWindow(), "common.firmwareupdate",  deviceErrorHashMap);
					dialog.showDialog(IntusRemoteConf.getMainWindow());
					dialog.dispose();
					succeed();
				}
			});
		}
	}
}
