package de.solmevex.remoteconf.gui.progressmonitoring;

import java.util.TimerTask;

public class RebootProgressMonitor extends AbstractProgressMonitor {

	public RebootProgressMonitor() {
		// The default maximum is 55000, which is 550 ticks of 100 each.
		super(55_000);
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
