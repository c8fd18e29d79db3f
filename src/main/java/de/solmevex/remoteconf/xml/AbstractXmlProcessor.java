/*
 * Converts objects of type T to and from XML bytes through a DOM, and leaves the element layout to
 * subclasses. serialize builds an empty document, lets doMarshal fill it, then writes it out
 * indented. deserialize parses a stream while SaxErrorHandler collects problems, and calls
 * doUnmarshal with an XPath only when the handler reported none. The static helpers marshal and
 * unmarshal move single JAXB beans into or out of DOM nodes. One DocumentBuilderFactory is kept
 * per instance and reconfigured on every call, so its validation settings come from the latest
 * call.
 */
package de.solmevex.remoteconf.xml;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.xmldeviceconfig.DummyEntityResolver;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * designed for marshal and unmarshal, using DOM,
 * but without bindings
 */
abstract class AbstractXmlProcessor<T> {
	
	private static final String JAXP_SCHEMA_LANGUAGE = "http://java.sun.com/xml/jaxp/properties/schemaLanguage";
	private static final String W3C_XML_SCHEMA = "http://www.w3.org/2001/XMLSchema";
	private static final String JAXP_SCHEMA_SOURCE = "http://java.sun.com/xml/jaxp/properties/schemaSource";
	
	/**
	 * Used only to name the failing object in log messages and in the error handler.
	 */
	private final String affectedObject;
	private final DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
	protected final String fileName;
	/**
	 * Not set here; a subclass may store a context in it while unmarshalling.
	 */
	protected JAXBContext jc;
	
	AbstractXmlProcessor(String affectedObject, String fileName){
		this.affectedObject = affectedObject;
		this.fileName = fileName;
		// The schema language is fixed once, so whenever validation is switched on the parser
		// checks against the XSD given as schema source.
		dbf.setAttribute(JAXP_SCHEMA_LANGUAGE, W3C_XML_SCHEMA);
	}
	
	protected abstract void doMarshal(T candidate, Document dom) throws JAXBException;
	
	protected abstract boolean isValidatingOnDeserialization();
	
	protected abstract boolean doUnmarshal(T candidate, Document dom, XPath xpath) throws JAXBException, XPathExpressionException;

	/**
	 * writes the candidate to a byte buffer that can be transmitted or saved to a file.
	 * @param candidate
	 * @param streamXsd schema to validate against, or null for no validation
	 * @return the serialized xml, or null on failure
	 */
	public final byte[] serialize(T candidate, InputStream streamXsd){
		byte[] bRet = null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try{
			
			// The factory is shared, so both validation and schema source are written on every
			// call; a null schema stream means no validation.
			boolean validate = (streamXsd != null);
			dbf.setValidating(validate);
			dbf.setAttribute(JAXP_SCHEMA_SOURCE, streamXsd);
			DocumentBuilder db = dbf.newDocumentBuilder();
			//this is the dom for the output:
			Document dom = db.newDocument();
			dom.setXmlStandalone(true);
			
			try{
				// Any failure in the subclass marshalling, runtime exceptions included, is logged
				// and ends serialize with null before any output is written.
				doMarshal(candidate, dom);
			}catch(Exception e){
				MyLogger.getInstance().logXmlSerializationFailure(affectedObject, fileName, e);
				return null;
			}
			
			TransformerFactory transformerFactory = TransformerFactory.newInstance();
			Transformer transformer;
			transformer = transformerFactory.newTransformer();
			transformer.setOutputProperty(OutputKeys.INDENT, "yes");
			// An implementation-specific property that sets the indent width to two spaces per
			// level.
			transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
			
			//so the bean is serialized to xml 
			DOMSource source = new DOMSource(dom);
			StreamResult result = new StreamResult(out);
			transformer.transform(source, result);
			
			// bRet is assigned only here, so any exception caught below leaves null as the single
			// failure signal.
			bRet = out.toByteArray();
			
		}catch(ParserConfigurationException e){
			MyLogger.getInstance().logIllegalState(e);
		}catch(TransformerConfigurationException e){
			MyLogger.getInstance().logIllegalState(e);
		}catch(TransformerException e){
			MyLogger.getInstance().logIllegalState(e);
		}finally{
			IOUtils.closeQuietly(out);
		}
		return bRet;	
	}

