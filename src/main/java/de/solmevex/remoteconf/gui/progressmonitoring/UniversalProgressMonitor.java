/*
 * Progress monitor whose value is advanced only from outside through setValue; its timer task
 * never changes the value and merely cancels itself once the value reaches the maximum.
 */
package de.solmevex.remoteconf.gui.progressmonitoring;

import java.util.TimerTask;

public class UniversalProgressMonitor extends AbstractProgressMonitor {
	
	public UniversalProgressMonitor(int maximum) {
		super(maximum);
	}
	
	@Override
	public void setValue(int value) {
		super.setValue(value);
	}
	
	@Override
	protected TimerTask getTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				if (getValue() >= getMaximum()) {
					cancel();
				}
			}
		};
	}
}
