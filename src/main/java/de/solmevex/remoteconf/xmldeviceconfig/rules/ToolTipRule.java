package de.solmevex.remoteconf.xmldeviceconfig.rules;

/**
 * A tooltip text referenced by id. The message is the translated text, or the key itself when no
 * translation exists; it is not HTML-escaped.
 */
public final class ToolTipRule {
	private final String message;

	/** The id is the key the rule is held under; the rule itself needs only its message. */
	ToolTipRule(String message, int id) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}

}