	/**
	 * fills the candidate from an xml stream; both streams are closed afterwards.
	 * @param candidate
	 * @param streamXml
	 * @param streamXsd
	 * @return true if parsing and unmarshalling succeeded
	 */
	public final boolean deserialize(T candidate, InputStream streamXml, InputStream streamXsd){
		boolean succeeded = false;
		try{
			// A fresh handler for each call, so its flag reflects only this parse.
			SaxErrorHandler errHandler = new SaxErrorHandler(affectedObject, fileName);
			//1. we validate against xsd rules	
			if (isValidatingOnDeserialization()){
				//we set the location of the xsd
				dbf.setAttribute(JAXP_SCHEMA_SOURCE, streamXsd);
			}
			// The subclass decides on validation, not whether streamXsd is null; streamXsd is
			// closed at the end either way.
			dbf.setValidating(isValidatingOnDeserialization());
			DocumentBuilder db = dbf.newDocumentBuilder();
			db.setErrorHandler(errHandler);	
			db.setEntityResolver(new DummyEntityResolver());

			//this is the dom of the parsed input:
			Document dom = db.parse(streamXml);
			// Parsing can finish yet still report schema errors through the handler; in that case
			// unmarshalling is skipped and the result stays false.
			if (errHandler.succeeded){
				XPathFactory factory = XPathFactory.newInstance();
				XPath xpath = factory.newXPath();
				succeeded = doUnmarshal(candidate, dom, xpath);
			}
		}catch(RuntimeException e){
			// Runtime exceptions reach the caller, while checked parse, IO or JAXB failures are
			// logged and give false; the finally block closes both streams in every case.
			throw e;
		}catch(Exception e){
			MyLogger.getInstance().logXmlDeserializationFailure(affectedObject, fileName, e);
			succeeded = false;
		}finally{
			IOUtils.closeQuietly(streamXml);
			IOUtils.closeQuietly(streamXsd);
		}
		return succeeded;
	}
	
	/**
	 * A null source is skipped. The fragment property leaves out the XML declaration, so the bean
	 * lands as a child element of node.
	 */
	protected static final <T> void marshal(T source, Node node, Class<T> c) throws JAXBException{
		if (source != null){
			JAXBContext jc = JAXBContext.newInstance(c);
			Marshaller marshaller = jc.createMarshaller();
			if (Test.isDebugModeActive()){
				marshaller.setEventHandler(new DebugValidationEventHandler());
			}
			marshaller.setProperty("jaxb.fragment", Boolean.TRUE);
			marshaller.marshal(source, node);
		}
	}
	
	/**
	 * Evaluates path against the whole document and unmarshals the first matching node; returns
	 * null when nothing matches.
	 */
	protected static final <T> T unmarshal(String path, XPath xpath, Document dom, Class<T> c) throws JAXBException, XPathExpressionException{
		JAXBContext jc = JAXBContext.newInstance(c);
		Node node = (Node) xpath.evaluate(path, dom, XPathConstants.NODE);
		Unmarshaller unmarshaller = jc.createUnmarshaller();
		if (Test.isDebugModeActive()){
			unmarshaller.setEventHandler(new DebugValidationEventHandler());
		}
		T ret = null;
		if (node != null){
			ret = c.cast(unmarshaller.unmarshal(node));
		}
		return ret;
	}
	
	/**
	 * With a null parent the element is only created, and the caller must attach it, as doMarshal
	 * does with the root.
	 */
	protected static final Element createElement(Document dom, Element parent, String name){
		Element em = dom.createElement(name);
		if (parent != null)
			parent.appendChild(em);
		return em;
	}

}
