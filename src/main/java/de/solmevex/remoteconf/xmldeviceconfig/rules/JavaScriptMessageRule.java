/*
 * Message rule that carries the name of a JavaScript function and the XPath expressions whose
 * results become its parameters; id, key, severity and ignore flags go to the base class.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

import java.util.List;

import org.jdom2.xpath.XPathExpression;

public final class JavaScriptMessageRule extends AbstractMessageRule {
	private final String function;
	private final List<XPathExpression<Object>> parameters;

	JavaScriptMessageRule(int id, String messageKey, String function,
			List<XPathExpression<Object>> parameters,
			Severity severity, boolean ignoreIfElementIsReadOnly, boolean ignoreIfElementIsNotEditing) {
		super(id,messageKey, severity, ignoreIfElementIsReadOnly, ignoreIfElementIsNotEditing);
		this.function = function;
		// The parameter list is stored as given, not copied, so getParameters returns the caller's
		// list.
		this.parameters = parameters;
	}

	public String getFunction() {
		return this.function;
	}

	public List<XPathExpression<Object>> getParameters() {
		return parameters;
	}
}
