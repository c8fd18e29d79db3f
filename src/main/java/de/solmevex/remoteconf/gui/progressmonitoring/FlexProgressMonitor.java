/*
 * Fills the flex dialog's two-column action table and drives the glass-pane progress bar while an
 * action package is sent and its status is awaited. The timer task runs every 100 ms: it first
 * records the send row until the stream has delivered fileSize bytes, then publishes the current
 * rows to the event thread if anything changed. statusFollows and updateAck, through showStatus,
 * replace those rows from the calling thread. Synchronized methods share the row vector and the
 * change flag between the timer and those callers. start must precede showStatus, since it
 * supplies the result used to describe and translate actions, and stop publishes a final time with
 * the done message.
 */
package de.solmevex.remoteconf.gui.progressmonitoring;

import de.solmevex.remoteconf.beans.lbas.Action;
import de.solmevex.remoteconf.beans.lbas.LBusActionStatus;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MyGlassPane;
import de.solmevex.remoteconf.gui.blockingtasks.FlexActionDownloadResult;
import de.solmevex.remoteconf.gui.blockingtasks.LbasAckResult;
import de.solmevex.remoteconf.tcp.LastInfo;
import de.solmevex.remoteconf.tools.TextManager;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.swing.SwingUtilities;

import org.apache.commons.io.input.CountingInputStream;

public class FlexProgressMonitor {
	
	/**
	 * Column headers of the progress table.  Index into {@link #COLUMN_SIZE}.
	 */
	private static final String[] COLUMN_IDENT = {
		"lbas.action",
		"common.state",
	};
	
	/**
	 * <p>Column widths of the progress table.</p>
	 */
	private static final int[] COLUMN_SIZE = {
		200,
		410,
	};
	
	private static final int COLUMNS = COLUMN_SIZE.length;

	/**
	 * Time between updates in milliseconds
	 */
	private static final int UPDATE_INTERVAL_FAST_MS = 100;

	private final Timer timer = new Timer(this.getClass().getName());
	private boolean started = false;
	private final int fileSize;
	private final CountingInputStream stream;
	private FlexActionDownloadResult result;

	/**
	 * Holds the current table rows; each writer replaces the whole vector instead of editing it.
	 */
	private Vector<Vector<String>> object;
	private Vector<Vector<String>> allDataVector;
	/**
	 * Set by every writer and cleared after publishing; while false, the timer tick publishes
	 * nothing.
	 */
	private boolean uiTableUpdatedNeeded;

	private Vector<String> trans;
	/**
	 * Once true, the timer no longer replaces the rows with the send row.
	 */
	private boolean updateStreamDone;

	public FlexProgressMonitor(final int fileSize, final CountingInputStream stream) {
		this.stream = stream;
		this.fileSize = fileSize;
		object = null;
		setText();
	}

	public void start(FlexActionDownloadResult resultMap
					, LbasAckResult ackMap) {
		// Stored even if already started; a repeated call replaces the result but schedules
		// nothing.
		this.result = resultMap;
		String message = "lbasflex.exec_wait";
		if (!started) {
			SwingUtilities.invokeLater(new Runnable() {
				
				@Override
				public void run() {
					MyGlassPane.dialog.setMessageFlex(message);
					MyGlassPane.progressBar.setIndeterminate(true);
					MyGlassPane.progressBar.setStringPainted(false);
				}
			});
			int intv = UPDATE_INTERVAL_FAST_MS;
			timer.schedule(getTimerTask(), 0, intv);
			started = true;
		}
	}

	public void stop() {
		// Update ui table with latest data
		updateUIProgressTable(true);
		// Finish/terminate the task
		timer.cancel();
	}

