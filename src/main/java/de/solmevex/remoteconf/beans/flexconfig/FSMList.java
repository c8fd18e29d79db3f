package de.solmevex.remoteconf.beans.flexconfig;

import java.util.List;

//flexconfig.fsmlist[0].fsm[0]
//flexconfig.fsmlist[0].fsm[1]

public class FSMList {

	/**
	 * Each entry is a repeated fsm element with no extra wrapper. The list is null until set.
	 */
	private List<FSM> fsm;

	public List<FSM> getFsm() {
		return fsm;
	}

	public void setFsm(List<FSM> fsm) {
		this.fsm = fsm;
	}

}
