/*
 * Identifies an LBus by numeric id together with its ports; toString gives "LBus 2" for id 2.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

import java.util.List;

public class LBus {

	private static final String LBUS = "LBus ";
	private final int id;
	private final List<LBusPort> ports;

	LBus(int id, List<LBusPort> ports) {
		this.id = id;
		this.ports = ports;
	}

	public int getId() {
		return id;
	}

	public List<LBusPort> getPorts() {
		return ports;
	}

	public String toString() {
		return LBUS + this.id;
	}
}
