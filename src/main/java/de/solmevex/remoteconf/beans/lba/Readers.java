package de.solmevex.remoteconf.beans.lba;

import java.util.ArrayList;
import java.util.List;

/**
 * The readers element of an action: the target readers as repeated reader elements.
 */
public class Readers {

	// Starts empty, so callers may add readers to getReader() right away.
	private List<Reader> reader = new ArrayList<>();

	public Readers() {
	}

	/**
	 * Returns the live list; changes made by callers change this bean.
	 */
	public List<Reader> getReader() {
		return reader;
	}

	public void setReader(List<Reader> reader) {
		this.reader = reader;
	}
}
