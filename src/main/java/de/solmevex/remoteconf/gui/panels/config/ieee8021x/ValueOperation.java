/*
 * Three actions on a stored value, each displayed as text that is looked up by its key on every
 * toString call.
 */
package de.solmevex.remoteconf.gui.panels.config.ieee8021x;

import de.solmevex.remoteconf.tools.TextManager;

enum ValueOperation {
	KEEP("common.keep"), DELETE("common.delete"), CHANGE("common.change");

	private final String key;

	ValueOperation(final String key) {
		this.key = key;
	}

	@Override
	public String toString() {
		return TextManager.get(key);
	}
}
