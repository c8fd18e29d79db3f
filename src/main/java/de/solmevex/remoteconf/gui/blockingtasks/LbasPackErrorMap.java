/*
 * Groups LbasErrorMap instances by device name, along with optional per-device error and action
 * message strings. getDevices lists devices in the order add was called, and each getter returns
 * null for a device that has nothing stored.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LbasPackErrorMap
{
	private List<String> devices = new ArrayList<String>();
	private HashMap<String, LbasErrorMap> errorMap = new HashMap<String, LbasErrorMap>();
	private HashMap<String, String> msgMap = new HashMap<String, String>();
	private HashMap<String, String> actionMap = new HashMap<String, String>();
	
	public List<String> getDevices()
	{
		return devices;
	}
	
	public LbasErrorMap getErrorMapForDevice(String device)
	{
		return errorMap.get(device);
	}
	
	public void add(String device, LbasErrorMap hash)
	{
		devices.add(device);
		errorMap.put(device, hash);
	}
	
	/**
	 * addMsg and addAction fill only their own maps, so a device given a message but never passed
	 * to add does not appear in getDevices.
	 */
	public void addMsg(String device, String msg)
	{
		msgMap.put(device, msg);
	}
	
	public void addAction(String device, String msg)
	{
		actionMap.put(device, msg);
	}
	
	public String getErrorMsgForDevice(String device)
	{
		return msgMap.get(device);
	}
	
	public String getActionMsgForDevice(String device)
	{
		return actionMap.get(device);
	}
}
