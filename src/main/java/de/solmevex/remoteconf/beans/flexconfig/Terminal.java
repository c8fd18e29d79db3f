package de.solmevex.remoteconf.beans.flexconfig;

import javax.xml.bind.annotation.XmlElement;

//flexconfig.terminal[0].model

public class Terminal {

	/**
	 * The terminal model as a child element; null when the element is absent.
	 */
	private String model;

	@XmlElement(name = "model")
	public String getModel() {
		return model;
	}

	public void setModel(String model) {
		this.model = model;
	}

}
