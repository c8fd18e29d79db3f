/*
 * Base for progress monitors that drive the shared glass-pane progress bar from a timer thread.
 * start makes the bar determinate with the subclass's maximum and runs the subclass task every 100
 * ms; the task reports through setValue. stop cancels the timer and puts the bar back into
 * indeterminate mode. Each bar change goes through invokeLater because the timer thread is not the
 * event dispatch thread.
 */
package de.solmevex.remoteconf.gui.progressmonitoring;

import de.solmevex.remoteconf.gui.MyGlassPane;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.SwingUtilities;

abstract class AbstractProgressMonitor {

	/**
	 * Time between updates in milliseconds
	 */
	public static final int UPDATE_INTERVAL_MS = 100;

	private final Timer timer = new Timer(this.getClass().getName());
	private boolean started = false;
	private final int maximum;
	private int value = 0;

	abstract protected TimerTask getTimerTask();

	public AbstractProgressMonitor(final int maximum) {
		this.maximum = maximum;
	}

	public int getMaximum() {
		return maximum;
	}

	public int getValue() {
		return value;
	}

	protected void setValue(final int value) {
		// Only a changed value is posted to the event thread.
		if (this.value != value) {
			this.value = value;
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					MyGlassPane.progressBar.setValue(value);
				}
			});
		}
	}

	public void start() {
		// Repeated calls do nothing, and since started stays true after stop, start never
		// reschedules on the cancelled timer.
		if (!started) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					MyGlassPane.progressBar.setIndeterminate(false);
					MyGlassPane.progressBar.setMaximum(getMaximum());
					MyGlassPane.progressBar.setValue(0);
					MyGlassPane.progressBar.setStringPainted(true);
				}
			});
			timer.schedule(getTimerTask(), 0, UPDATE_INTERVAL_MS);
			started = true;
		}
	}

	public void stop() {
		timer.cancel();
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MyGlassPane.progressBar.setIndeterminate(true);
				MyGlassPane.progressBar.setStringPainted(false);
			}
		});
	}

}
