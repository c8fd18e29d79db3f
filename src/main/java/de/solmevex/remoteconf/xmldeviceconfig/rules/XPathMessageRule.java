/*
 * Message rule whose condition is a boolean JDOM XPath expression; the id, message key, severity
 * and both ignore flags go unchanged to AbstractMessageRule, and only the expression is stored
 * here.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

import org.jdom2.xpath.XPathExpression;

public final class XPathMessageRule extends AbstractMessageRule {

	private final XPathExpression<Boolean> expression;

	XPathMessageRule(int id, XPathExpression<Boolean> expression, String messageKey,
			Severity severity, boolean ignoreIfElementIsReadOnly, boolean ignoreIfElementIsNotEditing) {
		super(id, messageKey, severity, ignoreIfElementIsReadOnly, ignoreIfElementIsNotEditing);
		this.expression = expression;
	}

	public XPathExpression<Boolean> getExpression() {
		return expression;
	}

}
