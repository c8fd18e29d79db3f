/*
 * Keeps, for each reader UID, a status message and an Action, while a list records the UIDs in the
 * order add was called so callers can walk them and look up both values.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.beans.lba.Action;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LbasErrorMap
{
	private List<String> readers = new ArrayList<String>();
	private HashMap<String, Action> actionMap = new HashMap<String, Action>();
	private HashMap<String, String> statusMap = new HashMap<String, String>();
	
	public List<String> getReaders()
	{
		return readers;
	}
	
	public Action getAction(String readerUid)
	{
		return actionMap.get(readerUid);
	}
	
	public String getStatus(String readerUid)
	{
		return statusMap.get(readerUid);
	}
	
	/**
	 * A UID added twice appears twice in readers, while both maps keep only the latest status and
	 * action for it.
	 */
	public void add(String readerUid, String statusMsg, Action action)
	{
		readers.add(readerUid);
		statusMap.put(readerUid, statusMsg);
		actionMap.put(readerUid, action);
	}
}
