package de.solmevex.remoteconf.gui.progressmonitoring;

import de.solmevex.remoteconf.datatype.IntusDevice;

import java.util.TimerTask;

public class RebootProgressMonitor extends AbstractProgressMonitor {

	public RebootProgressMonitor() {
		// The default maximum is the reboot time after a firmware update, 550 ticks of 100 each.
		super(IntusDevice.TIME_MS_REBOOTFW);
	}
	
	public RebootProgressMonitor(int maximum) {
		super(maximum);
	}

	
	@Override
	protected TimerTask getTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				// Each tick adds 100, and the task cancels itself once the maximum is reached.
				setValue(getValue() + 100);
				if (getValue() >= getMaximum()) {
					cancel();
				}
			}
		};
	}
}
