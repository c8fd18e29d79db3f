/*
 * Timeout callbacks; the Watchdog calls every prenotification before any watchdogTimedOut.
 */
package de.solmevex.remoteconf.tcp.watchdog;

import java.util.EventListener;

interface WatchdogTimeoutListener extends EventListener {

	void watchdogTimedOutPrenotification();
	
	void watchdogTimedOut();

}
