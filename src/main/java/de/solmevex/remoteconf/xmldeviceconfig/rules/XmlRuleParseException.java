/*
 * Checked exception for rule parsing whose message ends with the absolute XPath of the offending
 * JDOM node or attribute, or carries plain text when no node is given.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

import org.jdom2.Attribute;
import org.jdom2.Content;
import org.jdom2.xpath.XPathHelper;

/**	Ausnahmesituationen beim Parsen.
 */
public final class XmlRuleParseException extends Exception {
	XmlRuleParseException(String error, Content content, Throwable cause) {
		// A null error text becomes "Error", so the message always names at least the location.
		super(((error != null) ? error : "Error") + " " + XPathHelper.getAbsolutePath(content), cause);
	}

	XmlRuleParseException(String error, Content content) {
		super(((error != null) ? error : "Error") + " " + XPathHelper.getAbsolutePath(content));
	}

	XmlRuleParseException(String error, Attribute attribute) {
		super(((error != null) ? error : "Error") + " " + XPathHelper.getAbsolutePath(attribute));
	}

	/**
	 * Package-private constructors, so only classes in this package can create it.
	 */
	XmlRuleParseException(String message) {
		super(message);
	}

	XmlRuleParseException(String message, Throwable cause) {
		super(message, cause);
	}
}
