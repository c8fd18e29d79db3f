package de.solmevex.remoteconf.xmldeviceconfig.binding;

import de.solmevex.remoteconf.xmldeviceconfig.rules.EnumerationElement;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlRuleApplicationException;

import java.util.HashMap;

import org.jdom2.xpath.XPathHelper;

/**
 * Dieses Objekt entspricht einem {@link XmlTreeLeafNode} und repräsentiert einen XML-Knoten, der auf ein
 * Aufzählungselement verweist.
 */
public final class XmlTreeEnumerationNode extends XmlTreeAbstractEnumerationNode<EnumerationElement> {
	
	private final HashMap<EnumerationElement, XmlEnumElementModel> enumElementModels = new HashMap<>();
	
	public XmlTreeEnumerationNode(final XmlTreeNode parent, final XmlInfo xmlInfo, final String xPath) {
		super(parent, xmlInfo, xPath, EnumerationElement.class);
		if (enumeration != null) {
			for (EnumerationElement element : enumeration.getElements()) {
				// Each model wraps this node, not its element, so its value is the node's selected
				// element.
				enumElementModels.put(element, new XmlEnumElementModel(this));
			}
		}
		// text2Value already ran in the superclass constructor while the enumeration was still
		// null, so it yielded null. The text is parsed again here.
		setValue(text2Value(getText()));
	}
	
	/**
	 * Legt die Gültigkeit und Bearbeitbarkeit (enabled) der einzelnen Elemente fest. Ist der aktuelle Wert ungültig,
	 * wird ein gültiges Element ausgewählt.
	 */
	@Override
	protected void checkValid() {
		if (enumeration != null) {
			EnumerationElement[] elements = enumeration.getElements();
			for (int elementIndex = 0; elementIndex < elements.length; elementIndex++) {
				final EnumerationElement e = elements[elementIndex];
				final boolean valid = e.getValidityCondition().evaluateFirst(element);
				validity.put(e, valid);
				if (enumElementModels != null) {
					// An element model is enabled only if its element is valid and the node itself
					// is enabled.
					enumElementModels.get(e).setEnabled(valid && isEnabled());
				}
			}
			// The loop stops as soon as the current value is valid. A valid value is therefore
			// kept; otherwise the first valid element in enumeration order is chosen. A null value
			// counts as invalid and is replaced.
			for (int elementIndex = 0; elementIndex < elements.length && !isValid(getValue()); elementIndex++) {
				EnumerationElement e = elements[elementIndex];
				if (isValid(e)) {
					setValue(e);
				}
			}
			// This is reached only when no element is valid.
			if (!isValid(getValue())) {
				throw new IllegalStateException("No valid enumeration value found for " + XPathHelper.getAbsolutePath(element));
			}
		}
	}
	
	/**
	 * Interpretiert den (physischen) Text des XML-Knotens und wählt Modell-Wert-Element aus.
	 * @see XmlTreeLeafNode#text2Value(String)
	 */
	@Override
	protected EnumerationElement text2Value(final String text) {
		try {
			// Every exception from valueOf, including one for unknown text, is wrapped together
			// with the node's xpath.
			return enumeration != null ? enumeration.valueOf(text) : null;
		}
		catch (Exception e) {
			throw new XmlRuleApplicationException("Illegal node value \"" + text + "\" found at " + xpath, e);
		}
	}
	
	/**
	 * Gibt den physischen Textwert eines Modell-Wert-Objekts zurück.
	 * @see XmlTreeLeafNode#value2Text(Object)
	 */
	@Override
	protected String value2Text(final EnumerationElement value) {
		return value != null ? value.getXmlValue() : null;
	}
	
	XmlEnumElementModel getElementModel(final EnumerationElement element) {
		return enumElementModels.get(element);
	}
	
}
