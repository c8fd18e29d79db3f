package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.datatype.IntusDevice;

import java.awt.event.ActionEvent;

/**
 * Task waiting for the TCL-Interpreter.
 */
public final class WaitTCL extends AbstractDeviceTask {
	/**
	 * Creates a wait task for the given Terminal.
	 * @param device {@link IntusDevice} to do stuff on
	 */
	public WaitTCL(IntusDevice device) {
		super(device, "blockmsg.waittcl");
	}
	/**
     * {@inheritDoc}<br>
     * Has no effect on this tasks.
     */
	@Override
	public void discard() { }
	/**
     * {@inheritDoc}<br>
     * Has no effect on this tasks.
     */
	@Override
	public void actionPerformed(ActionEvent ae) {	}
	/**
	 * {@inheritDoc}<br>
	 * Waits ten seconds unless the device is rebooting, then succeeds.
	 */
	@Override
	public void run() {
		// A rebooting device gets no wait, and the task succeeds at once.
		if (!device.isRebooting()) {
            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // An interrupt ends the sleep early, but the task still succeeds.
                Thread.currentThread().interrupt();
            }
        }
        succeed();
	}
}
