/*
 * Status of one action read from XML. Id, command, rc and finished are attributes. Each entry in
 * the reader list maps to a repeated reader element. getString appends a multi-line text dump and
 * delegates each reader's lines to that reader.
 */
package de.solmevex.remoteconf.beans.lbas;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;

public class Action {

	private int id;
	private String command;
	private int rc;
	private String finished;
	private List<Reader> reader;

	@XmlAttribute
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	@XmlAttribute
	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	@XmlAttribute
	public int getRc() {
		return rc;
	}

	public void setRc(int rc) {
		this.rc = rc;
	}

	@XmlAttribute
	public String getFinished() {
		return finished;
	}

	public void setFinished(String finished) {
		this.finished = finished;
	}

	public List<Reader> getReader() {
		return reader;
	}

	public void setReader(List<Reader> reader) {
		this.reader = reader;
	}

	public void getString(StringBuilder sb) {
		sb.append("action\n");
		sb.append(" id: " + id + "\n");
		sb.append(" command: " + command + "\n");
		sb.append(" rc: " + rc + "\n");
		sb.append(" finished: " + finished + "\n");
		// A null list writes "reader null", while an empty list adds nothing after the finished
		// line.
		if (reader != null) {
			for (Reader r : reader) {
				r.getString(sb);
			}
		} else {
			sb.append(" reader null\n");
		}
	}
}
