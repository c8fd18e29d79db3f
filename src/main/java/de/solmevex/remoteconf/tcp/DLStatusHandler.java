/*
 * Receives Download's status phase: announcement, each raw status block, then stop.
 */
package de.solmevex.remoteconf.tcp;

public interface DLStatusHandler {

	public void handleStatus(byte[] status);
	public void handleStatusFollows();
	public void stop();

}
