/*
 * Callback interface with one no-argument method, update, that callers invoke on implementers.
 */
package de.solmevex.remoteconf.tools.interfaces;

public interface UpdateReceiver {

	public void update();
}
