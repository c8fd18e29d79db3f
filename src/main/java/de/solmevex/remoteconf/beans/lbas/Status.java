package de.solmevex.remoteconf.beans.lbas;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Current step of a reader with its progress, counted in the given unit: "b" for bytes, "k" for
 * parameters.
 */
public class Status {

	private String step;
	private long current;
	private long total;
	// "" when the attribute is absent, so callers may compare the unit without a null check.
	private String unit = "";

	@XmlAttribute
	public String getStep() {
		return step;
	}

	public void setStep(String step) {
		this.step = step;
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

	@XmlAttribute
	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}
}
