/*
 * Shows the TCL panel, opens the device's TCL connection on the port given through setData, and
 * reports the result on the Swing event thread. The panel switch finishes on the event thread
 * before connecting starts. On failure the main window returns to the status panel before
 * listeners are told.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tcl.ConnectionManager;

import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;

/**
 * BlockingTask specifically for connecting to a device in order to perform some action with it.
 */
public final class ConnectTcl extends AbstractDeviceTask {

	public ConnectTcl(IntusDevice device) {
		super(device, "blockmsg.connecting");
	}

	@Override
	public void run() {
        try {
            SwingUtilities.invokeAndWait(new Runnable() {
                @Override
                public void run() {
                    IntusRemoteConf.getMainWindow().showTclPanel();
                }
            });
        } catch (InvocationTargetException e) {
        } catch (InterruptedException e) {
            // Restores the interrupt flag so code further on can still see the interruption.
            Thread.currentThread().interrupt();
        }

	    // Wait for connection (or rather, timeout)
        ConnectionManager connectionManager = device.getConnmanTcl();
		// data must be set to an Integer port before run; any other type makes the cast throw.
		Integer port=(Integer)data;
        Future<Boolean> future = connectionManager.connect(port);
        boolean connectionEstablished = false;
        
        try {
            connectionEstablished = Boolean.TRUE.equals(future.get());
        }
        catch (Exception e) {
        	MyLogger.getInstance().logIllegalState(e);
        }
        
        // Copied into a final local so the anonymous Runnable can read it.
        final boolean succeeded = connectionEstablished;
        
        SwingUtilities.invokeLater(new Runnable() {
        	@Override
        	public void run() {
                if (succeeded)
                    succeed();
                else {
                    IntusRemoteConf.getMainWindow().showStatusPanel();
                    fail("msg.connerror");
                }
        	}
        });
	}
}
