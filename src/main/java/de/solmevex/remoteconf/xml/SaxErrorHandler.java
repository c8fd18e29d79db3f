/*
 * Records the parse outcome for deserialize. Warnings are ignored, while errors and fatal errors
 * are logged with the object and file names and clear the public succeeded flag, which deserialize
 * checks after parsing before it unmarshals anything.
 */
package de.solmevex.remoteconf.xml;

import de.solmevex.remoteconf.MyLogger;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

class SaxErrorHandler implements ErrorHandler{

	public boolean succeeded = true;
	private final String affectedObject;
	private final String fileName;

	public SaxErrorHandler(String affectedObject, String fileName){
		this.affectedObject = affectedObject;
		this.fileName = fileName;
	}

	@Override
	public void warning(SAXParseException e) throws SAXException {}

	@Override
	public void error(SAXParseException e) throws SAXException {
		succeeded = false;
		MyLogger.getInstance().logInvalidXml(affectedObject, fileName, e);
	}

	@Override
	public void fatalError(SAXParseException e) throws SAXException {
		succeeded = false;
		MyLogger.getInstance().logInvalidXml(affectedObject, fileName, e);
	}
	
	
}
