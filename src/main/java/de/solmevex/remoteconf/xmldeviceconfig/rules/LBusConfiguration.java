/*
 * Holds a numeric id, a boolean JDOM XPath expression and a list of LBus entries; the constructor
 * is package-private, so only classes in this package can create one.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

import java.util.List;

import org.jdom2.xpath.XPathExpression;

public final class LBusConfiguration {
	private final int id;
	private final XPathExpression<Boolean> validityCondition;
	private final List<LBus> lbusses;

	LBusConfiguration(int id, XPathExpression<Boolean> validityCondition, List<LBus> lbusses) {
		this.id = id;
		this.validityCondition = validityCondition;
		this.lbusses = lbusses;
	}


	public int getId() {
		return id;
	}

	public XPathExpression<Boolean> getValidityCondition() {
		return validityCondition;
	}

	/**
	 * Returns the same list reference given to the constructor, so changes made through it show up
	 * in this object.
	 */
	public List<LBus> getLBusses() {
		return lbusses;
	}

}
