/*
 * Strips parts that must not be downloaded from a document, driven by the rule file held in
 * XmlInfo. The constructor compiles, once, the XPaths given as text under
 * remove-before-download/element and remove-before-download/attribute. clean or origClean then
 * compile the XPaths of elements marked for removal, taken from XmlInfo or from a caller's set.
 * doClean applies read-only removal first, then both element lists, then the attribute list,
 * changing the passed document in place.
 */
package de.solmevex.remoteconf.xmldeviceconfig.rules;

import java.util.List;
import java.util.Set;
import java.util.Vector;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filter;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;

/**
 * cleanup for RemoteConf
 * 
 */
final class Cleaner {
	
	/**
	 * Entfernt aus dem XML Block des Regelfiles alle Elemente die vor dem Download entfernt werden.
	 */
	private static final String REMOVE_BEFORE_DOWNLOAD_ELEMENT = "remove-before-download/element";
	/**
	 * Entfernt aus dem XML Block des Regelfiles alle Attribute die vor dem Download entfernt werden.
	 */
	private static final String REMOVE_BEFORE_DOWNLOAD_ATTRIBUTE = "remove-before-download/attribute";

	private final XmlInfo xmlInfo;

	private final List<XPathExpression<Element>> xPathsOfElementsToBeRemoved;
	private final List<XPathExpression<Attribute>> xPathsOfAttributesToBeRemoved;

	public Cleaner(XmlInfo xmlInfo) throws XmlRuleParseException {
		this.xmlInfo = xmlInfo;
		// XPath text that fails to compile aborts construction with an XmlRuleParseException that
		// carries the offending rule-file element.
		xPathsOfElementsToBeRemoved = collectXPathsOfXToBeRemoved(xmlInfo,
				REMOVE_BEFORE_DOWNLOAD_ELEMENT, Filters.element());
		xPathsOfAttributesToBeRemoved = collectXPathsOfXToBeRemoved(xmlInfo,
				REMOVE_BEFORE_DOWNLOAD_ATTRIBUTE, Filters.attribute());
	}

	private static <T> List<XPathExpression<T>> collectXPathsOfXToBeRemoved(
			XmlInfo xmlInfo, String xPath, Filter<T> filter) throws XmlRuleParseException {
		// The rule-file query always selects elements; only the XPaths read from their text use
		// the caller's filter, so one method yields both element and attribute expressions.
		XPathExpression<Element> expression = XPathFactory.instance().compile(xPath,
				Filters.element());
		List<XPathExpression<T>> toBeRemoved = new Vector<XPathExpression<T>>();
		// Evaluated against the rule-file root, so the path is relative to it; with no matching
		// elements the list stays empty and nothing is removed.
		List<Element> elementsContainingXPaths = expression.evaluate(xmlInfo.getRoot());
		for (Element e : elementsContainingXPaths) {
			try {
				XPathExpression<T> expr = XPathFactory.instance().compile(e.getText(),
						filter);
				toBeRemoved.add(expr);
			} catch (IllegalArgumentException exception) {
				throw new XmlRuleParseException("Parse error", e, exception);
			}
		}
		return toBeRemoved;
	}

	private static List<XPathExpression<Element>> collectXPathsOfElementsMarkedForRemoval(
			Set<String> xpaths) {
		List<XPathExpression<Element>> toBeRemoved = new Vector<XPathExpression<Element>>();
		for (String xpath : xpaths) {
			// Unlike the rule-file XPaths, these are compiled without catching
			// IllegalArgumentException, so a bad path in the set propagates to the caller of clean
			// or origClean.
			XPathExpression<Element> expr = XPathFactory.instance().compile(xpath,
					Filters.element());
			toBeRemoved.add(expr);
		}
		return toBeRemoved;
	}

	public void clean(Document cdoc) {
		// The marked-for-removal XPaths are compiled anew on each call rather than cached by the
		// constructor.
		List<XPathExpression<Element>> collectXPathsOfElementsMarkedForRemoval = collectXPathsOfElementsMarkedForRemoval(xmlInfo
				.getXpathsOfElementsMarkedForRemoval());
		doClean(cdoc, collectXPathsOfElementsMarkedForRemoval);
	}

	/**
	 * clean Element with the removal xpaths of the original document
	 * 
	 */
	public void origClean(Document cdoc, Set<String> originalDocumentRemoval) {
		List<XPathExpression<Element>> collectXPathsOfElementsMarkedForRemoval = collectXPathsOfElementsMarkedForRemoval(originalDocumentRemoval);
		doClean(cdoc, collectXPathsOfElementsMarkedForRemoval);
	}


	private void doClean(Document cdoc,
			List<XPathExpression<Element>> collectXPathsOfElementsMarkedForRemoval) {
		// Read-only subtrees are removed first, so later XPaths no longer match anything inside
		// them.
		removeReadOnlyElements(cdoc);
		
		cleanElements(cdoc, this.xPathsOfElementsToBeRemoved);
		cleanElements(cdoc, collectXPathsOfElementsMarkedForRemoval);
		cleanAttributes(cdoc);

	}

	private void cleanElements(Document cdoc, List<XPathExpression<Element>> xp) {
		// All matches are gathered before any removal, so removing one element cannot change what
		// the other expressions match.
		List<Element> elements = new Vector<Element>();
		for (XPathExpression<Element> expression : xp) {
			elements.addAll(expression.evaluate(cdoc));
		}
		for (Element e : elements) {
			// The parent check skips an element that is already detached, for example one matched
			// by two expressions.
			if (e.getParent() != null) {
				e.getParent().removeContent(e);
			}
		}
	}

	private void cleanAttributes(Document cdoc) {
		List<Attribute> attributes = new Vector<Attribute>();
		for (XPathExpression<Attribute> expression : this.xPathsOfAttributesToBeRemoved) {
			attributes.addAll(expression.evaluate(cdoc));
		}
		for (Attribute a : attributes) {
			if (a.getParent() != null) {
				a.getParent().removeAttribute(a);
			}
		}
	}

	private void removeReadOnlyElements(Document cdoc) {
		List<Element> elementsToRemove = new Vector<Element>();
		collectElementsToRemoveRecursive(cdoc.getRootElement(), elementsToRemove);
		// Collected elements are never nested, because recursion stops at a read-only element, so
		// each one still has its parent when removed.
		for (Element el : elementsToRemove) {
			el.getParent().removeContent(el);
		}
	}

	private void collectElementsToRemoveRecursive(Element element,
			List<Element> listOfReadOnlyElements) {
		boolean readOnly = false;

		Attribute attr = element.getAttribute("read-only-rules");
		if (attr != null) {
			List<Integer> ids = new Vector<Integer>();
			// The attribute holds comma-separated rule ids, so "3,7" gives [3, 7]; a space or an
			// empty entry makes parseInt throw NumberFormatException.
			String idsString[] = attr.getValue().split(",");
			for (String id : idsString) {
				ids.add(Integer.parseInt(id));
			}
			for (ReadOnlyRule rule : xmlInfo.getReadOnlyRules(ids)) {
				// The element is read-only if any referenced rule's condition evaluates to Boolean
				// TRUE on it; an empty or non-boolean result counts as false.
				readOnly = readOnly
						|| Boolean.TRUE.equals(rule.getReadOnlyCondition().evaluateFirst(
								element));
			}
		}
		// A read-only element is collected whole, and its children are not visited.
		if (!readOnly) {
			for (Element child : element.getChildren()) {
				collectElementsToRemoveRecursive(child, listOfReadOnlyElements);
			}
		} else {
			listOfReadOnlyElements.add(element);
		}
	}
}
