/*
 * Immutable base for message rules. It holds a numeric id, a message key, a severity, and two
 * flags that tell whether the rule is skipped for read-only elements or for elements not being
 * edited.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

public abstract class AbstractMessageRule {
	public enum Severity {
		INFO, WARNING, ERROR
	};

	private final String messageKey;
	private final int id;
	private final Severity severity;
	private final boolean toBeIgnoredIfElementIsReadOnly;
	private final boolean toBeIgnoredIfElementIsNotEditing;

	/**
	 * Arguments come in the order id, messageKey, severity, then the two ignore flags; subclasses
	 * pass them through unchanged.
	 */
	protected AbstractMessageRule(int id, String messageKey, Severity severity,
			boolean ignoreIfElementIsReadOnly, boolean ignoreIfElementIsNotEditing) {
		this.messageKey = messageKey;
		this.id = id;
		this.severity = severity;
		this.toBeIgnoredIfElementIsReadOnly = ignoreIfElementIsReadOnly;
		this.toBeIgnoredIfElementIsNotEditing = ignoreIfElementIsNotEditing;
	}

	public String getMessageKey() {
		return messageKey;
	}

	public int getId() {
		return id;
	}

	public Severity getSeverity() {
		return severity;
	}

	public boolean isToBeIgnoredIfElementIsReadOnly() {
		return toBeIgnoredIfElementIsReadOnly;
	}

	public boolean isToBeIgnoredIfElementIsNotEditing() {
		return toBeIgnoredIfElementIsNotEditing;
	}
}
