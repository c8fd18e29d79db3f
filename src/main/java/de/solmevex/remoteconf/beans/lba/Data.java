package de.solmevex.remoteconf.beans.lba;

import javax.xml.bind.annotation.XmlType;

/**
 * The data element of an action: the file content (Base64) and, for parameter downloads, the
 * password as lower-case hex. A null value omits its element.
 */
@XmlType(propOrder = { "content", "pass" })
public class Data {

	private String content;
	private String pass;

	public Data() {
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}
}
