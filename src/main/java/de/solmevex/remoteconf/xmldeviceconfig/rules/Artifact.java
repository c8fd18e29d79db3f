/*
 * Lists the kinds of rule artifacts. Each kind has its element name, a display name returned by
 * toString, a precompiled XPath that collects every attribute referencing that kind, and whether
 * one element may reference several rules of that kind.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

import org.jdom2.Attribute;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * die Arten von Regelartefakten und ihre Referenzattribute
 * 
 */
enum Artifact {
	MESSAGE_RULE("message-rules", "message rule", "//@message-rules", true), READONLY_RULE(
			"read-only-rules", "read only rule", "//@read-only-rules", true), TOOLTIPS(
			"tooltips", "tooltip", "//@tooltips", true), RANGE("ranges", "range",
			"//@range", false), ENUMERATION("enumerations", "enumeration",
			"//@enumeration", false), LBUS_CONFIGURATION("lbus-configurations", "LBus configuration", null, false);

	private final String elementName;
	private final String name;
	private final XPathExpression<Attribute> xpathToAllReferences;
	private final boolean multipleRulesAllowed;

	Artifact(String elementName, String name, String xpathToAllReferencesString,
			boolean multipleRulesAllowed) {
		this.elementName = elementName;
		this.name = name;
		// Each XPath is compiled once when the constant is created. LBUS_CONFIGURATION passes
		// null, so getXPathToAllReferences returns null for it and callers must handle that.
		this.xpathToAllReferences = xpathToAllReferencesString != null ? XPathFactory
				.instance().compile(xpathToAllReferencesString, Filters.attribute())
				: null;
		this.multipleRulesAllowed = multipleRulesAllowed;
	}

	public String getElementName() {
		return elementName;
	}

	public XPathExpression<Attribute> getXPathToAllReferences() {
		return xpathToAllReferences;
	}

	public boolean allowsMultipleRulesPerElement() {
		return multipleRulesAllowed;
	}

	/**
	 * Returns the readable name, for example "read only rule" for READONLY_RULE, not the
	 * constant's name.
	 */
	public String toString() {
		return name;
	}
}
