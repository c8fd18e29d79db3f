/*
 * Reads version information from an XML document without schema validation. The root element is
 * unmarshalled as VersionInfo and stored in the given holder, and the read succeeds only when a
 * root node was found. Serializing is refused: doMarshal throws IllegalStateException, which
 * serialize catches and logs before returning null.
 */
package de.solmevex.remoteconf.xml;

import de.solmevex.remoteconf.beans.updatecheck.VersionInfo;

import javax.xml.bind.JAXBException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;

/**
 * we use this class for unmarshalling only
 *
 */
public class VersionXmlProcessor extends AbstractXmlProcessor<BeanHolder<VersionInfo>> {

	public VersionXmlProcessor(String affectedObject, String fileName) {
		super(affectedObject, fileName);
	}

	@Override
	protected void doMarshal(BeanHolder<VersionInfo> candidate, Document dom) throws JAXBException {
		throw new IllegalStateException(fileName + " is not designated for serialization");
	}

	@Override
	protected boolean isValidatingOnDeserialization() {
		return false;
	}

	@Override
	protected boolean doUnmarshal(BeanHolder<VersionInfo> candidate, Document dom, XPath xpath) throws JAXBException, XPathExpressionException {
		VersionInfo versionInfo = unmarshal("/*" , xpath, dom, VersionInfo.class);
		candidate.setBean(versionInfo);
		return versionInfo != null;
	}
}
