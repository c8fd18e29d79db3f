package de.solmevex.remoteconf.xmldeviceconfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;

import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;
import org.jdom2.input.sax.XMLReaderJDOMFactory;
import org.jdom2.input.sax.XMLReaderSchemaFactory;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;
import org.xml.sax.SAXException;

public class XmlProcessor {
	/**
	 * Liefert den serialiserten XML-String
	 * @param candidate
	 * @return
	 * @throws IOException 
	 */
	public final static byte[] serialize(Document candidate) throws IOException {
		XMLOutputter outputter = new XMLOutputter();
		StringWriter writer = new StringWriter();
		outputter.setFormat(Format.getPrettyFormat());
		outputter.output(candidate, writer);

		return writer.toString().getBytes(StandardCharsets.UTF_8);
	}

	/**
	 * Validiert das Dokument mit dem XSD und erzeugt das Document-Objekt oder wirft Exception
	 *
	 * @param streamXml - Inputstream zum einlesen eines XML-Dokuments
	 * @param streamXsd - Inputstream zum einlesen des XSD-Dokuments
	 * @return Document-Model in JDOM
	 * @throws JDOMException
	 * @throws IOException
	 * @throws SAXException
	 */
	public final static Document deserialize(InputStream streamXml, InputStream streamXsd) throws JDOMException, IOException, SAXException {
		SchemaFactory schemaFactory = SchemaFactory.newInstance(javax.xml.XMLConstants.W3C_XML_SCHEMA_NS_URI);
		Schema schema = schemaFactory.newSchema(new StreamSource(streamXsd));
		XMLReaderJDOMFactory xmlReaderJdomFactory = new XMLReaderSchemaFactory(schema);
		SAXBuilder sb = new SAXBuilder(xmlReaderJdomFactory);
		// Externe Entities nicht aufloesen
		sb.setFeature("http://xml.org/sax/features/external-general-entities", false);
		sb.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

		return sb.build(streamXml);
	}

	/**
	 * Baut das Dokument-Obkekt aus dem Inputstream nur mit dem JDOM-Parser
	 *
	 * @param streamXml
	 * @return Document-Model in JDOM
	 * @throws JDOMException
	 * @throws IOException
	 */
	public final static Document deserialize(InputStream streamXml) throws JDOMException, IOException {
		SAXBuilder sb = new SAXBuilder();
		sb.setEntityResolver(new DummyEntityResolver());

		return sb.build(streamXml);
	}

}
