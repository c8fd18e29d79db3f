/*
 * Wrapper for lbuslist, whose lbus property maps to repeated lbus child elements.
 */
package de.solmevex.remoteconf.beans.flexconfig;

import java.util.List;

public class LBusList {
	private List<LBus> lbus;

	public List<LBus> getLbus() {
		return lbus;
	}

	public void setLbus(List<LBus> lbus) {
		this.lbus = lbus;
	}

}
