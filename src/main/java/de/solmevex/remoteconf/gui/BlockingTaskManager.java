package de.solmevex.remoteconf.gui;

import de.solmevex.remoteconf.DeviceManager;
import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.blockingtasks.AbstractBlockingTask;
import de.solmevex.remoteconf.gui.blockingtasks.BlockingTaskEvent;
import de.solmevex.remoteconf.gui.blockingtasks.BlockingTaskListener;
import de.solmevex.remoteconf.tools.ExceptionHelper;

import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;

import javax.swing.SwingUtilities;

/**
 * This class takes a list of {@link AbstractBlockingTask} and runs them one by another.
 */
class BlockingTaskManager extends Thread implements BlockingTaskListener {
    /**
     * Used only from the event dispatch thread or the exception handler; this thread never touches
     * the window directly.
     */
    private final MainWindow mainWindow;

    // Tasks and their awaiting dependencies
    private LinkedBlockingQueue<AbstractBlockingTask> tasks = new LinkedBlockingQueue<>();
    /**
     * Holds one entry per queued task until the worker has run or discarded it, then the entry is
     * removed.
     */
    private HashMap<AbstractBlockingTask, Boolean> dependencies = new HashMap<>();

    /**
     * Starts true, so a first task that depends on its predecessor still runs.
     */
    private boolean lastTaskSucceeded = true;

    // Results of tasks will be stored here
    private Object data = null;

    /**
     * True from just before a task runs until succeeded or failed clears it; the worker waits on
     * this monitor meanwhile.
     */
    private boolean runningTask = false;

