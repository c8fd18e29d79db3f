/*
 * Tracks per-device progress of a pack run across several terminals and shows it as a table in the
 * glass-pane dialog. A timer started by start() polls counting streams to produce a file-send
 * percentage row per device. Callers push statusFollows and showStatus/updateAck results, which
 * replace that device's rows in objectMap. Each writer sets a dirty flag under the objectMap lock;
 * the timer then flattens the rows in serial order into allDataVector and hands it to the Swing
 * thread. start() must precede showStatus, which reads the result and ack maps it stores, and
 * stop() forces a final push and cancels the timer.
 */
package de.solmevex.remoteconf.gui.progressmonitoring;

import de.solmevex.remoteconf.beans.lbas.Action;
import de.solmevex.remoteconf.beans.lbas.LBusActionStatus;
import de.solmevex.remoteconf.beans.lbas.Progress;
import de.solmevex.remoteconf.beans.lbas.Status;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.MyGlassPane;
import de.solmevex.remoteconf.gui.blockingtasks.LbasAckResult;
import de.solmevex.remoteconf.gui.blockingtasks.LbasActionDownloadResult;
import de.solmevex.remoteconf.tcp.LastInfo;
import de.solmevex.remoteconf.tools.TextManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;

import org.apache.commons.io.input.CountingInputStream;

public class LBasPackProgressMonitor {

	/**
	 * Parallel arrays of header text keys and column widths; every row built below adds its values
	 * in this order: serial, reader, action, state, progress.
	 */
	private static final String[] COLUMN_IDENT = { "common.terminal", "common.reader", "lbas.action", "common.state", "common.progress" };
	private static final int[]    COLUMN_SIZE  = {        100,               110,              200,            410,            220 };
	private static final int      COLUMNS      = COLUMN_SIZE.length;
	
	private static final int UPDATE_INTERVAL_FAST_MS = 100;
	private static final int UPDATE_INTERVAL_SLOW_MS = 1000;

	/**
	 * One timer per monitor; stop() cancels it, so the periodic refresh ends there.
	 */
	private final Timer timer = new Timer(getClass().getName());
	private boolean started = false;
	private final int fileSize;
	/**
	 * Private copy; entries are dropped when a transfer completes or its status follows, and once
	 * it is empty updateFileProgress does nothing.
	 */
	private final HashMap<IntusDevice, CountingInputStream> streamMap;
	private ConcurrentHashMap<IntusDevice, LbasActionDownloadResult> resultMap;
	private ConcurrentHashMap<IntusDevice, LbasAckResult> ackMap;
	/** Jedes Vector<String> beinhaltet 1 Vector je Reader oder Dateitransfer */
	private HashMap<IntusDevice, Vector<Vector<String>>> objectMap;
	/**
	 * Replaced by the timer thread and read on the Swing thread, both under the objectMap lock.
	 */
	private Vector<Vector<String>> allDataVector;
	private List<IntusDevice> devices;
	/**
	 * Dirty flag, guarded by the objectMap lock, so unchanged ticks skip the rebuild.
	 */
	private boolean uiTableUpdatedNeeded;
	private Vector<String> trans;

	public LBasPackProgressMonitor(List<IntusDevice> devices, int fileSize, HashMap<IntusDevice, CountingInputStream> streamMap) {
		// Sorted copy, so table rows come out in serial order whatever the caller's order; the
		// caller's list is left untouched.
		this.devices = sort(devices);
		this.streamMap = new HashMap<>(streamMap);
		this.fileSize = fileSize;
		objectMap = new HashMap<>();
		setText();
	}

    private List<IntusDevice> sort(List<IntusDevice> pDevices) {
        List<IntusDevice> result = new ArrayList<>();
        result.addAll(pDevices);
        Comparator<IntusDevice> COMPARE_BY_SERIAL = (o1, o2) -> o1.getSerial().compareTo(o2.getSerial());
        Collections.sort(result, COMPARE_BY_SERIAL);
        return result;
    }
	
