package de.solmevex.remoteconf.xmldeviceconfig.binding;

import de.solmevex.remoteconf.tools.MathHelper;
import de.solmevex.remoteconf.xmldeviceconfig.rules.Range;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * Spezialisierter XmlTreeNode für Integer-Typen. Hier wird keine Aufzählung hinterlegt, sondern über das Attribut
 * <code>range</code> ein Zahlenbereich (z.B. für Zahlen zwischen 0 und 100 in 1er-Schritten).
 */
public final class XmlTreeIntegerNode extends XmlTreeLeafNode<Integer> {
	
	/** {@link XPathExpression} zum Auslesen der Range-ID aus einem Element */
	public final static XPathExpression<String> EXPRESSION_RANGE =
			XPathFactory.instance().compile("string(@range)", Filters.fstring());
	
	/** Zahlenbereich, in dem gültige Werte liegen müssen. */
	private final Range range;
	
	public XmlTreeIntegerNode(final XmlTreeNode parent, final XmlInfo xmlInfo, final String xPath) {
		super(parent, xmlInfo, xPath, Integer.class);
		// A missing range attribute falls back to Range.DEFAULT. A non-numeric id throws
		// NumberFormatException.
		String rangeIdString = EXPRESSION_RANGE.evaluateFirst(element);
		if (StringUtils.isNotEmpty(rangeIdString)) {
			Integer rangeId = Integer.parseInt(rangeIdString);
			range = xmlInfo.getRange(rangeId);
		}
		else {
			range = Range.DEFAULT;
		}
		// The superclass constructor only parsed the text. setValue additionally runs filterValue,
		// which needs range, and writes the aligned text back into the element.
		setValue(text2Value(getText()));
	}
	
	public Range getRange() {
		return range;
	}
	
	/**
	 * Interpretiert den (physischen) Text des XML-Knotens als Zahl.
	 * @see XmlTreeLeafNode#text2Value(String)
	 */
	@Override
	protected Integer text2Value(final String text) {
		// Empty or null text gives null. Non-numeric text throws NumberFormatException.
		return StringUtils.isNotEmpty(text) ? Integer.valueOf(Integer.parseInt(text)) : null;
	}
	
	/**
	 * Gibt den physischen Textwert eines Modell-Wert-Objekts zurück.
	 * @see XmlTreeLeafNode#value2Text(Object)
	 */
	@Override
	protected String value2Text(final Integer value) {
		return value != null ? value.toString() : null;
	}
	
	/**
	 * Richtet den Integer-Wert auf die passenden Schrittgrenzen aus.
	 * @see de.solmevex.remoteconf.tools.MathHelper#align(int, int, int, int)
	 */
	@Override
	protected Integer filterValue(final Integer newValue) {
		// Null is passed through unaligned. Any other value is aligned to the minimum, maximum and
		// step size of range.
		return newValue != null ? Integer.valueOf(MathHelper.align(newValue.intValue(), range.getMinimum(), range.getMaximum(),
				range.getStepsize())) : null;
	}
	
}
