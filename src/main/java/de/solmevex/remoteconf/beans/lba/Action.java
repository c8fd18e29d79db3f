/*
 * Describes one action as a JAXB bean, written to XML in the namespace set by this package's
 * package-info. The command string, the readers and data children and the optional flex fields
 * become elements. The id becomes an attribute. Description and detail are kept only in memory
 * because their getters are marked transient. The CMD_ constants list the command strings this
 * class defines for the command field.
 */
package de.solmevex.remoteconf.beans.lba;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

/**
 * JAXB requires every mapped element property to appear in propOrder, so any new serialized
 * property must be added here as well.
 */
@XmlType(propOrder = { "command", "readers", "data", "fsmserial", "flexaddress", "flexserial", "flexbaseaddress" })
public class Action {
	public static final String CMD_RFWDLEXECUTE = "rfwdlexecute";
	public static final String CMD_RPARADLEXECUTE = "rparadlexecute";
	public static final String CMD_RCARDCFG = "rcardcfg";
	public static final String CMD_RKEYTRANS = "rkeytrans";
	public static final String CMD_CRSEXECUTE = "crsexecute";
	public static final String CMD_FLEXTEACH = "flexteach";
	public static final String CMD_FLEXDELETE = "flexdelete";
	public static final String CMD_FLEXBASEADDR = "flexbaseaddress";
	public static final String CMD_FLEXGWSERVICEMODE = "flexgwservicemode";

	private int id;
	private String command;
	private Readers readers;
	private Data data;
	/* Flex */
	private String fsmserial;
	// The boxed Integer types let an unset address stay null, and JAXB then leaves the element
	// out.
	private Integer flexaddress;
	private String flexserial;
	private Integer flexbaseaddress;
	/* informal */
	private String description;
	private String detail;

	@XmlAttribute
	public int getId() {
		return id;
	}

	public void setId(int value) {
		id = value;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String str) {
		command = str;
	}

	public Readers getReaders() {
		return readers;
	}

	public void setReaders(Readers object) {
		readers = object;
	}

	public Data getData() {
		return data;
	}

	public void setData(Data data) {
		this.data = data;
	}

	public String getFsmserial() {
		return fsmserial;
	}

	public Integer getFlexaddress() {
		return flexaddress;
	}

	public String getFlexserial() {
		return flexserial;
	}

	public void setFsmserial(String fsmserial) {
		this.fsmserial = fsmserial;
	}

	public void setFlexaddress(Integer flexaddress) {
		this.flexaddress = flexaddress;
	}

	public void setFlexserial(String flexserial) {
		this.flexserial = flexserial;
	}

	public Integer getFlexbaseaddress() {
		return flexbaseaddress;
	}

	public void setFlexbaseaddress(Integer flexbaseaddress) {
		this.flexbaseaddress = flexbaseaddress;
	}

	@XmlTransient
	public String getDescription() {
		return description;
	}

	@XmlTransient
	public String getDescriptionX() {
		// The shown number is one-based, so id 0 with description "Reset" gives "1 - Reset". A
		// null description prints as "null".
		return String.format("%d - %s", id + 1, description);
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@XmlTransient
	public String getDetail() {
		return detail;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}
}
