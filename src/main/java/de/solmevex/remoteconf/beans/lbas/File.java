package de.solmevex.remoteconf.beans.lbas;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * File being transferred to a reader, with the bytes done so far and in total.
 */
public class File {

	private String name;
	private long current;
	private long total;

	@XmlAttribute
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	@XmlAttribute
	public long getCurrent() {
		return current;
	}

	public void setCurrent(long current) {
		this.current = current;
	}

	@XmlAttribute
	public long getTotal() {
		return total;
	}

	public void setTotal(long total) {
		this.total = total;
	}
}