	public void start(ConcurrentHashMap<IntusDevice, LbasActionDownloadResult> resultMap,
			ConcurrentHashMap<IntusDevice, LbasAckResult> ackMap) {
		this.resultMap = resultMap;
		this.ackMap = ackMap;
		
		// More than one device selects the pack variant of the wait message.
		final String message = devices.size() > 1
				? "lbas.pack_exec_wait"
				: "lbas.exec_wait";
		
		// Only the first call sets up the dialog and schedules the timer, but every call replaces
		// the result and ack maps.
		if (!started) {
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					MyGlassPane.dialog.setMessage2(message);
					MyGlassPane.progressBar.setIndeterminate(true);
					MyGlassPane.progressBar.setStringPainted(false);
				}
			});
			
			// More than two devices refresh every 1000 ms, otherwise every 100 ms; the first run
			// has no delay.
			int intv = (devices.size() > 2) ? UPDATE_INTERVAL_SLOW_MS : UPDATE_INTERVAL_FAST_MS;
			timer.schedule(getTimerTask(), 0, intv);
			
			started = true;
		}		
	}

	public void stop() {
		// done=true bypasses the dirty check, so the final table and the done message are pushed
		// before the timer is cancelled.
		updateUIProgressTable(true);
		timer.cancel();
	}
	
	protected TimerTask getTimerTask() {
		return new TimerTask() {
			@Override
			public void run() {
				updateFileProgress();
				updateUIProgressTable(/*done=*/false);
			}
		};
	}

	private void updateUIProgressTable(boolean done) {
		synchronized (objectMap) {
			// Periodic ticks return early when no writer has changed the rows since the last push.
			if (!done && !uiTableUpdatedNeeded) {
				return;
			}
		
			rebuildAllDataVector();
			
			uiTableUpdatedNeeded = false;
		}

		final String message = "lbas.exec_done";
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// The lock keeps the timer thread from swapping allDataVector while the dialog
				// receives it.
				synchronized (objectMap) {
					MyGlassPane.dialog.setData(allDataVector, getText(), COLUMN_SIZE);
					if (done) {
						MyGlassPane.dialog.setMessage2(message);
						MyGlassPane.progressBar.setIndeterminate(false);
					}
				}
			}
		});
	}

	private void updateFileProgress() {
		synchronized (objectMap) {
			// Returns without setting the dirty flag once every transfer has finished or been
			// replaced by a status.
			if (streamMap.isEmpty()) {
				return;
			}
			
			for (IntusDevice device : devices) {
				CountingInputStream stream = streamMap.get(device);
				if (stream != null) {
					long bytecount = stream.getByteCount();
					// Double math avoids integer division before scaling: 512 of 2048 bytes gives
					// 25.0, shown as "25%"; the cast truncates, so 99.9 shows 99%.
					int percentage = (int) (100.0 * bytecount / fileSize);
					String spercentage = String.format("%d%%", percentage);
					
					// Replaces any earlier rows for this device with a single send row.
					Vector<Vector<String>> dataVector = new Vector<>();
					Vector<String> row = new Vector<>(COLUMNS);
					row.add(device.getSerial());
					row.add("");
					row.add("");
					row.add(TextManager.get("lbas.pack_send_file"));
					row.add(spercentage);
					dataVector.add(row);
					
					objectMap.put(device, dataVector);
					
					// The finished stream is dropped, so its 100% row stays until statusFollows or
					// showStatus replaces it.
					if (bytecount >= fileSize) {
						streamMap.remove(device);
					}
				}
			}
			// Set whenever any stream remains, so each such tick rebuilds the table.
			uiTableUpdatedNeeded = true;
		}
	}

	/** Wenn die Datei fertig übertragen wurde, wird kommt der Status.
	 *  Nach der Übertragung dauert es noch eine Weile, bis der Status kommt, was hier
	 *  in der UI signalisiert werden soll. */
	public void statusFollows(IntusDevice device) {
		synchronized (objectMap) {
			// Removing the stream first stops later ticks from overwriting the waiting row with a
			// percentage row.
			streamMap.remove(device);
			
			Vector<String> row = new Vector<>(COLUMNS);
			row.add(device.getSerial());
			row.add("");
			row.add("");
			row.add(TextManager.get("lbas.pack_wait_status"));
			row.add("");

			Vector<Vector<String>> dataVector = new Vector<>();
			
			dataVector.add(row);
			objectMap.put(device, dataVector);
			uiTableUpdatedNeeded = true;
		}
	}

	public void showStatus(IntusDevice device, LBusActionStatus lbas,
			Map<Integer, LastInfo> lastInfo) {
		// Both maps come from start(), so this must not run before it; actionResult is
		// dereferenced below and in calcStatus, so the device needs an entry.
		LbasActionDownloadResult actionResult = resultMap.get(device);
		LbasAckResult ackResult = ackMap.get(device);

		Vector<Vector<String>> dataVector = new Vector<>();

		addDeviceStatus(device, actionResult, ackResult, lbas, dataVector);

		// After the device summary row, one row per reader in the map's key order, omitting
		// readers the result marks as skipped.
		for (Integer rx : lastInfo.keySet()) {
			LastInfo li = lastInfo.get(rx);
			
			boolean skip = actionResult.isSkipped(li);
			
			if (!skip) {
				Vector<String> row = new Vector<>(COLUMNS);
				row.add(device.getSerial());
				row.add(LbasActionDownloadResult.readerStr(rx));
				String aStr = actionResult.getActionDesc(li.getAction());
				row.add(aStr);
				row.add(getActionStatus(device, li));
				row.add(getActionProgress(actionResult, li));

				dataVector.add(row);
			}
		}
		
		// Rows are built outside the lock; only the swap into objectMap and the dirty flag are
		// locked.
		synchronized (objectMap) {
			objectMap.put(device, dataVector);
			uiTableUpdatedNeeded = true;
		}
	}
	
	private void addDeviceStatus(IntusDevice device, LbasActionDownloadResult actionResult, LbasAckResult ackResult, LBusActionStatus lbas,
			Vector<Vector<String>> dataVector) {
		// Summary row for the terminal itself, with reader and progress columns left blank.
		String status = calcStatus(ackResult, actionResult);

		Vector<String> rowx = new Vector<>(COLUMNS);
		rowx.add(device.getSerial());
		rowx.add("");
		rowx.add(getActionDesc(lbas, actionResult));
		rowx.add(status);
		rowx.add("");

		dataVector.add(rowx);
	}
	
	private String getActionDesc(LBusActionStatus lbas, LbasActionDownloadResult actionResult) {
		// The action column stays blank when no status or result is available.
		if (lbas == null || actionResult == null) {
			return "";
		}
		return actionResult.getActionDesc(lbas.getAction());
	}

	private String calcStatus(LbasAckResult ackres, LbasActionDownloadResult result) {
		String msg2;
		// A missing ack result counts as not acknowledged, so allOK is then false.
		boolean ack = (ackres!=null && ackres.isAck());
		boolean actionDone = result.isActionsDone();
		boolean allSuccessfull = result.allSuccessfull();
		boolean someSucessfull = result.someSuccessfull();
		boolean allOK = ack && actionDone && allSuccessfull;
		String nackMsg = ackres != null ? ackres.getErrorCode() : null;

		// Precedence: negative finished return value, then NACK error code, then partial success,
		// then failure, else still running; for example rc -3 yields the fail label followed by
		// the translated rc.
		if (!allOK) {
			Integer rc = result.getFinishedReturnValue();
			if (rc != null && rc < 0) {
				msg2 = TextManager.get("label.lbas_terminal_short_fail_rc") + ": " + getTranslatedRC(rc);
			} else if (nackMsg != null) {
				msg2 = TextManager.get("label.lbas_terminal_fail_nack") + nackMsg;
			} else if (actionDone && someSucessfull) {
				msg2 = TextManager.get("label.lbas_terminal_short_reader_status_part");
			} else if (actionDone && !allSuccessfull) {
				msg2 = TextManager.get("label.lbas_terminal_short_reader_status");
			} else {
				msg2 = TextManager.get("label.lbas_terminal_running");
			} 
		} else {
			msg2 = TextManager.get("label.lbas_terminal_short_ok");
		}			
		return msg2;
	}
	
	private static String getTranslatedRC(int iRC) {
		// A negative code uses its absolute value, so -3 becomes key "lbas.action.rc_err3";
		// without a translation the generic label plus the raw number, "(-3)", is shown.
		String key = iRC < 0 ? "lbas.action.rc_err" + -iRC : "lbas.reader.rc_succ" + iRC;
		boolean hasTranslation = TextManager.getInstance().containsKey(key);
		if (hasTranslation) {
			return TextManager.get(key);
		} else {
			return TextManager.get("lbas.action.rc_value") + " (" + iRC + ")";
		}
	}

	private void rebuildAllDataVector() {
		// A fresh vector each time; devices without rows yet contribute nothing, and order follows
		// the sorted device list.
		allDataVector = new Vector<>();
		for (IntusDevice dev : devices) {
			Vector<Vector<String>> dataVector = objectMap.get(dev);
			if (dataVector != null) {
				allDataVector.addAll(dataVector);
			}
		}
	}

	private String getActionStatus(IntusDevice device, LastInfo action) {
		StringBuilder sb = new StringBuilder();
		// A missing status is shown as "?".
		Integer status = action.getStatus();
		if (status != null) {
			if (sb.length() != 0) {
				sb.append(" ");
			}
			String xs = getStatusString(device, status, action.getAction());
			sb.append(xs);
		} else {
			sb.append("?");
		}
		return sb.toString();
	}

	/** Falls nicht erfolgreich: Step plus Fortschritt in Bytes oder Parametern */
	private String getActionProgress(LbasActionDownloadResult actionResult, LastInfo action) {
		// Successful actions leave the progress column empty.
		if (actionResult.isSucessFull(action)) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		Progress progress = action.getProgress();
		if (progress != null) {
			Status sf = progress.getStatus();
			if (sf != null) {
				String xs = getStepString(sf.getStep());
				sb.append(xs);
				String unit = sf.getUnit();
				// Unit "b" renders like "step 512 / 2048 bytes", "k" as params; any other unit
				// shows the step alone.
				if (unit.equals("b")) {
					sb.append(" ");
					sb.append(sf.getCurrent());
					sb.append(" / ");
					sb.append(sf.getTotal());
					sb.append(" bytes");
				} else if (unit.equals("k")) {
					sb.append(" ");
					sb.append(sf.getCurrent());
					sb.append(" / ");
					sb.append(sf.getTotal());
					sb.append(" params");
				}
			}
		}
		return sb.toString();
	}

	private String getStatusString(IntusDevice device, int iStatus, Action action) {
		// Translation of the numeric status is delegated to the device's download result, keyed by
		// action id.
		return resultMap.get(device).getTranslatedStatus(iStatus, action.getId());
	}

	private static String getStepString(String step) {
		// Steps without a translation fall back to the raw step text.
		String key = "lbas.action.step." + step;
		boolean hasTranslation = TextManager.getInstance().containsKey(key);
		if (hasTranslation) {
			return TextManager.get(key);
		} else {
			return step;
		}
	}

	/**
	 * Headers are translated once at construction and reused on every push.
	 */
	private void setText() {
		trans = new Vector<>();
		for (int i = 0; i < COLUMN_IDENT.length; i++) {
			trans.add(TextManager.get(COLUMN_IDENT[i]));
		}
	}

	private Vector<String> getText() {
		return trans;
	}

	/**
	 * Delegates to showStatus with the arguments reordered.
	 */
	public void updateAck(IntusDevice device, Map<Integer, LastInfo> lastInfo, LBusActionStatus lbas) {
		showStatus(device, lbas, lastInfo);
	}

	/**
	 * Sum of the column widths: 100+110+200+410+220 = 1040.
	 */
	public static int calcCollSizeTotal() {
		int sum = 0;
		for (int i = 0; i < COLUMN_SIZE.length; i++) {
			sum += COLUMN_SIZE[i];
		}
		return sum;
	}

}
