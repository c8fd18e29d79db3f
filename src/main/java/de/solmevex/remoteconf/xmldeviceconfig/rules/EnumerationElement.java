/*
 * Immutable enumeration value. It holds the string stored in XML, an optional caption and tooltip,
 * and an XPath condition that decides when the value is valid; NOTAVAILABLE has all four set to
 * null.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

import de.solmevex.remoteconf.tools.TextManager;

import org.jdom2.xpath.XPathExpression;

public final class EnumerationElement {
	public static final EnumerationElement NOTAVAILABLE = new EnumerationElement(null, null, null, null);

	private final String xmlValue;
	private final String caption;
	private final String tooltip;
	private final XPathExpression<Boolean> validityCondition;

	EnumerationElement(String xmlValue, String caption, String tooltip, XPathExpression<Boolean> validityCondition) {
		this.xmlValue = xmlValue;
		this.caption = caption;
		this.tooltip = tooltip;
		this.validityCondition = validityCondition;
	}

	public String getXmlValue() {
		return this.xmlValue;
	}

	public String getCaption() {
		// A null caption falls back to the text TextManager returns for common.notavailable, and
		// toString shows the same result.
		if (this.caption == null)
			return TextManager.get("common.notavailable");
		return this.caption;
	}

	public String getTooltip() {
		return this.tooltip;
	}

	public XPathExpression<Boolean> getValidityCondition() {
		return this.validityCondition;
	}

	public String toString() {
		return getCaption();
	}
}
