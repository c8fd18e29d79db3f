package de.solmevex.remoteconf.beans.sysinfo;

import java.util.ArrayList;
import java.util.List;

public class SysinfoLbus extends AbstractSysinfo implements Comparable<SysinfoLbus>{
    /**
     * -1 marks an id that has not been set yet.
     */
    private int id = -1;

    /**
     * The list is final and exposed directly, so callers fill it through getPorts.
     */
    private final List<SysinfoPort> ports = new ArrayList<SysinfoPort>();

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public List<SysinfoPort> getPorts() {
        return ports;
    }

	@Override
	public int compareTo(SysinfoLbus o) {
		return Integer.compare(id, o.id);
	}
	
	@Override
	public String toString() {
		// Id 3 gives "LBus 3".
		return "LBus " + id;
	}

}
