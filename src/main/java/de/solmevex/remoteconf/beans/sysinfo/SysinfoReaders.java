package de.solmevex.remoteconf.beans.sysinfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Callers add entries directly to the final list returned by getLbusses.
 */
public class SysinfoReaders extends AbstractSysinfo {

	private final List<SysinfoLbus> lbusses = new ArrayList<SysinfoLbus>();

	public List<SysinfoLbus> getLbusses() {
		return lbusses;
	}

    
}
