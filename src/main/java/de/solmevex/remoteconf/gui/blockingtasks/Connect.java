/*
 * Connects one device through its connection manager and reports success, or failure with the
 * translated connection error message.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.datatype.IntusDevice;

import java.util.concurrent.Future;

/**
 * BlockingTask specifically for connecting to a device in order to perform some action with it.
 */
public final class Connect extends AbstractDeviceTask {

    public Connect(IntusDevice device) {
        super(device, "blockmsg.connecting");
    }

    @Override
    public void run() {
        Future<Boolean> future = device.getConnMan().connect();
        boolean connectionEstablished = false;

        // Virtual devices count as connected without waiting on the future, although connect is
        // still called.
        if (!device.isVirtual()) {
            try {
                // A null or false result, or any exception from get, which is logged, counts the
                // connection as failed.
                connectionEstablished = Boolean.TRUE.equals(future.get());
            }
            catch (Exception e) {
                MyLogger.getInstance().logIllegalState(e);
            }
        }
        else {
            connectionEstablished = true;
        }

        if (connectionEstablished)
            succeed();
        else
            fail("msg.connerror");
    }
}
