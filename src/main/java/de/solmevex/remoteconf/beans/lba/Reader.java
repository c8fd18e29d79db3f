/*
 * Reader target holding an address, serialized as an attribute, and an optional param element
 * whose constants give lock and unlock values.
 */
package de.solmevex.remoteconf.beans.lba;

import javax.xml.bind.annotation.XmlAttribute;

public class Reader {
	public static final String PARAM_LOCK = "lock";
	public static final String PARAM_UNLOCK = "unlock";

	private int address;
	private String param;

	@XmlAttribute
	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	public String getParam() {
		return param;
	}

	public void setParam(String param) {
		this.param = param;
	}

	/**
	 * The param line is skipped when param is null, so the dump only shows the address.
	 */
	public void getString(StringBuilder sb) {
		sb.append("reader\n");
		sb.append(" address: " + address + "\n");
		if (param != null) {
			sb.append(" param: " + param + "\n");
		}
	}
}
