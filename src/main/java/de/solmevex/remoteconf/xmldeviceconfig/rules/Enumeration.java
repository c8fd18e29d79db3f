/*
 * Holds an unmodifiable, ordered list of enumeration elements with an optional default, plus a map
 * from XML value to element that serves valueOf lookups. lbusPortEnum builds the fixed set of LBus
 * port values.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

public final class Enumeration {
	private HashMap<String,EnumerationElement> elementHashMap=new HashMap<String,EnumerationElement>();
	private final List<EnumerationElement> elements;
	private final EnumerationElement defaultElement;

	Enumeration(List<EnumerationElement> elements, EnumerationElement defaultElement) {
		this.elements = Collections.unmodifiableList(elements);
		this.defaultElement = defaultElement;
		// Elements that share an XML value overwrite each other in the map, so valueOf returns the
		// last one while getElements still lists both.
		for(EnumerationElement element :elements){
			elementHashMap.put(element.getXmlValue(), element);
		}

		// A non-null default must be one of the elements; a null default is allowed.
		if (defaultElement != null && !elements.contains(defaultElement))
			throw new IllegalArgumentException("List of enumeration elements must contain default element");
	}

	public EnumerationElement[] getElements() {
		return elements.toArray(new EnumerationElement[elements.size()]);
	}

	public EnumerationElement getDefaultElement() {
		return this.defaultElement;
	}

	/**
	 * Throws NullPointerException for null and IllegalArgumentException for an unknown value, like
	 * Enum.valueOf.
	 */
	public EnumerationElement valueOf(String s) {
		if (s == null)
			throw new NullPointerException();
		EnumerationElement element = elementHashMap.get(s);
		if (element == null)
			throw new IllegalArgumentException();
		return element;
	}

	public static Enumeration lbusPortEnum() {
		List<EnumerationElement> xeleme = new ArrayList<EnumerationElement>();
		// Produces the values "1" through "8". Each has no caption or tooltip and an always-true
		// validity condition, and the enumeration has no default.
		for (int i = 1; i <= 8; i++) {
			String ix = String.format("%d", i);

			XPathExpression<Boolean> xval = XPathFactory.instance().compile(
					"true()", Filters.fboolean());
			xeleme.add(new EnumerationElement(ix, null, null, xval));
		}
		return new Enumeration(xeleme, null);
	}

}
