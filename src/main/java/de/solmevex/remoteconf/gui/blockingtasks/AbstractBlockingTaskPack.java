package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.datatype.IntusDevice;

/**
 * A base class with a simple interface where any class can be derived from which is used to create a task
 * that blocks the UI until "something" happens.
 */
abstract class AbstractBlockingTaskPack extends AbstractBlockingTask {
    protected final DeviceErrorHashMap deviceErrorHashMap;

    AbstractBlockingTaskPack(String blockMessage, DeviceErrorHashMap deviceErrorHashMap) {
        super(blockMessage);
        this.deviceErrorHashMap = deviceErrorHashMap;
        // A pack needs at least one device. An empty map throws at construction.
        if (deviceErrorHashMap.isEmpty())
            throw new IllegalStateException();
    }

    @Override
    public boolean isDevice(IntusDevice device) {
        return deviceErrorHashMap.containsKey(device);
    }

    /**
     * Reports the overall outcome once every device has been processed.
     */
    protected abstract void finish();
}
