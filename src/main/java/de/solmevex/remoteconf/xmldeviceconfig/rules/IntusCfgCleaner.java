/*
 * Static cleaner that reads the remove-before-download element and attribute XPaths from the
 * document being cleaned, instead of from a separate rule file. It adds two fixed element paths
 * and removes every match in place. Unlike Cleaner, it does no read-only or marked-for-removal
 * handling. The constructor does nothing; clean is called statically.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

import java.util.List;
import java.util.Vector;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filter;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * cleanup in order to create icfg.xml nearly the old tclconfig.xml
 * 
 */
public final  class IntusCfgCleaner {
	
	
	/**
	 * Entfernt aus dem XML Block des Regelfiles alle Elemente die vor dem Download entfernt werden.
	 */
	private static final String REMOVE_BEFORE_DOWNLOAD_ELEMENT = "remove-before-download/element";
	/**
	 * Entfernt aus dem XML Block des Regelfiles alle Attribute die vor dem Download entfernt werden.
	 */
	private static final String REMOVE_BEFORE_DOWNLOAD_ATTRIBUTE = "remove-before-download/attribute";

	
	public IntusCfgCleaner(XmlInfo xmlInfo) throws XmlRuleParseException {

	}

	
	
	private static <T> List<XPathExpression<T>> collectXPathsOfXToBeRemoved(Document cdoc,
			String xPath, Filter<T> filter) throws XmlRuleParseException {
		XPathExpression<Element> expression = XPathFactory.instance().compile(xPath,
				Filters.element());
		List<XPathExpression<T>> toBeRemoved = new Vector<XPathExpression<T>>();
		// Evaluated relative to the document root, so remove-before-download must be a direct
		// child of the root to be found.
		List<Element> elementsContainingXPaths = expression.evaluate(cdoc.getRootElement());
		for (Element e : elementsContainingXPaths) {
			try {
				XPathExpression<T> expr = XPathFactory.instance().compile(e.getText(),
						filter);
				toBeRemoved.add(expr);
			} catch (IllegalArgumentException exception) {
				// An uncompilable XPath text aborts clean before anything has been removed, since
				// all paths are collected first.
				throw new XmlRuleParseException("Parse error", e, exception);
			}
		}
		return toBeRemoved;
	}


	public static void clean(Document cdoc) throws XmlRuleParseException {
		List<XPathExpression<Element>> xPathsOfElementsToBeRemoved = collectXPathsOfXToBeRemoved(cdoc, REMOVE_BEFORE_DOWNLOAD_ELEMENT, Filters.element());
		// These absolute paths match only when the root is tclconfig; they remove the pin children
		// of tcl and the key children of lbus.
		xPathsOfElementsToBeRemoved.add(XPathFactory.instance().compile(
				"/tclconfig/tcl/pin",Filters.element()));
		xPathsOfElementsToBeRemoved.add(XPathFactory.instance().compile(
				"/tclconfig/lbus/key",Filters.element()));

			
		List<XPathExpression<Attribute>> xPathsOfAttributesToBeRemoved = collectXPathsOfXToBeRemoved(cdoc, REMOVE_BEFORE_DOWNLOAD_ATTRIBUTE, Filters.attribute());
		
		// Elements are removed before attributes, so attribute paths no longer find attributes
		// inside removed elements.
		cleanElements(cdoc, xPathsOfElementsToBeRemoved);
		cleanAttributes(cdoc, xPathsOfAttributesToBeRemoved);
	}
	

	private static void cleanElements(Document cdoc, List<XPathExpression<Element>> xp) {
		List<Element> elements = new Vector<Element>();
		for (XPathExpression<Element> expression : xp) {
			elements.addAll(expression.evaluate(cdoc));
		}
		// Matches are all collected first; the parent check skips an element already removed
		// through an earlier expression.
		for (Element e : elements) {
			if (e.getParent() != null) {
				e.getParent().removeContent(e);
			}
		}
	}

	private static void cleanAttributes(Document cdoc, List<XPathExpression<Attribute>> xp) {
		List<Attribute> attributes = new Vector<Attribute>();
		for (XPathExpression<Attribute> expression : xp) {
			attributes.addAll(expression.evaluate(cdoc));
		}
		for (Attribute a : attributes) {
			if (a.getParent() != null) {
				a.getParent().removeAttribute(a);
			}
		}
	}


}