	protected TimerTask getTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				updateFileProgress();
				updateUIProgressTable(false);
			}
		};
	}

	private synchronized void updateUIProgressTable(boolean done) {
		if ((done==false)&&(uiTableUpdatedNeeded==false))
			return;
		//update table data (needs a runnable thread, since it isn't part of java's swing event dispatch thread)
		rebuildAllDataVector();
		uiTableUpdatedNeeded = false;
		String message = "lbasflex.exec_done";
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				MyGlassPane.dialog.setDataFlex(allDataVector, getText(), COLUMN_SIZE);
				// Only the final publish from stop changes the message and makes the bar
				// determinate.
				if (done) {
					MyGlassPane.dialog.setMessageFlex(message);
					MyGlassPane.progressBar.setIndeterminate(false);
				}
			}
		});
	}

	private synchronized void updateFileProgress() {
		if (updateStreamDone)
			return;
		// With no stream the rows stay as they are, but the flag is still set, so the table is
		// republished on every tick.
		if (stream != null) {
			long bytecount = stream.getByteCount();
			// update rows all togehter
			Vector<Vector<String>> dataVector = new Vector<Vector<String>>();
			Vector<String> row = new Vector<String>(COLUMNS);
			row.add("");
			row.add(TextManager.get("lbas.pack_send_file"));			//$NON-NLS-1$
			dataVector.add(row);
			object = dataVector;
			// E.g. with fileSize 1000, the send row stops being written once 1000 bytes have been
			// counted.
			if (bytecount >= fileSize)
				updateStreamDone = true;
		}
		uiTableUpdatedNeeded = true;
	}

	public synchronized void statusFollows(IntusDevice device) {
		// Ending stream tracking first keeps the next timer tick from overwriting the waiting row.
		updateStreamDone = true;
		Vector<String> row = new Vector<String>(COLUMNS);
		row.add("");
		row.add(TextManager.get("lbas.pack_wait_status"));		//$NON-NLS-1$
		Vector<Vector<String>> dataVector = new Vector<Vector<String>>();
		dataVector.add(row);
		object = dataVector;
		uiTableUpdatedNeeded = true;
	}

	public synchronized void showStatus(IntusDevice device,
			LBusActionStatus lbas, LastInfo lastInfo) {
		FlexActionDownloadResult actionResult = result;
		Vector<Vector<String>> dataVector = new Vector<Vector<String>>();
		if (lastInfo != null) {
			Vector<String> row = new Vector<String>(COLUMNS);
			// Relies on result from start to turn the action into its description.
			String aStr = actionResult.getActionDesc(lastInfo.getAction());
			row.add(aStr);
			row.add(getActionStatus(device, lastInfo));
			dataVector.add(row);
		}
		// With a null lastInfo the table becomes empty.
		object = dataVector;
		uiTableUpdatedNeeded = true;
	}

	private void rebuildAllDataVector() {
		allDataVector = new Vector<Vector<String>>();
		Vector<Vector<String>> dataVector;
		dataVector = object;
		if (dataVector != null)
			allDataVector.addAll(dataVector);
	}

	private String getActionStatus(IntusDevice device, LastInfo action) {
		StringBuilder sb = new StringBuilder();
		Integer status = action.getStatus();
		// A missing status shows as "?"; otherwise the result translates the status code for the
		// action's id.
		if (status != null) {
			if (sb.length() != 0) sb.append(" "); //$NON-NLS-1$
			String xs = getStatusString(device, status, action.getAction());
			sb.append(xs);
		} else
			sb.append("?"); //$NON-NLS-1$
		return sb.toString();
	}

	private String getStatusString(IntusDevice device, int iStatus,
			Action action) {
		return result.getTranslatedStatus(iStatus, action.getId());
	}

	private void setText() {
		trans = new Vector<String>();
		for (int i = 0; i < COLUMN_IDENT.length; i++)
			trans.add(TextManager.get(COLUMN_IDENT[i]));
	}

	private Vector<String> getText() {
		return trans;
	}

	public void updateAck(IntusDevice device, LastInfo lastInfo,
			LBusActionStatus lbas) {
		showStatus(device, lbas, lastInfo);
	}
	
	/**
	 * Get total table column size
	 * @return sum of all column widths
	 */
	public static int calcCollSizeTotal() {
		// 200 + 410 gives 610.
		int sum = 0;
		for (int i = 0; i < COLUMN_SIZE.length; i++) {
			sum += COLUMN_SIZE[i];
		}
		return sum;
	}
}
