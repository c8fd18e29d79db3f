package de.solmevex.remoteconf.xmldeviceconfig;

import java.io.StringReader;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

/**
 * Resolves every external entity and DTD to empty content, so parsing never fetches anything from
 * outside the document.
 */
public class DummyEntityResolver implements EntityResolver {

	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		return new InputSource(new StringReader(""));
	}
}
