/*
 * Logs in every device that has no recorded error yet, all with the same LoginData, and counts
 * outstanding replies. Each reply decrements the count and puts a failed device's message into the
 * shared error map; the last reply calls finish. finish succeeds directly when no device has an
 * error; otherwise it shows the partial failure dialog on the Swing event thread and succeeds
 * after the dialog is disposed.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.LoginData;
import de.solmevex.remoteconf.gui.dialogs.AbstractDialog;
import de.solmevex.remoteconf.gui.dialogs.PackActionPartialFailureDialog;
import de.solmevex.remoteconf.tcp.Transaction;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;

import javax.swing.SwingUtilities;

public class LoginPack extends AbstractBlockingTaskPack
{
	private int pendingLoginAttempts = 0;
	
	public LoginPack(DeviceErrorHashMap errorMap)
	{
		super("msg.logintext", errorMap);
	}

	public synchronized void run()
	{
		LoginData data = (LoginData) this.data;
		try {
			for(final IntusDevice device : deviceErrorHashMap.getErrorlessDevices()) {
				device.getConnMan().login(data, new ActionListener()
				{
					public void actionPerformed(ActionEvent e)
					{
						// run holds this monitor for the whole loop, so replies arriving on other
						// threads wait until every login has been sent and counted, and the count
						// cannot reach zero early.
						synchronized(LoginPack.this) {
							Transaction transaction = (Transaction)e.getSource();
							pendingLoginAttempts--;
							if(!transaction.succeeded()) {
								String errorMessage;
								if(transaction.hasErrorMsgForGuiDisplay()) {
									errorMessage = transaction.getErrorMsgForGuiDisplay();
								} else {
									// Without a transaction message, the device is still recorded
									// as failed, with a generic pointer to the log file.
									errorMessage = TextManager.get("pack.error.seelogfile");
								}
								deviceErrorHashMap.put(device, errorMessage);
							}
							if(pendingLoginAttempts == 0) {
								finish();
							}
						}
					}
				});
				pendingLoginAttempts++;
			}
		} finally {
			Arrays.fill(data.getPassword(), '\uFFFF'); // overwrite the password after use
		}
		if(pendingLoginAttempts == 0) { // e.g. if all devices do already have an error
			finish();
		}
	}

	protected void finish()
	{
		if(deviceErrorHashMap.isErrorless()) {
			succeed();
		} else {
			SwingUtilities.invokeLater(new Runnable(){
				public void run()
				{
					AbstractDialog dialog;
					dialog = new PackActionPartialFailureDialog(IntusRemoteConf.getMainWindow(), "common.login",  deviceErrorHashMap);
					dialog.showDialog(IntusRemoteConf.getMainWindow());
					dialog.dispose();
					succeed();
				}
			});
		}
	}
}
