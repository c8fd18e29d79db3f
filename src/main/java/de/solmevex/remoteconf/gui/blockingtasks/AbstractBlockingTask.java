package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tools.TextManager;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

/**
 * A base class with a simple interface where any class can be derived from which is used to create a task that blocks the UI until "something" happens.
 */
public abstract class AbstractBlockingTask implements Runnable {

    /**
     * Listeners are held here until notified. Each one is removed after it receives its first
     * outcome.
     */
    private EventListenerList listenerList = new EventListenerList();
    private final String blockMessage;
    /**
     * Set by the first succeed or fail call. Every later call then does nothing, so listeners only
     * ever see the first outcome.
     */
    private boolean done = false;

    /**
     * Input set through setData before run. AddDevice reads it as an InetAddress and ConnectTcl as
     * an Integer port.
     */
    protected Object data = null;

    /** Constructor, called by extending classes. */
    AbstractBlockingTask(String blockMessage) {
        this.blockMessage = blockMessage;
    }

    /** In general, cleans up after finished. */
    public void discard() {
        // for overriding classes
    }

    /** @return True if this task works on the device; a device connection is kept while it waits. */
    public boolean isDevice(IntusDevice device) {
        return false;
    }

    /** @return True if either {@link #succeed()} or {@link #fail()} has been called. */
    public boolean isDone() {
        return done;
    }

    /** Allows for additional information to be set. **/
    public void setData(Object data) {
        this.data = data;
    }

    /**
     * @return
     * A key from the language table specifying the message that the UI should show while this task is running.
     */
    public String getBlockMessage() {
        return blockMessage;
    }

    /** Notify listeners of success and parametrize the event with null. */
    protected void succeed() {
        succeed((String)null, null);
    }

    /** Get the message from the TextManager and forward everything else to the other succeed method; shorthand call. **/
    protected void succeed(String message) {
        // The message is a language key and is translated here. A null key stays null.
        succeed(message!=null?TextManager.get(message):null, null);
    }

    /** Same as {@link #succeed()} but with the possibility to provide additional information. */
    protected void succeed(String message, Object data) {
        if (!done) {
            done = true;
            final BlockingTaskEvent e = new BlockingTaskEvent(AbstractBlockingTask.this, message, data);
            // The listener array is copied at the moment of the call. Listeners added afterwards
            // are never notified of this outcome.
            final BlockingTaskListener[] listeners = listenerList.getListeners(BlockingTaskListener.class);
            // Listeners run later on the event dispatch thread, so this may be called from any
            // thread and returns before they run.
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (BlockingTaskListener l : listeners) {
                        l.succeeded(e);
                        // Removing listeners from the list does not change the copied array being
                        // iterated, so every listener in the copy is still notified once.
                        removeBlockingTaskListener(l);
                    }
                }
            });
        }
    }

    /** Notify listeners of failure with a null message and parametrize the event with null. */
    protected void fail() {
        // The message is null, so there is nothing to translate.
        fail(null, true);
    }

    /** Notify listeners of failure with the specified message and parametrize the event with null. */
    protected void fail(String message) {
        // The message is treated as a language key.
        fail(message, false);
    }

    /** Notify listeners of failure with the specified message and parametrize the event with null. */
    protected void fail(String message, boolean bypassTextManager) {
        fail(message, bypassTextManager, null);
    }

    /** Notify listeners of failure with the specified message and parametrize the event with the given parameter. */
    protected void fail(String message, boolean bypassTextManager, Object data) {
        if (!done) {
            // With bypassTextManager set, the message is used as given, for example text that is
            // already translated.
            if (!bypassTextManager && message!=null)
                message = TextManager.get(message);
            done = true;
            final BlockingTaskEvent e = new BlockingTaskEvent(AbstractBlockingTask.this, message, data);
            final BlockingTaskListener[] listeners = listenerList.getListeners(BlockingTaskListener.class);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    for (BlockingTaskListener l : listeners) {
                        l.failed(e);
                        removeBlockingTaskListener(l);
                    }
                }
            });
        }
    }

    /**
     * Adding and removing both lock on this task instance.
     */
    public synchronized void addBlockingTaskListener(BlockingTaskListener l) {
        listenerList.add(BlockingTaskListener.class, l);
    }

    public synchronized void removeBlockingTaskListener(BlockingTaskListener l) {
        listenerList.remove(BlockingTaskListener.class, l);
    }
}
