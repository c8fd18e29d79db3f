/*
 * Sends a reset with the same reset data to every device in the shared error map, then reports one
 * combined outcome. Each device's reply listener runs under the pack's lock. It either records a
 * failure message against its device or marks a rebooting device for UDP relocation, then lowers
 * the pending counter. The reply that brings the counter to zero calls finish. finish switches to
 * the Swing thread, where an error-free map succeeds at once; otherwise a partial-failure dialog
 * is shown first, and the pack fails only if every device has an error.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.ResetData;
import de.solmevex.remoteconf.gui.dialogs.AbstractDialog;
import de.solmevex.remoteconf.gui.dialogs.PackActionPartialFailureDialog;
import de.solmevex.remoteconf.tcp.Transaction;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.udp.Udp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

public final class ResetPack extends AbstractBlockingTaskPack {
	private final ResetData resetData;
	/**
	 * Number of reset replies still outstanding; raised once per device after its reset is issued
	 * and lowered by each reply under the lock.
	 */
	private int pendingResetAttempts = 0;
	
	public ResetPack(final DeviceErrorHashMap deviceErrorHashMap, final ResetData resetData) {
		super("blockmsg.send", deviceErrorHashMap);
		this.resetData = resetData;
	}

	public synchronized void run() {
		for (final IntusDevice device : deviceErrorHashMap.keySet()) {
			device.getConnMan().reset(resetData, new ActionListener() {

				public void actionPerformed(final ActionEvent e) {
					synchronized (ResetPack.this) {
						--pendingResetAttempts;

						final Transaction transaction = (Transaction) e.getSource();
						if (transaction.succeeded()) {
							// A true payload means the device reported a reboot, so it is flagged
							// before the rebooting check below.
							if (Boolean.TRUE.equals(transaction.getPayload())) {
								device.setRebooting();
							}
							
							if (device.isRebooting()) {
								Udp.getInstance().relocateReboot(null, device);
							}
						} else  {
							deviceErrorHashMap.put(device, TextManager.get("pack.error.seelogfile"));
						}

						if (pendingResetAttempts == 0) {
							finish();
						}
					}
				}
			});
			++pendingResetAttempts;
		}

		// Handle the case that no reset listener was left in the end and for that
		// reason pendingResetAttempts remains 0.
		if (pendingResetAttempts == 0) {
			finish();
		}
	}

	protected void finish() {
		SwingUtilities.invokeLater(new Runnable() {

			public void run() {
				if (deviceErrorHashMap.isErrorless()) {
					succeed();
				} else {
					AbstractDialog dialog = new PackActionPartialFailureDialog(IntusRemoteConf.getMainWindow(), "common.reset", deviceErrorHashMap);
					dialog.showDialog(IntusRemoteConf.getMainWindow());
					dialog.dispose();

					if (!deviceErrorHashMap.isFullyErroneous()) {
						succeed();
					} else {
						fail();
					}
				}
			}
		});
	}
}
