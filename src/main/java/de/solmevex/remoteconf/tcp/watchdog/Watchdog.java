package de.solmevex.remoteconf.tcp.watchdog;

import java.util.Timer;
import java.util.TimerTask;

import javax.swing.event.EventListenerList;

/**
 * Watchdog implementation that can be reset to ensure that some timed task is not executed.
 */
public class Watchdog {

	private final EventListenerList timeoutListeners = new EventListenerList();
	private final Timer watchdogTimer = new Timer("TCP Watchdog Timer");
	private final int timeoutMs;
	private TimerTask watchdogTask = null;

	public Watchdog(int timeoutMs) {
		this.timeoutMs = timeoutMs;
	}

	public void addTimeoutListener(WatchdogTimeoutListener listener) {
		timeoutListeners.add(WatchdogTimeoutListener.class, listener);
	}
	
	public void removeTimeoutListener(WatchdogTimeoutListener listener) {
		timeoutListeners.remove(WatchdogTimeoutListener.class, listener);
	}

	/**
	 * Cancels any pending timeout and schedules a new one of timeoutMs. Listeners fire only if
	 * neither reset nor disable is called again within that time. Synchronized: the queue and the
	 * dispatcher thread of a connection both reset it.
	 */
	public synchronized void reset() {
		if (watchdogTask != null) {
			watchdogTask.cancel();
		}
		watchdogTask = new WatchdogTimerTask();
		watchdogTimer.schedule(watchdogTask, timeoutMs);
	}

	public synchronized void disable() {
		if (watchdogTask != null) {
			watchdogTask.cancel();
			watchdogTask = null;
		}
	}

	/**
	 * Runs on the timer thread. Every listener gets the prenotification before any listener gets
	 * watchdogTimedOut.
	 */
	private final class WatchdogTimerTask extends TimerTask {
		@Override
		public void run() {
			/* notify all listeners of the prenotification before the actual timeout event */
			for (WatchdogTimeoutListener listener : timeoutListeners.getListeners(WatchdogTimeoutListener.class)) {
				listener.watchdogTimedOutPrenotification();	
			}
			for (WatchdogTimeoutListener listener : timeoutListeners.getListeners(WatchdogTimeoutListener.class)) {
				listener.watchdogTimedOut();	
			}
		}
	}

}
