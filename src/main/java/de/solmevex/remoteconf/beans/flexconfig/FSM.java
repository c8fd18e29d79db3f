/*
 * JAXB mapping for one fsm element of the flexconfig XML. serial is an attribute, while
 * fw_version, radio_type, base_address and knobs are child elements written in that order per
 * propOrder. Flex also uses this type for its own fsm child.
 */
package de.solmevex.remoteconf.beans.flexconfig;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

//flexconfig.fsmlist[0].fsm[0].fw_version
//flexconfig.fsmlist[0].fsm[0].serial
//flexconfig.fsmlist[0].fsm[0].radio_type
//flexconfig.fsmlist[0].fsm[0].base_address
//flexconfig.fsmlist[0].fsm[0].knobs[0].max_knobs
//flexconfig.fsmlist[0].fsm[0].knobs[0].knob[0].address
//flexconfig.fsmlist[0].fsm[0].knobs[0].knob[0].serial
//flexconfig.fsmlist[0].fsm[0].knobs[0].knob[1].address
//flexconfig.fsmlist[0].fsm[0].knobs[0].knob[1].serial

@XmlType(propOrder = { "fw_version", "radio_type", "base_address", "knobs" })
public class FSM {
	private String fw_version;
	private String serial;
	private String radio_type;
	// Integer rather than int, so a missing base_address element stays null instead of becoming 0.
	private Integer base_address;
	private KnobList knobs;

	// serial is absent from propOrder because it maps to an attribute; propOrder orders only
	// element properties.
	@XmlAttribute
	public String getSerial() {
		return serial;
	}

	@XmlElement(name = "fw_version")
	public String getFw_version() {
		return fw_version;
	}

	@XmlElement(name = "radio_type")
	public String getRadio_type() {
		return radio_type;
	}

	@XmlElement(name = "base_address")
	public Integer getBase_address() {
		return base_address;
	}

	// knobs is a KnobList wrapper holding max_knobs and the knob entries, not a list itself.
	@XmlElement(name = "knobs")
	public KnobList getKnobs() {
		return knobs;
	}

	public void setFw_version(String fw_version) {
		this.fw_version = fw_version;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setRadio_type(String radio_type) {
		this.radio_type = radio_type;
	}

	public void setBase_address(Integer base_address) {
		this.base_address = base_address;
	}

	public void setKnobs(KnobList knobs) {
		this.knobs = knobs;
	}

}
