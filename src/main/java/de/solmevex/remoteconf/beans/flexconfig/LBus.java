/*
 * JAXB mapping for one lbus entry: line is an attribute, and wiring and easyaddress are child
 * elements in that order.
 */
package de.solmevex.remoteconf.beans.flexconfig;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

@XmlType(propOrder = { "wiring", "easyaddress" })
public class LBus {

	// Primitive int, so a missing line attribute reads as 0; as an attribute, it stays out of
	// propOrder.
	private int line;
	private String wiring;
	// Primitive boolean, so a missing easyaddress element reads as false.
	private boolean easyaddress;

	@XmlAttribute(name = "line")
	public int getLine() {
		return line;
	}

	@XmlElement(name = "wiring")
	public String getWiring() {
		return wiring;
	}

	@XmlElement(name = "easyaddress")
	public boolean isEasyaddress() {
		return easyaddress;
	}

	public void setLine(int line) {
		this.line = line;
	}

	public void setWiring(String wiring) {
		this.wiring = wiring;
	}

	public void setEasyaddress(boolean easyaddress) {
		this.easyaddress = easyaddress;
	}

}
