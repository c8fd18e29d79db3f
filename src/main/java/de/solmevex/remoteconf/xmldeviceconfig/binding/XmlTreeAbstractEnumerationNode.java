package de.solmevex.remoteconf.xmldeviceconfig.binding;

import de.solmevex.remoteconf.xmldeviceconfig.rules.Enumeration;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.util.HashMap;

import org.apache.commons.lang3.BooleanUtils;
import org.apache.commons.lang3.StringUtils;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Dieses Objekt entspricht einem {@link XmlTreeLeafNode} und repräsentiert einen XML-Knoten, der auf ein
 * Aufzählungselement verweist.
 */
abstract class XmlTreeAbstractEnumerationNode<T> extends XmlTreeLeafNode<T> {
	
	/** {@link XPathExpression} zum Auslesen der Aufzählungs-ID aus einem Element */
	private final static XPathExpression<String> EXPRESSION_ENUMERATION =
			XPathFactory.instance().compile("string(@enumeration)", Filters.fstring());
	
	/** Aufzählung, die diesem Element zugeordnet ist. */
	protected final Enumeration enumeration;
	
	/** Enthält die Gültigkeit der einzelnen Werte */
	protected final HashMap<T, Boolean> validity = new HashMap<>();
	
	/**
	 * The enumeration stays null when the element does not exist or has no enumeration attribute.
	 * The one exception is the "lbus" port case below.
	 */
	public XmlTreeAbstractEnumerationNode(final XmlTreeNode parent, final XmlInfo xmlInfo, final String xPath, final Class<T> clazz) {
		super(parent, xmlInfo, xPath, clazz);
		if (elementExists) {
			// A missing attribute gives an empty string, which isNotEmpty rejects. A non-numeric
			// id makes parseInt throw NumberFormatException.
			String enumerationIdString = EXPRESSION_ENUMERATION.evaluateFirst(element);
			if (StringUtils.isNotEmpty(enumerationIdString)) {
				Integer enumerationId = Integer.parseInt(enumerationIdString);
				enumeration = xmlInfo.getEnumeration(enumerationId);
			}
			else if (parent.xpath != null && parent.xpath.contains("lbus") && xPath.equals("port")) {
				enumeration = Enumeration.lbusPortEnum();
			}
			else {
				enumeration = null;
			}
		}
		else {
			enumeration = null;
		}
	}
	
	public Enumeration getEnumeration() {
		return enumeration;
	}
	
	public boolean isValid(final T element) {
		// Values that were never checked, and null, have no entry in the map. isTrue maps the
		// missing entry to false, so they count as invalid.
		return BooleanUtils.isTrue(validity.get(element));
	}
	
	/**
	 * Ohne zugeordnete Aufzählung ist der Knoten immer schreibgeschützt. Anschließend wird die Gültigkeit der Werte geprüft.
	 */
	@Override
	protected void passReadOnlyTopDown(final boolean readOnly) {
		// Without an enumeration the node is always read-only. Validity is recomputed on every
		// pass, after the read-only state has been passed down.
		super.passReadOnlyTopDown(readOnly || enumeration == null);
		checkValid();
	}
	
	/**
	 * Bestimmt die Gültigkeit der Aufzählungswerte und wählt ggf. einen gültigen Wert aus.
	 */
	protected abstract void checkValid();
	
}
