package de.solmevex.remoteconf.xmldeviceconfig.rules;

/**
 * A tooltip text referenced by id. The message is the translated text, or the key itself when no
 * translation exists; it is not HTML-escaped.
 */
public final class ToolTipRule {
	private final String message;
	private final int id;

	ToolTipRule(String message, int id) {
		this.message = message;
		this.id = id;
	}

	public String getMessage() {
		return message;
	}

}
