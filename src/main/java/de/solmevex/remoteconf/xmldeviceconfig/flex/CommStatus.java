/*
 * Wraps an integer communication status code and turns it into a localized message by mapping each
 * known code to a key suffix under "flex.commstatus." and looking the full key up through
 * TextManager.
 */
package de.solmevex.remoteconf.xmldeviceconfig.flex;

import de.solmevex.remoteconf.tools.TextManager;

public class CommStatus
{
	public final static int OK = 0;
	public final static int OFFLINE = 1;
	public final static int INIT = 2;
	public final static int LBUS_ACTION = 3;
	public final static int ENCRYPT_ERROR = 4;
	public final static int CRS_ERROR = 5;	
	public final static int KO = 6;	
	public final static int UNKNOWN = 7;	
	
	
	
	
	/**
	 * The raw code is stored as given and not range-checked.
	 */
	private int comm;

	public CommStatus(int comm ) 
	{
		this.comm  = comm ;
	}

	public String getCommStatusMsg()
	{
		String keyprefix = "flex.commstatus.";
		String key;
		switch (comm){
		case CommStatus.OK: key = "ok";break;  
		case CommStatus.OFFLINE: key = "offline";break;
		case CommStatus.INIT: key = "init";break;  
		case CommStatus.LBUS_ACTION: key = "lbus_action";break;
		case CommStatus.ENCRYPT_ERROR: key = "encrypt_error";break;
		case CommStatus.CRS_ERROR: key = "crs_error";break;	
		case CommStatus.KO: key="ko";break;
		// Any code not listed falls back to the "unknown" suffix, including UNKNOWN (7) itself and
		// values such as 9 or -1, which all yield flex.commstatus.unknown.
		default: key = "unknown";
		} 
		return TextManager.get(keyprefix+key);

	}
	
	
	
}
