/*
 * Interprets, for one device, the status reports produced while an LBus action pack runs.
 * `expectedResults` records, per action id, the translation key prefixes and the status meaning
 * "no reader" that may be skipped. It also collects every reader address named by any action.
 * `getInfoFromPackHandler` then stores the handler's last overall status and the last info per
 * reader. All queries work from those two snapshots: whether the last action finished with a
 * nonnegative rc, whether all or some readers succeeded, and the translated per-reader status
 * texts. Before any snapshot is taken, the queries report false or null.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.beans.lba.Action;
import de.solmevex.remoteconf.beans.lba.LBusAction;
import de.solmevex.remoteconf.beans.lba.Reader;
import de.solmevex.remoteconf.beans.lbas.LBusActionStatus;
import de.solmevex.remoteconf.tcp.LastInfo;
import de.solmevex.remoteconf.tcp.MyLBasPackStatusHandler;
import de.solmevex.remoteconf.tools.TextManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public class LbasActionDownloadResult {


	private static final String LBAS_READER_STATUS2_ERR = "lbas.reader.status2_err";
	private static final String LBAS_READER_STATUS2_SUCC = "lbas.reader.status2_succ";
	private static final String LBAS_READER_STATUS1_ERR = "lbas.reader.status1_err";
	private static final String LBAS_READER_STATUS1_SUCC = "lbas.reader.status1_succ";
	/**
	 * Statuses a reader reports when it is absent. When `skipNotConfigured` is set, these do not
	 * count as failures.
	 */
	private static final int STATUS_PARADL_NOREADER = -10;
	private static final int STATUS_RFW_NOREADER = -10;
	private static final int STATUS_RCARD_NOREADER = -70;
	private static final int STATUS_KEYT_NOREADER = -70;
	private LBusActionStatus lastActionStatus;
	private Map<Integer, LastInfo> lastInfoMap;
	private Set<Integer> readersSet;
	private Map<Integer, Integer> skipStatusValue;
	private Map<Integer, String> keyPrefixErr;
	private Map<Integer, String> keyPrefixSucc;
	private final boolean skipNotConfigured;
	private int lastActionId;
	private List<Action> actionList;
	
	public LbasActionDownloadResult(boolean skipNotConfigured) {
		this.skipNotConfigured = skipNotConfigured;
	}


	public void expectedResults(LBusAction lbaction) {
		actionList = lbaction.getAction();
		readersSet = new TreeSet<Integer>();
		keyPrefixSucc = new HashMap<Integer, String>();
		keyPrefixErr = new HashMap<Integer, String>();
		skipStatusValue = new HashMap<Integer, Integer>();
		// `rcardcfg` and `rkeytrans` use the status1 key pair, while the other three commands use
		// status2. `crsexecute` shares the parameter-download skip value, and any other command
		// throws.
		for (Action action : actionList) {
			if (action.getCommand().equals("rcardcfg")) {
				keyPrefixSucc.put(action.getId(), LBAS_READER_STATUS1_SUCC);
				keyPrefixErr.put(action.getId(), LBAS_READER_STATUS1_ERR);
				skipStatusValue.put(action.getId(), STATUS_RCARD_NOREADER);
			} else if (action.getCommand().equals("rkeytrans")) {
				keyPrefixSucc.put(action.getId(), LBAS_READER_STATUS1_SUCC);
				keyPrefixErr.put(action.getId(), LBAS_READER_STATUS1_ERR);
				skipStatusValue.put(action.getId(), STATUS_KEYT_NOREADER);
			} else if (action.getCommand().equals("rfwdlexecute")) {
				keyPrefixSucc.put(action.getId(), LBAS_READER_STATUS2_SUCC);
				keyPrefixErr.put(action.getId(), LBAS_READER_STATUS2_ERR);
				skipStatusValue.put(action.getId(), STATUS_RFW_NOREADER);
			} else if (action.getCommand().equals("rparadlexecute")) {
				keyPrefixSucc.put(action.getId(), LBAS_READER_STATUS2_SUCC);
				keyPrefixErr.put(action.getId(), LBAS_READER_STATUS2_ERR);
				skipStatusValue.put(action.getId(), STATUS_PARADL_NOREADER);
			} else if (action.getCommand().equals("crsexecute")) {
				keyPrefixSucc.put(action.getId(), LBAS_READER_STATUS2_SUCC);
				keyPrefixErr.put(action.getId(), LBAS_READER_STATUS2_ERR);
				skipStatusValue.put(action.getId(), STATUS_PARADL_NOREADER);
			} else {
				throw new IllegalArgumentException("Unsupported Command");
			}
			
			// Reader addresses from all actions are merged into a sorted set, so duplicates count
			// once.
			for (Reader r : action.getReaders().getReader()) {
				readersSet.add(r.getAddress());
			}
		}
		
		// The last listed action's id is what `isActionsDone` requires the final status to carry.
		lastActionId = actionList.get(actionList.size()-1).getId();
	}
	
	
	
	public void getInfoFromPackHandler(MyLBasPackStatusHandler dlStatusHandler) {
		lastActionStatus = dlStatusHandler.getLastStatus();
		lastInfoMap = dlStatusHandler.getLastInfo();
	}


	/**
	 * Readers are visited in ascending address order. A reader is left out if it has no info, its
	 * action id is not in the pack, or its status is skipped.
	 */
	public LbasErrorMap getErrorMap() {
		LbasErrorMap map = new LbasErrorMap();
		for (Integer rx : this.readersSet) {
			Action action = getFinishedActionReader(rx);
			if (action == null) {
				continue;
			}
			String status = getFinishedStatus(rx,action);
			if (status != null) {
				String leser = readerStr(rx);
				map.add(leser, status, action);
			}
		}
		return map;
	}


	/**
	 * Reader 0 has its own label; any other reader gets the generic label and its number, for
	 * example "… 3".
	 */
	public static String readerStr(Integer rx) {
		if (rx == 0) {
			return TextManager.get("lbas_setup.tclreader0");
		}
		return TextManager.get("lbas_setup.tclreader") + " " + rx;
	}


	private String getFinishedStatus(Integer rx, Action action) {
		LastInfo lastSt = lastInfoMap.get(rx);
		if (lastSt == null) {
			return null;
		}

		int iStatus = lastSt.getStatus();

		// The map lookup is unboxed to int, which works because every configured action id has a
		// skip value.
		boolean skip = skipNotConfigured
				&& iStatus == skipStatusValue.get(action.getId());

		if (skip) {
			return null;
		}

		// A negative status is an error, and 100 to 10000 inclusive is done and successful. Values
		// from 0 to 99 or above 10000 are returned as bare translated text with no prefix.
		boolean err = isErr(iStatus);
		boolean succ = isDoneAndSucessfull(iStatus);

		String msg = getTranslatedStatus(iStatus,action.getId());

		if (err) {
			return TextManager.get("lbas.reader.status_err") + ": " + msg;
		} else if (succ) {
			return TextManager.get("lbas.reader.status_succ") + ": " + msg;
		}

		return msg;
	}


	private boolean isErr(int iStatus) {
		return iStatus < 0;
	}


	private boolean isDoneAndSucessfull(int iStatus) {
		return iStatus >= 100 && iStatus <= 10000;
	}
	
	/**
	 * The key is the action's prefix plus the absolute status. For `rfwdlexecute` with status -4
	 * this gives "lbas.reader.status2_err4". A key without a translation falls back to the generic
	 * text plus " (-4)".
	 */
	public String getTranslatedStatus(int iStatus, int actionId) {
		String key;
		if (iStatus < 0) {
			key = keyPrefixErr.get(actionId) + (-iStatus);
		} else {
			key = keyPrefixSucc.get(actionId) + iStatus;

		}

		boolean hasTranslation = TextManager.getInstance().containsKey(key);
		if (hasTranslation) {
			return TextManager.get(key);
		}
		return TextManager.get("lbas.reader.status_value") + " (" + iStatus + ")";
	}


	private Action getFinishedActionReader(Integer rx) {
		LastInfo lastSt = lastInfoMap.get(rx);
		if (lastSt == null) {
			return null;
		}
		return findMyAction(lastSt.getAction());
	}


	/**
	 * Maps a status-report action to the configured action with the same id, or null if there is
	 * none.
	 */
	private Action findMyAction(
			de.solmevex.remoteconf.beans.lbas.Action action) {
		if (action == null) {
			return null;
		}
		for(Action a : this.actionList) {
			if (a.getId() == action.getId()) {
				return a;
			}
		}
		return null;
	}

	public Integer getFinishedReturnValue() {
		if (lastActionStatus == null) {
			return null;
		}
		return lastActionStatus.getAction().getRc();
	}


	/**
	 * The number of readers reporting must equal the number expected, and every non-skipped report
	 * must be in the success range. With readers {1, 2} and info only for 1, the result is false.
	 */
	public boolean allSuccessfull() {
		if (lastInfoMap == null) {
			return false;
		}

		if (lastInfoMap.values().size() != readersSet.size()) {
			return false;
		}

			for (LastInfo r : lastInfoMap.values()) {
				int iStatus = r.getStatus();
				boolean skip = isSkipped(r);
				if (!skip && !isDoneAndSucessfull(iStatus)) {
					return false;
				}
			}

		return true;
	}


	/**
	 * True as soon as any non-skipped reader is in the success range; needs no complete set of
	 * reports.
	 */
	public boolean someSuccessfull() {
		if (lastInfoMap == null) {
			return false;
		}

			for (LastInfo r : lastInfoMap.values()) {
				int iStatus = r.getStatus();
				boolean skip = isSkipped(r);
				if (!skip && isDoneAndSucessfull(iStatus)) {
					return true;
				}
			}

		return false;
	}
	

	/**
	 * Done means the final status names the last configured action, its finished flag is exactly
	 * "true", and its rc is not negative.
	 */
	public boolean isActionsDone() {
		if (lastActionStatus == null) {
			return false;
		}

		de.solmevex.remoteconf.beans.lbas.Action action = lastActionStatus.getAction();

		return action.getId() == lastActionId
				&& action.getFinished().equals("true")
				&& action.getRc() >= 0;
	}


	public Action getFinishedAction() {
		if (lastActionStatus == null) {
			return null;
		}
		return findMyAction(lastActionStatus.getAction());
	}


	/**
	 * Compares with `Integer.equals`, so an action id missing from the skip map just gives false
	 * instead of failing on unboxing.
	 */
	public boolean isSkipped(LastInfo lastInfo) {
		return skipNotConfigured && (Integer.valueOf(lastInfo.getStatus())
				.equals(skipStatusValue.get(lastInfo.getAction().getId())));
	}


	public boolean isSucessFull(LastInfo lastInfo) {
		return isDoneAndSucessfull(lastInfo.getStatus());
	}


	public boolean isActionMulti() {
		return this.actionList.size() > 1;
	}
	
	public String getActionDesc(de.solmevex.remoteconf.beans.lbas.Action action) {
		Action myAction = findMyAction(action);
		if(myAction == null) {
			return "";
		}
		return isActionMulti() ? myAction.getDescriptionX() : myAction.getDescription(); 
	}

}
