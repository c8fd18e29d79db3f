package de.solmevex.remoteconf.xmldeviceconfig.binding;

import de.solmevex.remoteconf.xmldeviceconfig.rules.EnumerationElement;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlRuleApplicationException;

import org.jdom2.xpath.XPathHelper;

/**
 * Spezialisierter XmlTreeNode für Boolean-Typen. Im <code>&lt;enumeration&gt;</code> sind zwei
 * <code>&lt;element&gt;</code>s hinterlegt, die auf das jeweilige Textelement im XML verweisen.
 */
public final class XmlTreeBooleanNode extends XmlTreeAbstractEnumerationNode<Boolean> {
	
	/** {@link EnumerationElement} für "true" */
	private EnumerationElement trueElement = null;
	
	/** {@link EnumerationElement} für "false" */
	private EnumerationElement falseElement = null;
	
	public XmlTreeBooleanNode(final XmlTreeNode parent, final XmlInfo xmlInfo, final String xPath) {
		super(parent, xmlInfo, xPath, Boolean.class);
		if (enumeration != null) {
			// The element order is fixed: index 0 means true and index 1 means false. An
			// enumeration with fewer than two elements throws ArrayIndexOutOfBoundsException.
			trueElement = enumeration.getElements()[0];
			falseElement = enumeration.getElements()[1];
		}
		// text2Value already ran in the superclass constructor while trueElement and falseElement
		// were still null, so it returned null. The text is parsed again now that both are set.
		setValue(text2Value(getText()));
	}
	
	/**
	 * Legt die Gültigkeit beider Werte und die Bearbeitbarkeit (enabled) fest. Ein ungültiger Wert wird umgeschaltet.
	 */
	@Override
	protected void checkValid() {
		if (enumeration != null) {
			boolean anyElementIsValid = false;
			for (final EnumerationElement e : enumeration.getElements()) {
				// The validity condition must yield a Boolean. A null result fails on unboxing.
				boolean valid = e.getValidityCondition().evaluateFirst(element);
				// Any element other than trueElement is stored under false.
				validity.put(e == trueElement ? true : false, valid);
				anyElementIsValid = anyElementIsValid || valid;
			}
			if (!anyElementIsValid) {
				throw new IllegalStateException("No valid enumeration value found for " + XPathHelper.getAbsolutePath(element));
			}
			// With only two values, the negation is the only alternative. The check above
			// guarantees that at least one value is valid.
			if (getValue() != null && !isValid(getValue())) {
				setValue(!getValue());
			}
			// The node stays editable only while both values are valid. Because isEnabled() is
			// ANDed in, this step can disable the node but never enable it.
			setEnabled(isEnabled() && isValid(true) && isValid(false));
		}
	}
	
	/**
	 * Interpretiert den (physischen) Text des XML-Knotens und wählt Modell-Wert-Element aus.
	 * @see XmlTreeLeafNode#text2Value(String)
	 */
	@Override
	protected Boolean text2Value(final String text) {
		Boolean value = null;
		if (trueElement != null && falseElement != null) {
			if (trueElement.getXmlValue().equals(text)) {
				value = true;
			}
			else if (falseElement.getXmlValue().equals(text)) {
				value = false;
			}
			else {
				// Unknown text is rejected. Without both elements, every text, including null,
				// yields null.
				throw new XmlRuleApplicationException("Illegal node value \"" + text + "\" found at " + xpath);
			}
		}
		return value;
	}
	
	/**
	 * Gibt den physischen Textwert eines Modell-Wert-Objekts zurück.
	 * @see XmlTreeLeafNode#value2Text(Object)
	 */
	@Override
	protected String value2Text(final Boolean value) {
		String text = null;
		if (value != null && trueElement != null && falseElement != null) {
			text = value ? trueElement.getXmlValue() : falseElement.getXmlValue();
		}
		return text;
	}
	
}
