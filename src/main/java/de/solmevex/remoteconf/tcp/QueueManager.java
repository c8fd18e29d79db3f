package de.solmevex.remoteconf.tcp;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

import javax.swing.SwingUtilities;

/**
 * Queue manager that starts queued transactions, either one at a time or up to
 * MAX_SIMULTANEOUS_CONNECTIONS in parallel.
 */
class QueueManager extends Thread implements ActionListener {

	private static final int MAX_SIMULTANEOUS_CONNECTIONS = 2;

	/**
	 * whether queueManager will allow multiple jobs to run at same time or not.
	 */
	private boolean parallelMode = true;

	/**
	 * Counts handlers started but not yet reported finished through actionPerformed. It is guarded
	 * by this object's monitor.
	 */
	private Integer activeTaskCount = 0;
	private final ConcurrentHashMap<ResponseHandler, ActionListener> listeners = new ConcurrentHashMap<>();
	private final ConcurrentLinkedQueue<ResponseHandler> queue = new ConcurrentLinkedQueue<>();

	QueueManager() {
		super(QueueManager.class.getName());
	}

	@Override
	public void run() {
		super.run();

		while (!isInterrupted()) {
			// get a transaction from the queue
			ResponseHandler queueElement = null;
			synchronized (this) {
				// Check the queue only if there is a place in it. This will take place only
				// if no other transactions are being processed or the queueManager is working in parallel mode.
				boolean readyToPoll = (parallelMode && activeTaskCount < MAX_SIMULTANEOUS_CONNECTIONS)
				|| (!parallelMode && activeTaskCount == 0);
				queueElement = readyToPoll ? queue.peek() : null;
				if (queueElement == null) {
					try {
						// Woken by queue() or by actionPerformed when a slot frees. An interrupt
						// restores the flag so the loop ends.
						wait();
					} catch (InterruptedException e) {
						Thread.currentThread().interrupt();
					}
				} else {
					// This slot stays taken until actionPerformed runs once for this handler.
					activeTaskCount++;
				}
			}

			// Started outside the lock because start() opens the connection. Holding the lock here
			// would block queue() and actionPerformed meanwhile. The handler leaves the queue once
			// it holds its client ID (see started), or at the latest here.
			if (queueElement != null) {
				queueElement.start();
				queue.remove(queueElement);
			}
		}
	}

	synchronized void queue(ResponseHandler responseHandler, ActionListener listener) {
		queue.add(responseHandler);
		listeners.put(responseHandler, listener);
		notify();
	}

	boolean isParallelMode() {
		synchronized (this) {
			return parallelMode;
		}
	}

	void setParallelMode(boolean parallelMode) {
		synchronized (this) {
			this.parallelMode = parallelMode;
		}
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		ActionListener listener;
		ResponseHandler handler;
		Transaction transaction = (Transaction)e.getSource();

		handler = transaction.getHandler();
		listener = listeners.get(handler);
		ActionEvent event = e;

		synchronized (this) {
			// Frees a slot. This assumes exactly one completion event per started handler.
			activeTaskCount--;
			if (listener != null) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
						listener.actionPerformed(event);
					}
				});
			}
			listeners.remove(handler);
			// Lets run() re-check whether another queued handler may start now.
			notify();
		}
	}

	/**
	 * Takes a handler off the queue once it holds its client ID, so until then isEmpty() keeps an
	 * idle connection from being closed under it.
	 */
	void started(ResponseHandler responseHandler) {
		queue.remove(responseHandler);
	}

	public synchronized boolean isEmpty() {
		return queue.isEmpty();
	}
}
