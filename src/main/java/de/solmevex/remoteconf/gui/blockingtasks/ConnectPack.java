package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.udp.Udp;

import java.util.HashMap;
import java.util.concurrent.Future;

public class ConnectPack extends AbstractBlockingTaskPack {

    public ConnectPack(DeviceErrorHashMap deviceErrorHashMap) {
        super("blockmsg.connecting", deviceErrorHashMap);
    }

    @Override
    public void run() {
        // Every connect is started before any is awaited, so the wait lasts about as long as the
        // slowest device, not the sum of all.
        HashMap<IntusDevice, Future<Boolean>> futures = new HashMap<IntusDevice, Future<Boolean>>();

        // Tell all devices to connect.
        for (IntusDevice device : deviceErrorHashMap.keySet())
            futures.put(device, device.getConnMan().connect());

        // Wait for all devices to be connected and add the ones that failed to the error HashMap.
        for (IntusDevice device : deviceErrorHashMap.keySet()) {
            boolean connectionEstablished = false;

            try {
                // Blocks until this device's connect finishes. A null or false result, or any
                // logged exception, counts as failure.
                connectionEstablished = Boolean.TRUE.equals(futures.get(device).get());
            }
            catch (Exception e) {
                MyLogger.getInstance().logIllegalState(e);
            }

            // If the connection could not be established, put this device in the error HashMap!
            if (!connectionEstablished) {
                // The map value becomes the translated error text for this device. The device is
                // then located on the network again.
                deviceErrorHashMap.put(device, TextManager.get("pack.error.connectionestablishment"));
                // Locate the device on the network again.
                Udp.getInstance().relocate(null, device);
            }
        }

        finish();
    }

    @Override
    protected void finish() {
        // Fails only when every device is in error. Partial errors stay in the map for the
        // listeners.
        if (!deviceErrorHashMap.isFullyErroneous())
            succeed();
        else
            fail("pack.error.connectionestablishmentall");
    }
}
