/*
 * Pairs a boolean JDOM XPath expression, exposed as the read-only condition, with a reason key
 * string; both are fixed at construction.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

import org.jdom2.xpath.XPathExpression;

public final class ReadOnlyRule {
	private final XPathExpression<Boolean> expression;
	private final String reasonKey;

	ReadOnlyRule(XPathExpression<Boolean> expression, String reasonKey) {
		this.expression = expression;
		this.reasonKey = reasonKey;
	}

	public XPathExpression<Boolean> getReadOnlyCondition() {
		return expression;
	}

	public String getReasonKey() {
		return reasonKey;
	}

}
