/*
 * Callback that ResponseDispatcher calls on the Swing event thread for each received data chunk.
 */
package de.solmevex.remoteconf.tcl;

import java.util.EventListener;

public interface TclDataListener extends EventListener
{
	public void tclCharArrived(TclEvent evt);
}
