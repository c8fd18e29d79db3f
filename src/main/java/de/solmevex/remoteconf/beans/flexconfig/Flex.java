/*
 * JAXB mapping for one flex entry of flexlist. address comes from an attribute, and every other
 * property comes from a child element, including a nested fsm of type FSM. Primitive int and
 * boolean properties cannot tell a missing element from 0 or false, while the Integer port and the
 * String and object properties stay null when absent.
 */
package de.solmevex.remoteconf.beans.flexconfig;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

//flexconfig.flexlist[0].flex[0].address
//flexconfig.flexlist[0].flex[0].port
//flexconfig.flexlist[0].flex[0].isonline
//flexconfig.flexlist[0].flex[0].encryption
//flexconfig.flexlist[0].flex[0].commstatus
//flexconfig.flexlist[0].flex[0].isflex
//flexconfig.flexlist[0].flex[0].isknob
//flexconfig.flexlist[0].flex[0].serial
//flexconfig.flexlist[0].flex[0].fsm[0]
//flexconfig.flexlist[0].flex[0].fw_version
//flexconfig.flexlist[0].flex[0].model

public class Flex {
	/**
	 * Primitive, so a flex without an address attribute reads as 0, the same as an explicit
	 * address 0.
	 */
	private int address;
	/**
	 * Integer, so a missing port element stays null, unlike commstatus, which falls back to 0.
	 */
	private Integer port;
	/**
	 * isonline, isflex and isknob are primitives and read as false when their elements are
	 * missing.
	 */
	private boolean isonline;
	private String encryption;
	private int commstatus;
	private boolean isflex;
	private boolean isknob;
	private String serial;

	private String fw_version;
	private String model;

	/**
	 * A single fsm element, even though the path list above writes it as fsm[0]. Same type as
	 * fsmlist/fsm; only its serial attribute is read here.
	 */
	private FSM fsm;

	@XmlAttribute(name = "address")
	public int getAddress() {
		return address;
	}

	@XmlElement(name = "port")
	public Integer getPort() {
		return port;
	}

	/**
	 * The is-prefix on a boolean getter yields the property name isonline, and the explicit name
	 * fixes the XML element to the same word.
	 */
	@XmlElement(name = "isonline")
	public boolean isIsonline() {
		return isonline;
	}

	@XmlElement(name = "encryption")
	public String getEncryption() {
		return encryption;
	}

	@XmlElement(name = "commstatus")
	public int getCommstatus() {
		return commstatus;
	}

	@XmlElement(name = "isflex")
	public boolean isIsflex() {
		return isflex;
	}

	@XmlElement(name = "isknob")
	public boolean isIsknob() {
		return isknob;
	}

	@XmlElement(name = "serial")
	public String getSerial() {
		return serial;
	}

	@XmlElement(name = "fsm")
	public FSM getFsm() {
		return fsm;
	}

	@XmlElement(name = "fw_version")
	public String getFw_version() {
		return fw_version;
	}

	@XmlElement(name = "model")
	public String getModel() {
		return model;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public void setIsonline(boolean isonline) {
		this.isonline = isonline;
	}

	public void setEncryption(String encryption) {
		this.encryption = encryption;
	}

	public void setCommstatus(int commstatus) {
		this.commstatus = commstatus;
	}

	public void setIsflex(boolean isflex) {
		this.isflex = isflex;
	}

	public void setIsknob(boolean isknob) {
		this.isknob = isknob;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setFsm(FSM fsm) {
		this.fsm = fsm;
	}

	public void setFw_version(String fw_version) {
		this.fw_version = fw_version;
	}

	public void setModel(String model) {
		this.model = model;
	}

}
