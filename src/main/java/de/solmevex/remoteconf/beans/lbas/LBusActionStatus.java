package de.solmevex.remoteconf.beans.lbas;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * Root of one status block sent by the device during an lbus action: the state of one action.
 */
@XmlRootElement(name = "lbusactionstatus")
public class LBusActionStatus {

	private Action action;

	public Action getAction() {
		return action;
	}

	public void setAction(Action action) {
		this.action = action;
	}
}
