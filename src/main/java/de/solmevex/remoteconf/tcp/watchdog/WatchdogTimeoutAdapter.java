/*
 * Empty implementation of WatchdogTimeoutListener; subclasses override only the callbacks they
 * need.
 */
package de.solmevex.remoteconf.tcp.watchdog;

public class WatchdogTimeoutAdapter implements WatchdogTimeoutListener {

	@Override
	public void watchdogTimedOutPrenotification() {
	}

	@Override
	public void watchdogTimedOut() {
	}

}
