package de.solmevex.remoteconf.beans.sysinfo;

import java.util.ArrayList;
import java.util.List;

public class SysinfoPort extends AbstractSysinfo implements Comparable<SysinfoPort> {
    /**
     * -1 marks an id not yet set, so such a port sorts before port 0.
     */
    private int id = -1;

    private String name = null;

    private final List<SysinfoDevice> devices = new ArrayList<SysinfoDevice>();

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the live list; callers add devices to it directly.
     */
    public List<SysinfoDevice> getDevices() {
        return devices;
    }

	@Override
	public int compareTo(SysinfoPort o) {
		return Integer.compare(id, o.id);
	}

	@Override
	public String toString() {
		// The tree label is the port name; a port without name attribute shows "Port " and its id.
		return name != null ? name : "Port " + id;
	}

}
