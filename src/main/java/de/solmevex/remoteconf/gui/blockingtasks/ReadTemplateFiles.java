/*
 * Loads one template's XML definition, its language properties and its XSD schema, parses them
 * into an XmlInfo and stores it in the template under the XML file name. run requests every file,
 * and each reply arrives in actionPerformed. Parsing starts only once all requested names have
 * arrived. The first failed reply or parse error fails the task, and later replies are ignored
 * through isDone.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.template.Template;
import de.solmevex.remoteconf.template.TemplateFiles;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.xmldeviceconfig.XmlProcessor;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlRuleParseException;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Properties;

import org.jdom2.JDOMException;
import org.xml.sax.SAXException;

public final class ReadTemplateFiles extends AbstractTemplateTask
{
	/**
	 * Chooses which file triple is fetched; the language file follows TextManager's German setting
	 * and is English otherwise.
	 */
	public enum UploadTemplateType
	{
		SECURITY, DATAPORT
	}

	/**
	 * Received contents are keyed by the transaction's file name, so a repeated name overwrites
	 * the earlier bytes.
	 */
	private final HashMap<String, byte[]> files = new HashMap<String, byte[]>();

	/**
	 * Each inner array is ordered as XML definition, language file, XSD, and processIncomingFile
	 * relies on that order when it indexes by 0, 1 and 2.
	 */
	private static final String[][] FILES_SECURITY_DE = { { "template_security.xml", "template_security_de.xml",
			"template_security.xsd" } };

	private static final String[][] FILES_SECURITY_EN = { { "template_security.xml", "template_security_en.xml",
			"template_security.xsd" } };

	private static final String[][] FILES_DATAPORT_DE = { { "template_dataport.xml", "template_dataport_de.xml",
			"template_dataport.xsd" } };

	private static final String[][] FILES_DATAPORT_EN = { { "template_dataport.xml", "template_dataport_en.xml",
			"template_dataport.xsd" } };

	private final String[][] requestedFiles;

	public ReadTemplateFiles(Template template, UploadTemplateType type)
	{
		super(template, null);
		switch(type) {
		case SECURITY:
			requestedFiles = TextManager.getInstance().isGerman() ? FILES_SECURITY_DE : FILES_SECURITY_EN;
			break;
		case DATAPORT:
			requestedFiles = TextManager.getInstance().isGerman() ? FILES_DATAPORT_DE : FILES_DATAPORT_EN;
			break;
		default:
			throw new IllegalArgumentException("Invalid template type");
		}
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		super.actionPerformed(e);
		if(!isDone()) {
			if(transaction.succeeded()) {
				processIncomingFile();
			} else if(transaction.hasErrorMsgForGuiDisplay()) {
				fail(transaction.getErrorMsgForGuiDisplay(), true);
			} else {
				fail("msg.readtemplatefailed");
			}
		}
	}

	/**
	 * ANDs a containsKey check over every name in every triple, so with one triple of three names
	 * all three must be present; extra received names do not matter.
	 */
	private static boolean isComplete(String[][] requestedFiles, HashMap<String, byte[]> receivedFiles)
	{
		boolean complete = true;
		for(String[] fileTriple : requestedFiles) {
			for(String file : fileTriple) {
				complete &= receivedFiles.containsKey(file);
			}
		}
		return complete;
	}

	private void processIncomingFile()
	{
		files.put(transaction.getFileName(), (byte[]) transaction.getPayload());
		if(isComplete(requestedFiles, files)) {
			boolean deserializationSucceeded = false;
			String fileNameXml = null;
			String fileNameXsd = null;
			try {
				for(String[] fileTriple : requestedFiles) {
					fileNameXml = fileTriple[0];
					fileNameXsd = fileTriple[2];
					String languageFile = fileTriple[1];
					Properties properties = new Properties();
					// loadFromXML reads the Java XML properties format, and malformed input throws
					// an IOException subclass that is caught below.
					properties.loadFromXML(new ByteArrayInputStream(files.get(languageFile)));
					XmlInfo parsed = XmlInfo.parse(
							XmlProcessor.deserialize(new ByteArrayInputStream(files.get(fileNameXml)), new ByteArrayInputStream(files.get(fileNameXsd))),
							properties);
					template.getXmlInfos().put(fileNameXml, parsed);
				}
				deserializationSucceeded = true;
			} catch (XmlRuleParseException e) {
				// The logged file name follows the exception type: the XML file for JDOM and I/O
				// errors, the XSD for SAX errors.
				MyLogger.getInstance().logXmlRuleException(getClass().getSimpleName(), e);
			} catch (JDOMException e) {
				MyLogger.getInstance().logXmlDeserializationFailure(getClass().getSimpleName(), fileNameXml, e);
			} catch (IOException e) {
				MyLogger.getInstance().logXmlDeserializationFailure(getClass().getSimpleName(), fileNameXml, e);
			} catch (SAXException e) {
				MyLogger.getInstance().logXmlDeserializationFailure(getClass().getSimpleName(), fileNameXsd, e);
			}
			// The flag is set only after every triple has been parsed and stored, so any exception
			// leaves it false and fails the task; entries stored before the exception stay in the
			// template.
			if(deserializationSucceeded) {
				succeed();
			} else {
				fail("msg.readtemplatefailed");
			}
		}
	}

	public void run()
	{
		for(String[] filesArray : requestedFiles) {
			for(String file : filesArray) {
				// Each request passes this as listener, so one reply per file is expected in
				// actionPerformed; with one triple, that means three replies.
				TemplateFiles.getFileContent(file, this);
			}
		}
	}
}
