/*
 * Unchecked exception for failures while applying XML rules; each constructor only passes the
 * message, cause and stack-trace settings on to RuntimeException.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

public class XmlRuleApplicationException extends RuntimeException {

	public XmlRuleApplicationException() {
	}

	public XmlRuleApplicationException(final String message, final Throwable cause, final boolean enableSuppression, final boolean writableStackTrace) {
		super(message, cause, enableSuppression, writableStackTrace);
	}

	public XmlRuleApplicationException(final String message, final Throwable cause) {
		super(message, cause);
	}

	public XmlRuleApplicationException(final String message) {
		super(message);
	}

	public XmlRuleApplicationException(final Throwable cause) {
		super(cause);
	}

}
