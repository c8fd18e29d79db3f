package de.solmevex.remoteconf.gui.blockingtasks.common;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MessageBox;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Action listener reporting the state of Intus after reboot /
 * firmware upgrade
 *
 */
public class RelocationActionListener implements ActionListener {
	private final IntusDevice device;

	/**
	 * Create a relocation action listener checking the state of Intus after
	 * reboot / firmware upgrade.
	 *
	 * @param device
	 *            to check
	 */
	public RelocationActionListener(IntusDevice device) {
		this.device = device;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The device state is read when the event fires, not at construction. Both messages take
		// the hostname as their only argument.
		if (this.device.isUp()) {
			MessageBox.showInfo("msg.sysrebootfinished",
					new String[] {device.getDeviceInfo().getHostname()});
		} else {
			MessageBox.showError("msg.sysrebootfailed",
					new String[] {device.getDeviceInfo().getHostname()});
		}
	}
}
