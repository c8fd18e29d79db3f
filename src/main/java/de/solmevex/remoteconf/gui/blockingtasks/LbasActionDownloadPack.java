/*
 * Marshals an `LBusAction` to XML and downloads it as one file to every error-free device in
 * parallel, then shows a single result dialog. The constructor fixes the device list and creates
 * one result object per device. The synchronized `run` calls `fromData` to build the bytes and
 * expected results, then `initNow` to make one counting stream per device. It then starts each
 * download with its own status handler and a completion listener. Each completion updates the ack
 * and result maps under the pack's lock and decrements `pendingDownloadAttempts`. When that
 * reaches zero, the progress monitor stops and `finish` builds the dialog data and shows it on the
 * Swing thread before succeeding.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.IntusRemoteConf;
import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.LBusAction;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.dialogs.AbstractDialog;
import de.solmevex.remoteconf.gui.dialogs.LBusActionPackResultDialog;
import de.solmevex.remoteconf.gui.dialogs.LBusActionPackResultDialog.LBusActionPackResultDialogData;
import de.solmevex.remoteconf.gui.progressmonitoring.LBasPackProgressMonitor;
import de.solmevex.remoteconf.tcp.MyLBasPackStatusHandler;
import de.solmevex.remoteconf.tcp.Transaction;
import de.solmevex.remoteconf.tools.TextManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

import org.apache.commons.io.IOUtils;
import org.apache.commons.io.input.CountingInputStream;

public final class LbasActionDownloadPack extends AbstractBlockingTaskPack {

	private final String remoteFile;
	/**
	 * One counting stream per device, all over the same bytes; the map is handed to the progress
	 * monitor.
	 */
	private HashMap<IntusDevice, CountingInputStream> inputStreams = new HashMap<IntusDevice, CountingInputStream>();
	private byte[] fileData;
	private long fileSize;
	/**
	 * Starts at the device count; the completion that brings it to zero triggers `finish`.
	 */
	private int pendingDownloadAttempts = 0;
	private ConcurrentHashMap<IntusDevice, MyLBasPackStatusHandler> dlStatusHandlerMap = new ConcurrentHashMap<IntusDevice, MyLBasPackStatusHandler>();

	/**
	 * Filled for every device in the constructor, whereas `ackMap` gets an entry only when that
	 * device's transaction completes.
	 */
	private ConcurrentHashMap<IntusDevice, LbasActionDownloadResult> resultMap = new ConcurrentHashMap<IntusDevice, LbasActionDownloadResult>();
	private ConcurrentHashMap<IntusDevice, LbasAckResult> ackMap = new ConcurrentHashMap<IntusDevice, LbasAckResult>();
	private List<IntusDevice> devices;

	private String command;

	private LBusAction actiondata;

	public LbasActionDownloadPack(final DeviceErrorHashMap deviceErrorHashMap, boolean skipNotConfigured) {
		super("blockmsg.send", deviceErrorHashMap);

		this.remoteFile = "/intus/lbus.action";
		this.devices = deviceErrorHashMap.getErrorlessDevices();
		// The device list is read once here; devices that later gain errors stay in the pack.
		this.pendingDownloadAttempts = devices.size();

		for (IntusDevice device : devices) {
			this.resultMap.put(device, new LbasActionDownloadResult(skipNotConfigured));
		}

	}

	@Override
	public void discard() {
		// Only releases the streams; no dialog is shown and the task is not marked finished.
		for (InputStream stream : this.inputStreams.values()) {
			IOUtils.closeQuietly(stream);
		}
	}

	@Override
	public synchronized void run() {

		// `fromData` must come first, because `initNow` wraps `fileData` and uses `command`.
		fromData();
		initNow();

		// The file size is narrowed to int for the monitor.
		final LBasPackProgressMonitor progressMonitor = new LBasPackProgressMonitor(this.devices, (int) this.fileSize, this.inputStreams);
		progressMonitor.start(this.resultMap, this.ackMap);
		for (final IntusDevice device : this.devices) {

			final MyLBasPackStatusHandler dlStatusHandler = new MyLBasPackStatusHandler(device, progressMonitor);
			this.dlStatusHandlerMap.put(device, dlStatusHandler);
			final InputStream istream = this.inputStreams.get(device);
			device.getConnMan().downloadWithStatus(this.remoteFile, this.fileSize, istream, new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent e) {
					// Callbacks lock the pack, and `run` holds the same lock. So completions that
					// arrive while downloads are still being started wait, and decrements from
					// different devices never interleave.
					synchronized (LbasActionDownloadPack.this) {
						// Completions that arrive after the pack is done are ignored, so the
						// counter and maps stay unchanged.
						if (!isDone()) {
							LbasActionDownloadPack.this.pendingDownloadAttempts--;

							Transaction transaction = (Transaction) e.getSource();
							boolean ack = transaction.succeeded();
							String errorCode = transaction.getErrorCode();
							LbasAckResult ackRes = new LbasAckResult(ack, errorCode);
							LbasActionDownloadPack.this.ackMap.put(device, ackRes);

							LbasActionDownloadResult myResult = LbasActionDownloadPack.this.resultMap.get(device);
							// The handler's latest status is copied into the device's result
							// before logging, so the log reflects the final state.
							myResult.getInfoFromPackHandler(dlStatusHandler);

							progressMonitor.updateAck(device, dlStatusHandler.getLastInfo(), dlStatusHandler.getLastStatus());

							logActionResult(device, ack, ackRes, myResult);
							
							if (LbasActionDownloadPack.this.pendingDownloadAttempts == 0) {
								progressMonitor.stop();
								finish();
							}

						}
					}
				}
			}, dlStatusHandler);
		}
	}

	@Override
	protected void finish() {
		// Guards against a second finish; the streams are closed and the results are refreshed
		// from every handler once more.
		if (!isDone()) {
			for (InputStream stream : this.inputStreams.values()) {
				IOUtils.closeQuietly(stream);
			}

			for (IntusDevice device : this.devices) {
				MyLBasPackStatusHandler handler = dlStatusHandlerMap.get(device);
				LbasActionDownloadResult myResult = resultMap.get(device);
				myResult.getInfoFromPackHandler(handler);
			}

			final LBusActionPackResultDialogData xdata = getDialogData();

			// Shown on the event thread; `succeed` runs only after `showDialog` returns.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					LbasActionDownloadPack.this.showDialog(xdata);
					LbasActionDownloadPack.this.succeed();
				}
			});
		}

	}

	private void showDialog(LBusActionPackResultDialogData xdata) {
		final AbstractDialog dialog = new LBusActionPackResultDialog(IntusRemoteConf.getMainWindow(), "common.lbas_result", xdata);
		dialog.showDialog(IntusRemoteConf.getMainWindow());
		dialog.dispose();

	}

	/**
	 * A device is OK only if it acked, its last action finished with rc >= 0, and every reader
	 * succeeded or was skipped.
	 */
	private LBusActionPackResultDialogData getDialogData() {

		LBusActionPackResultDialogData data = new LBusActionPackResultDialogData();
		data.errorMap = new LbasPackErrorMap();
		
		// `allAck` is accumulated, but only `allAllOK` and `allSomeSucessfull` shape the summary.
		boolean allAck = true;
		boolean allAllOK = true;
		boolean allSomeSucessfull = false;
		for (IntusDevice device : this.devices) {

			LbasAckResult ackres = this.ackMap.get(device);
			LbasActionDownloadResult result = this.resultMap.get(device);

			boolean ack = ackres.isAck();
			boolean actionDone = result.isActionsDone();
			boolean allSuccessfull = result.allSuccessfull();
			boolean someSucessfull = result.someSuccessfull();
			boolean allOK = ack && actionDone && allSuccessfull;
			String nackMsg = ackres.getErrorCode();

			allAck = allAck && ack;
			allAllOK = allAllOK && allOK;
			allSomeSucessfull = allSomeSucessfull || someSucessfull;
			
			data.errorMap.add(device.getSerial(), this.resultMap.get(device).getErrorMap());


			String msg2;
			// The message priority is: negative rc, then the nack error code, then partial reader
			// success, then no reader success, else unknown. For example, rc -3 gives the rc-fail
			// label followed by the translation of "lbas.action.rc_err3".
			if (!allOK) {
				Integer rc = result.getFinishedReturnValue();
				if (rc != null && rc < 0) {
					msg2 = TextManager.get("label.lbas_terminal_fail_rc") + ": " + getTranslatedRC(rc);
				} else if (nackMsg != null) {
					msg2 = TextManager.get("label.lbas_terminal_fail_nack") + ": " + nackMsg;
				} else if(someSucessfull) {
					msg2 = TextManager.get("label.lbas_terminal_reader_status_part");
				} else if(!allSuccessfull){
					msg2 = TextManager.get("label.lbas_terminal_reader_status");
				} else {
					msg2 = TextManager.get("label.lbas_terminal_unknown_error");
				}
			} else {
				msg2 = TextManager.get("label.lbas_terminal_ok");
			}			
			data.errorMap.addMsg(device.getSerial(), msg2);
			String desc = getLastActionDescription(result);
			data.errorMap.addAction(device.getSerial(), desc);
		}

		data.command = this.command;
		data.success = allAllOK;
		// Overall success requires every device to be OK. Otherwise the summary reads "partial" if
		// any device had at least one successful reader.
		if (!allAllOK) {
			if(allSomeSucessfull) {
				data.msg2 = TextManager.get("label.lbas_terminal_reader_status_part");
			} else {
				data.msg2 = TextManager.get("label.lbas_terminal_reader_status");
			}
		} else {
			data.msg2 = TextManager.get("label.lbas_terminal_ok");
		}

		return data;
	}

	/**
	 * Returns an empty string when no finished action is known; packs with several actions use the
	 * X description.
	 */
	private String getLastActionDescription(LbasActionDownloadResult result) {
		if(result.getFinishedAction() == null) {
			return "";
		}
		
		if (result.isActionMulti()) {
			return result.getFinishedAction().getDescriptionX();
		}
		return result.getFinishedAction().getDescription();
	}

	public void setActionData(LBusAction actiondata) {
		this.actiondata = actiondata;
	}

	/**
	 * A negative rc maps to an error key by its absolute value: -5 becomes "lbas.action.rc_err5".
	 * A key without a translation falls back to the generic text plus " (-5)".
	 */
	private static String getTranslatedRC(int iRC) {
		String key;
		if (iRC < 0) {
			key = "lbas.action.rc_err" + (-iRC);
		} else {
			key = "lbas.reader.rc_succ" + iRC;
		}

		boolean hasTranslation = TextManager.getInstance().containsKey(key);
		if (hasTranslation) {
			return TextManager.get(key);
		}
		return TextManager.get("lbas.action.rc_value") + " (" + iRC + ")";
	}

	private void fromData() {

		// Action data set through `setActionData` takes precedence over the task's generic data.
		LBusAction action = actiondata != null ? actiondata : (LBusAction) this.data;
		this.command = action.getActionCommand();

		logActionDetail(action);

		// Each result learns the actions and readers to expect. An unsupported command throws
		// here, before any XML is built.
		for (LbasActionDownloadResult result : resultMap.values()) {
			result.expectedResults(action);
		}
		
		byte[] bdata;
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(LBusAction.class);
			Marshaller jaxbMarshaller = jaxbContext.createMarshaller();
			jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
			ByteArrayOutputStream bas = new ByteArrayOutputStream();
			jaxbMarshaller.marshal(action, bas);
			bdata = bas.toByteArray();
		} catch (JAXBException e) {
			// JAXB failures surface as `IllegalArgumentException`.
			throw new IllegalArgumentException("cannot generate XML data", e);
		}

		this.fileSize = bdata.length;
		this.fileData = bdata;
		// The payload is logged once, attributed to the first device in the list.
		Test.logFileFromRemoteConf(this.devices.get(0), this.fileData, this.remoteFile);
	}

	private void logActionStart(IntusDevice device, String action) {
		MyLogger.getInstance().logLBusActionStart(device.getSerial(), action);
	}

	private void logActionDetail(LBusAction action) {
		for (Action a : action.getAction()) {
			MyLogger.getInstance().logLBusActionDetail(a);
		}
	}

	private void logActionResult(IntusDevice device, boolean ack, LbasAckResult ackRes,
			LbasActionDownloadResult myResult) {
		boolean actionDone = myResult.isActionsDone();
		boolean allSuccessfull = myResult.allSuccessfull();
		boolean allOK = ack && actionDone && allSuccessfull;
		String nackMsg = ackRes.getErrorCode();

		MyLogger.getInstance().logLBusActionResult(device.getSerial(), allOK, nackMsg);

	}

	private void initNow() {
		for (final IntusDevice device : this.devices) {
			// Each device needs its own stream because reading consumes a `ByteArrayInputStream`;
			// a shared one would leave later devices nothing to send.
			CountingInputStream istream = new CountingInputStream(new ByteArrayInputStream(this.fileData));
			inputStreams.put(device, istream);
			logActionStart(device, this.command);
		}

	}
}
