/*
 * Sends a reset with ResetData to one device and interprets the reply. A payload of Boolean.TRUE
 * marks the device as rebooting. Whenever the device is then rebooting, UDP relocation starts with
 * a RelocationActionListener, and the task succeeds at once without waiting for it.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.datatype.ResetData;
import de.solmevex.remoteconf.gui.blockingtasks.common.RelocationActionListener;
import de.solmevex.remoteconf.udp.Udp;

import java.awt.event.ActionEvent;

public final class Reset extends AbstractDeviceTask
{
	private final ResetData resetData;

	public Reset(IntusDevice device, ResetData resetData, String descr)
	{
		super(device, descr);
		this.resetData = resetData;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		if(!isDone()) {
			if(transaction.succeeded()) {
				if(Boolean.TRUE.equals(transaction.getPayload())) {
					device.setRebooting();
				}
				// This also holds when the device was already marked rebooting before this reply,
				// even if the payload was not TRUE.
				if(device.isRebooting()) {
					Udp.getInstance().relocateReboot(new RelocationActionListener(device), device);
				}
				succeed();
			} else if(transaction.hasErrorMsgForGuiDisplay()) {
				fail(transaction.getErrorMsgForGuiDisplay(), true);
			} else {
				fail("msg.resetfailed");
			}
		}
	}

	public void run()
	{
		device.getConnMan().reset(resetData, this);
	}
}
