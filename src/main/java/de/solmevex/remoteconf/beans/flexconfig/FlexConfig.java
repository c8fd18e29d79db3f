/*
 * Root element of the flexconfig XML document, holding the terminal, lbuslist, flexlist and
 * fsmlist sections in that order as fixed by propOrder. Each section is a single wrapper object,
 * and any section whose element is missing stays null.
 */
package de.solmevex.remoteconf.beans.flexconfig;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "flexconfig")
@XmlType(propOrder = { "terminal", "lbuslist", "flexlist", "fsmlist" })
public class FlexConfig {

	private Terminal terminal;
	private LBusList lbuslist;
	private FlexList flexlist;
	private FSMList fsmlist;

	// Has no @XmlElement, so its element name comes from the property name, terminal.
	public Terminal getTerminal() {
		return terminal;
	}

	@XmlElement(name = "lbuslist")
	public LBusList getLbuslist() {
		return lbuslist;
	}

	@XmlElement(name = "flexlist")
	public FlexList getFlexlist() {
		return flexlist;
	}

	@XmlElement(name = "fsmlist")
	public FSMList getFsmlist() {
		return fsmlist;
	}

	public void setTerminal(Terminal terminal) {
		this.terminal = terminal;
	}

	public void setLbuslist(LBusList lbuslist) {
		this.lbuslist = lbuslist;
	}

	public void setFlexlist(FlexList flexlist) {
		this.flexlist = flexlist;
	}

	public void setFsmlist(FSMList fsmlist) {
		this.fsmlist = fsmlist;
	}

}
