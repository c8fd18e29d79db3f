package de.solmevex.remoteconf.beans.lbas;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * State of one reader within a status action. address and status are attributes, progress is an
 * optional child element.
 */
public class Reader {

	private int address;
	// Integer rather than int, so a report without status stays null.
	private Integer status;
	private Progress progress;

	@XmlAttribute
	public int getAddress() {
		return address;
	}

	public void setAddress(int address) {
		this.address = address;
	}

	@XmlAttribute
	public Integer getStatus() {
		return status;
	}

	public void setStatus(Integer status) {
		this.status = status;
	}

	public Progress getProgress() {
		return progress;
	}

	public void setProgress(Progress progress) {
		this.progress = progress;
	}

	/**
	 * Appends a text dump to sb; the progress lines are skipped when progress is null.
	 */
	public void getString(StringBuilder sb) {
		sb.append("reader\n");
		sb.append(" address: " + address + "\n");
		sb.append(" status: " + status + "\n");
		if (progress != null) {
			progress.getString(sb);
		}
	}
}
