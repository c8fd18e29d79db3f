package de.solmevex.remoteconf.xmldeviceconfig.icfg;

import de.solmevex.remoteconf.xmldeviceconfig.rules.IntusCfgCleaner;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlRuleParseException;

import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;
import org.jdom2.xpath.XPathHelper;

/**
 * Wrapper der icfg.xml verwaltet
 * 
 */
public class IntusCfgXML {

	/**
	 * Text written into the version element of every newly created document.
	 */
	private static final String ICFG_VERSION = "v1";

	/**
	 * XPATH um andere Elemente als Endknoten zu ignorieren
	 */
	private static final String SEL_NO_CHILD = "//*[not(child::*)]";

	private static final String ELEM_ICFG = "icfg";
	private static final String ELEM_TCLCONFIG = "tclconfig";
	private static final String ELEM_VERSION = "version";

	private static final String ELEM_CONTENT = "content";

	private Document doc;

	/**
	 * gruppen
	 */
	private static final String ELEM_TCL = "tcl";

	private static final String ELEM_IGRAPH = "intusgraph";

	private static final String ELEM_ISOUND = "intussound";

	private static final String ELEM_LBUS = "lbus";

	private static final String ELEM_READER = "reader";

	/**
	 * Creates an empty icfg skeleton: the root icfg with the children version, content and
	 * tclconfig, in that order. addInfo and addElem rely on content and tclconfig being present.
	 */
	public IntusCfgXML() {
		Element config = new Element(ELEM_ICFG);

		doc = new Document();
		doc.setRootElement(config);
		Element version = new Element(ELEM_VERSION);
		version.setText(ICFG_VERSION);

		config.addContent(version);

		Element info = new Element(ELEM_CONTENT);
		config.addContent(info);

		Element tclconfig = new Element(ELEM_TCLCONFIG);
		config.addContent(tclconfig);

	}

	/**
	 * Wraps an already parsed document without checking its structure. For this reason the has*
	 * methods tolerate a missing content element.
	 */
	public IntusCfgXML(Document doc) {
		this.doc = doc;

	}

	/**
	 * Records a copied group as an empty marker element under content. hasTcl, hasLbus and
	 * hasReader look for these markers.
	 */
	private void addInfo(String name) {
		doc.getRootElement().getChild(ELEM_CONTENT).addContent(new Element(name));
	}

	/**
	 * add the selected configuration parts of the given document
	 * 
	 * @param content
	 * @param srcDoc
	 * @throws XmlRuleParseException
	 */
	public void addTCLConfig(IntusCfgContent content, Document srcDoc)
			throws XmlRuleParseException {

		// cleanup a copy of the original document
		Document mydoc = srcDoc.clone();
		// Cleaning the clone keeps srcDoc intact. Pins, LBus keys and everything listed under
		// remove-before-download never reach icfg.
		IntusCfgCleaner.clean(mydoc);

		if (content.isReader()) {
			boolean added = addReader(mydoc);
			// A marker is added only if something was actually copied. A selected group that is
			// absent from the source leaves no marker.
			if (added) {
				addInfo(ELEM_READER);
			}

		}

		if (content.isLbus()) {
			boolean added = addLBus(mydoc);
			if (added) {
				addInfo(ELEM_LBUS);
			}
		}

		if (content.isTcl()) {
			boolean added = addTCL(mydoc);
			if (added) {
				addInfo(ELEM_TCL);
			}
		}

	}

	/**
	 * add images,sound and intus to document
	 * 
	 * @param srcDoc
	 * @return true if at least one element was added
	 */
	private boolean addTCL(Document srcDoc) {

		// The three calls are separate statements so that every element is copied. Combining them
		// with || would skip graph and sound once tcl was added.
		boolean tclAdded = addElem(srcDoc, ELEM_TCL);

		boolean graphAdded = addElem(srcDoc, ELEM_IGRAPH);
		boolean soundAdded = addElem(srcDoc, ELEM_ISOUND);

		return tclAdded || graphAdded || soundAdded;

	}

	private boolean addLBus(Document srcDoc) {

		// LBus may occur several times, so all siblings of that name are copied, unlike the
		// single-element groups.
		return addElems(srcDoc, ELEM_LBUS);

	}

	/**
	 * add the reader
	 * 
	 * @param srcDoc
	 * @return true if the reader was added
	 */
	private boolean addReader(Document srcDoc) {
		return addElem(srcDoc, ELEM_READER);
	}

