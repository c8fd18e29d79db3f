/*
 * Wrapper for an FSM's knobs element: max_knobs is an attribute, and the knob list maps to
 * repeated knob child elements.
 */
package de.solmevex.remoteconf.beans.flexconfig;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

//flexconfig.fsmlist[0].fsm[0].knobs[0].max_knobs
//flexconfig.fsmlist[0].fsm[0].knobs[0].knob[0].address
//flexconfig.fsmlist[0].fsm[0].knobs[0].knob[0].serial
//flexconfig.fsmlist[0].fsm[0].knobs[0].knob[1].address
//flexconfig.fsmlist[0].fsm[0].knobs[0].knob[1].serial

public class KnobList {

	/**
	 * Taken as read from XML; nothing here checks it against the number of knob entries.
	 */
	private int max_knobs;
	private List<Knob> knob;

	@XmlAttribute(name = "max_knobs")
	public int getMax_knobs() {
		return max_knobs;
	}

	public void setMax_knobs(int max_knobs) {
		this.max_knobs = max_knobs;
	}

	public List<Knob> getKnob() {
		return knob;
	}

	public void setKnob(List<Knob> knob) {
		this.knob = knob;
	}

}
