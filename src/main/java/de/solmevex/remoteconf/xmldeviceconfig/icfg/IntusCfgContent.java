/*
 * Holds three independent flags (tcl, lbus, reader) that choose which parts a configuration export
 * includes; each flag is false until set.
 */
package de.solmevex.remoteconf.xmldeviceconfig.icfg;

public class IntusCfgContent {
	private boolean tcl;
	private boolean lbus;
	private boolean reader;

	public void setTcl(boolean tcl) {
		this.tcl = tcl;
	}

	public void setLbus(boolean lbus) {
		this.lbus = lbus;
	}

	public void setReader(boolean reader) {
		this.reader = reader;
	}

	public boolean isTcl() {
		return this.tcl;
	}

	public boolean isLbus() {
		return this.lbus;
	}

	public boolean isReader() {
		return this.reader;
	}

}
