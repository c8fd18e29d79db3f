/*
 * Base for tasks tied to a single device: it holds that device, keeps the Transaction that arrives
 * as the source of any action event, and matches devices by equality, so a null device matches
 * none.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tcp.Transaction;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public abstract class AbstractDeviceTask extends AbstractBlockingTask implements ActionListener {
	protected final IntusDevice device;
    protected Transaction transaction;

	AbstractDeviceTask(IntusDevice device, String blockMessage) {
		super(blockMessage);
		this.device = device;
	}

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() instanceof Transaction)
            transaction = (Transaction)e.getSource();
    }

    public boolean isDevice(IntusDevice device) {
        return this.device!=null && this.device.equals(device);
    }
}
