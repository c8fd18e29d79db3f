/*
 * Builds and reads icfg documents. createXml starts a fresh IntusCfgXML and fills it from the
 * rule-file document held in XmlInfo, according to the content flags. readXML parses an incoming
 * stream and validates it against the bundled icfg.xsd schema before wrapping the result. The
 * public readXML opens the schema resource, hands both streams to the private overload, and closes
 * the schema stream in its finally block whether parsing succeeds or throws.
 */
package de.solmevex.remoteconf.xmldeviceconfig.icfg;

import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlRuleParseException;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.apache.commons.io.IOUtils;
import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderJDOMFactory;
import org.jdom2.input.sax.XMLReaderSchemaFactory;
import org.xml.sax.SAXException;

public class IntusCfgHelper {

	public static IntusCfgXML createXml(IntusCfgContent cfg, XmlInfo tclconfig)
			throws XmlRuleParseException {

		IntusCfgXML res = new IntusCfgXML();
		// Only parts that are both flagged in cfg and present in the rule-file document end up in
		// the result.
		res.addTCLConfig(cfg, tclconfig.getDocument());
		return res;
	}

	public static IntusCfgXML readXML(InputStream streamXml) throws IOException,
			JDOMException, SAXException {
		InputStream istreamXsd = null;

		try {
			// load XSD schema resource
			istreamXsd = Resources.getStream("/xsd/icfg.xsd");
			return readXML(streamXml, istreamXsd);
		} finally {
			IOUtils.closeQuietly(istreamXsd);
		}

	}

	private static IntusCfgXML readXML(InputStream streamXml, InputStream streamXsd)
			throws IOException, JDOMException, SAXException {
		// create the schema object from given XSD schema
		SchemaFactory schemaFactory = SchemaFactory
				.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
		// Compiling the schema reads streamXsd here; a malformed XSD makes newSchema throw
		// SAXException before the document is read.
		Schema schema = schemaFactory.newSchema(new StreamSource(streamXsd));
		// pass the schema to the SAXBuilder
		XMLReaderJDOMFactory xmlReaderJdomFactory = new XMLReaderSchemaFactory(schema);
		SAXBuilder sb = new SAXBuilder(xmlReaderJdomFactory);
		// do not resolve external entities of the read document
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		// xml document which we wish to validate
		Document doc = sb.build(streamXml);
		return new IntusCfgXML(doc);

	}
}
