/*
 * JAXB mapping for one knob inside an FSM's knobs element: address is an attribute and serial a
 * child element, the only one in propOrder.
 */
package de.solmevex.remoteconf.beans.flexconfig;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

//flexconfig.fsmlist[0].fsm[0].knobs[0].max_knobs
//flexconfig.fsmlist[0].fsm[0].knobs[0].knob[0].address
//flexconfig.fsmlist[0].fsm[0].knobs[0].knob[0].serial
//flexconfig.fsmlist[0].fsm[0].knobs[0].knob[1].address
//flexconfig.fsmlist[0].fsm[0].knobs[0].knob[1].serial

@XmlType(propOrder = "serial")
public class Knob {
	/**
	 * Primitive int, so a knob without an address attribute reads as 0.
	 */
	private int address;
	private String serial;

	@XmlAttribute(name = "address")
	public int getAddress() {
		return address;
	}

	@XmlElement(name = "serial")
	public String getSerial() {
		return serial;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

}