    /** Constructor. */
    public BlockingTaskManager(MainWindow mainWindow) {
        super(BlockingTaskManager.class.getName());
        this.mainWindow = mainWindow;
        // This sets the handler for every thread in the JVM, not only this one, so each new
        // manager replaces it.
        Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandlerImpl());
        // The worker starts here, so tasks may be queued as soon as the constructor returns.
        this.start();
    }

    /**
     * Adds a task to the queue. Starts the task if the queue is empty.
     */
    public void queueTask(AbstractBlockingTask task, boolean dependsOnPreviousTask) {
        queueTask(task, dependsOnPreviousTask, null, null);
    }

    /**
     * Adds a task to the queue. Starts the task if the queue is empty.
     */
    public synchronized void queueTask(AbstractBlockingTask task, boolean dependsOnPreviousTask,
            String panelToBeShownIfSuccess, String panelToBeShownIfFail) {

        tasks.add(task);
        dependencies.put(task, dependsOnPreviousTask);

        // If the task has been finished the listener should free the mainWindow, show the requested panel
        // and show status messages
        DefaultBlockingTaskListener listener = new DefaultBlockingTaskListener(task, panelToBeShownIfSuccess,
                panelToBeShownIfFail);
        // Registered for every queued task, including those later discarded because their
        // predecessor failed.
        task.addBlockingTaskListener(listener);

        // Wakes the worker if it is waiting for a task.
        notify();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Runnable#run()
     */
    @Override
    public void run() {
        super.run();

        while (!isInterrupted()) {
            if (!runningTask) {
                final AbstractBlockingTask task;

                try {
                    synchronized (this) {
                        task = tasks.peek();
                        // A null task means the queue is empty. A task already done is dropped.
                        // The worker then waits for the next notify and polls again.
                        if (task == null || task.isDone()) {
                            tasks.remove(task);
                            wait();
                            continue;
                        }
                    }
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag makes the loop condition end the thread.
                    interrupt();
                    continue;
                }

                boolean dependsOnPreviousTask;
                synchronized (this) {
                    dependsOnPreviousTask = dependencies.get(task).booleanValue();
                }

                // A discard leaves lastTaskSucceeded unchanged, so after one failure every
                // following dependent task is discarded until an independent task succeeds.
                if (dependsOnPreviousTask && !lastTaskSucceeded) {
                    task.discard();
                } else {
                    // This makes the completion callbacks clear runningTask and store the result
                    // for the next task.
                    task.addBlockingTaskListener(this);

                    // The previous task's data is handed on whether that task succeeded or failed.
                    task.setData(data);
                    synchronized (this) {
                        // Set under the monitor before run, so a task that completes within run
                        // has already cleared it before the wait check below.
                        runningTask = true;
                    }

                    // Swing components are only touched on the event dispatch thread.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            if (task.getBlockMessage() != null) {
                                mainWindow.disable(task.getBlockMessage());
                            }
                        }
                    });
                    // This may return before the task completes; the wait below blocks until
                    // succeeded or failed notifies.
                    task.run();
                }
                // Removed on both paths, run and discarded. Until here hasTasks counts the task, so
                // a connection is not closed before the task has queued its transaction.
                synchronized (this) {
                    dependencies.remove(task);
                    tasks.remove(task);
                }
            }

            // wait until the dependent thread has finished
            try {
                synchronized (this) {
                    // Checked under the monitor, so a notify from succeeded or failed can't slip
                    // in between the check and the wait.
                    if (runningTask) {
                        wait();
                    }
                }
            } catch (InterruptedException e) {
                interrupt();
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see
     * de.solmevex.remoteconf.gui.blockingtasks.BlockingTaskListener#succeeded(de.solmevex.remoteconf.gui.blockingtasks
     * .BlockingTaskEvent)
     */
    @Override
    public synchronized void succeeded(BlockingTaskEvent e) {
        // The result is stored before notify, so the worker passes it to the next task.
        data = e.getData();
        lastTaskSucceeded = true;
        runningTask = false;
        notify();
    }

    /*
     * (non-Javadoc)
     * @see
     * de.solmevex.remoteconf.gui.blockingtasks.BlockingTaskListener#failed(de.solmevex.remoteconf.gui.blockingtasks.
     * BlockingTaskEvent)
     */
    @Override
    public synchronized void failed(BlockingTaskEvent e) {
        // Failure data is kept as well and passed to the next task.
        data = e.getData();
        lastTaskSucceeded = false;
        runningTask = false;
        notify();
    }

    /****************************************************************************************
     *** Class DefaultBlockingTaskListener: listener with default behavior ***
     ****************************************************************************************/

    private class DefaultBlockingTaskListener implements BlockingTaskListener {
        private final AbstractBlockingTask task;
        private final String panelToBeShownIfSuccess;
        private final String panelToBeShownIfFail;

        public DefaultBlockingTaskListener(AbstractBlockingTask task, String panelToBeShownIfSuccess,
                String panelToBeShownIfFail) {
            this.task = task;
            this.panelToBeShownIfSuccess = panelToBeShownIfSuccess;
            this.panelToBeShownIfFail = panelToBeShownIfFail;
        }

        @Override
        public void succeeded(BlockingTaskEvent e) {
            if (panelToBeShownIfSuccess != null) {
                mainWindow.showPanel(panelToBeShownIfSuccess);
            }

            // free mainWindow after the dependent task has finished
            if (e.getSource().equals(task)) {
                mainWindow.setEnabled(true); // = free mainWindow
                if (e.hasMessage()) {
                    MessageBox.showInfo(e.getMessage(), true);
                }
            }
        }

        @Override
        public void failed(BlockingTaskEvent e) {
            if (panelToBeShownIfFail != null) {
                mainWindow.showPanel(panelToBeShownIfFail);
            }

            // free mainWindow after the dependent task has finished
            if (e.getSource().equals(task)) {
                mainWindow.setEnabled(true);
                if (e.hasMessage()) {
                    MessageBox.showError(e.getMessage(), true);
                }
            }
        }
    }

    /**
     * Tries to handle unexpected exceptions. Shows an error message and disconnects the device.
     */
    private final class UncaughtExceptionHandlerImpl implements UncaughtExceptionHandler {
        /**
         * The exception is logged first, so even the ignored tooltip exceptions below are
         * recorded.
         */
        @Override
        public void uncaughtException(Thread t, Throwable e) {
            // Logging
            MyLogger.getInstance().logUncaughtException(e, t);

            // Exceptions thrown by the Flamingo rich tooltip layout on the event queue are ignored
            if (!Test.isDebugModeActive() && !(e instanceof java.lang.Error) && t.getName() != null
                    && t.getName().startsWith("AWT-EventQueue")) {
                StackTraceElement[] st = e.getStackTrace();
                if (st != null) {
                    for (int i = 0; i < st.length; i++) {
                        if (st[i].getClassName()
                                .equals("org.pushingpixels.flamingo.internal.ui.common."
                                        + "BasicRichTooltipPanelUI$RichTooltipPanelLayout")) {
                            return;
                        }
                    }
                }
            }

            // Create error message
            MessageBox.showError("msg.unexpectederror");

            // Errors end the application
            if (e instanceof java.lang.Error) {
                IntusRemoteConf.exitIrregularly();
            }

            // Disconnect all connections
            IntusDevice device = DeviceManager.getInstance().getDevice();
            if (device != null) {
                try {
                    // Each disconnect has its own try, so a failure in the first still lets the
                    // second run.
                    device.getConnMan().disconnect();
                } catch (Exception e2) {
                    ExceptionHelper.ignore(e2);
                }
                try {
                    device.getConnmanTcl().disconnect();
                } catch (Exception e2) {
                    ExceptionHelper.ignore(e2);
                }
            }

            // Refresh screen
            if (device != null) {
                // The modified flag is cleared because the connections were just dropped.
                device.setModified(false);
                mainWindow.showStatusPanel();
            } else {
                mainWindow.showStartPanel();
            }
            if (!DeviceManager.getInstance().getDevices().isEmpty()) {
                mainWindow.searchDevices(true);
            }

            mainWindow.setEnabled(true);
        }
    }

    /**
     * @param device The device to look for.
     * @return true if there is a task for the device in the task list.
     */
    public synchronized boolean hasTasks(IntusDevice device) {
        // Tasks still waiting in the queue are checked, and the task being started until its
        // run() has returned.
        for (AbstractBlockingTask t : tasks) {
            if (t.isDevice(device)) {
                return true;
            }
        }

        return false;
    }
}