	/**
	 * clone element from download to build xml document
	 * 
	 * @param srcDoc
	 * @param name
	 * @return true if the element was found and added
	 */
	private boolean addElem(Document srcDoc, String name) {
		// Only the first direct child of the root with this name is taken. Later duplicates are
		// ignored.
		Element myElem = srcDoc.getRootElement().getChild(name);
		if (myElem == null) {
			return false;
		}
		// The clone is independent of srcDoc, so it can be added here without touching the source.
		myElem = myElem.clone().detach();
		
		doc.getRootElement().getChild(ELEM_TCLCONFIG).addContent(myElem);
		return true;

	}
	
	/**
	 * clone elements from download to build xml document
	 * @param srcDoc
	 * @param name
	 * @return true if at least one element was added
	 */
	private boolean addElems(Document srcDoc, String name){
		int lcount=0;
		for (Element elem : srcDoc.getRootElement().getChildren(name)){
			// Adding a clone leaves the iterated child list of srcDoc unchanged. Adding the
			// element itself would fail, because it still has a parent.
			doc.getRootElement().getChild(ELEM_TCLCONFIG).addContent(elem.clone().detach());
			lcount++;
		}
		return lcount > 0;
	}

	/**
	 * aktuelles Document holen
	 * 
	 * @return
	 */
	public Document getDoc() {
		return doc;
	}

	/**
	 * TCl, SOund, Grafik elemente mit info aktualisieren
	 * 
	 * @param info
	 */
	public void applyTCL(XmlInfo info) {

		// Values flow from this icfg document into the document of info, not the reverse.
		applyExr(ELEM_TCL,info.getDocument());

		applyExr(ELEM_IGRAPH, info.getDocument());
		applyExr(ELEM_ISOUND, info.getDocument());

	}
	
	public void applyReader(XmlInfo info){
		applyExr(ELEM_READER,info.getDocument());
	}
	
	/**
	 * apply changes to lbus
	 * @param info
	 */
	public void applyLBus(XmlInfo info){
		applyExr(ELEM_LBUS,info.getDocument());
	}
	

	/**
	 * For every leaf below a name element in this document, builds its path relative to tclconfig
	 * and looks that path up from the root of tclConfig. For example, a leaf at
	 * icfg/tclconfig/tcl/a/b gives a path like tcl/a/b. The text is copied only when exactly one
	 * element matches, so missing or ambiguous paths are skipped. tclConfig is modified in place.
	 */
	private void applyExr(String name, Document tclConfig) {
		
		// Leaves at any depth are matched. Marker elements under content have no children, so only
		// the copies under tclconfig yield leaves.
		String expr ="//"+name+"//*[not(child::*)]";

		XPathExpression<Element> expression = XPathFactory.instance().compile(
				expr, Filters.element());

		List<Element> channelElements = expression.evaluate(doc.getRootElement());
		
		for(Element originalElem:channelElements){

				String xpath = XPathHelper.getRelativePath(
						doc.getRootElement().getChild(ELEM_TCLCONFIG), originalElem);
				XPathExpression<Element> expression2 = XPathFactory.instance().compile(
						xpath, Filters.element());
				List<Element> candidateList = expression2.evaluate(tclConfig.getRootElement());

				int size = candidateList.size();
				if (size == 1) {
					Element newElem = candidateList.get(0);

					copyContent(originalElem, newElem);
				}	
		}

	}

	/**
	 * prüfe ob tcl vorhanden
	 * 
	 * @return
	 */
	public boolean hasTcl() {
		// A document without a content element reports false instead of failing.
		Element info = doc.getRootElement().getChild(ELEM_CONTENT);
		return info != null && info.getChild(ELEM_TCL) != null;
	}

	/**
	 * prüfe ob lbus vorhanden
	 * 
	 * @return
	 */
	public boolean hasLbus() {
		Element info = doc.getRootElement().getChild(ELEM_CONTENT);
		return info != null && info.getChild(ELEM_LBUS) != null;
	}

	/**
	 * prüfe ob reader vorhanden
	 * 
	 * @return
	 */
	public boolean hasReader() {
		Element info = doc.getRootElement().getChild(ELEM_CONTENT);
		return info != null && info.getChild(ELEM_READER) != null;
	}

	/**
	 * Only the text is copied. Attributes and child elements of newElem stay as they are.
	 */
	private void copyContent(Element originalElem, Element newElem) {
		newElem.setText(originalElem.getText());

	}

}
