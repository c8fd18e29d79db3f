/*
 * Reads a device's rule-based configuration. For the system and the TCL configuration it requests
 * an XML file, a language properties file and a schema, with the German or English language file
 * chosen by the UI language. Replies are stored by file name until all six names are present. Then
 * each XML is deserialized with its schema and parsed with its language properties into an
 * XmlInfo, which is stored in the device's map under the XML file name. All received files are
 * logged afterwards. The device is marked modified and the task succeeds only if every row parsed.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tcp.ConnectionManager;
import de.solmevex.remoteconf.tools.TextManager;
import de.solmevex.remoteconf.tools.VirtualDeviceUtils;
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

public final class UploadConfiguration extends AbstractDeviceTask {
	private final HashMap<String, byte[]> files = new HashMap<String, byte[]>();

	/**
	 * Each row holds the XML name, the language file and the schema, in that order;
	 * processIncomingFile reads them by index 0, 1 and 2.
	 */
	private final static String[][] FILES_DE = {
			{ "/intus/sysconfig.xml", "/intus/sysconfig_de.xml", "/intus/sysconfig.xsd" },
			{ "/intus/tclconfig.xml", "/intus/tclconfig_de.xml", "/intus/tclconfig.xsd" } };

	private final static String[][] FILES_EN = {
			{ "/intus/sysconfig.xml", "/intus/sysconfig_en.xml", "/intus/sysconfig.xsd" },
			{ "/intus/tclconfig.xml", "/intus/tclconfig_en.xml", "/intus/tclconfig.xsd" } };

	/**
	 * Fixed when the task is created, so the language file requested and parsed stays the same for
	 * the whole task.
	 */
	private final String[][] requestedFiles = TextManager.getInstance().isGerman() ? FILES_DE : FILES_EN;
	
	
	public UploadConfiguration(final IntusDevice device, final String blockMessage) {
		super(device, blockMessage);
	}

	public void actionPerformed(final ActionEvent e) {
		super.actionPerformed(e);
		if (!isDone()) {
			if (transaction.succeeded()) {
				processIncomingFile();
			} else {
				if (transaction.hasErrorMsgForGuiDisplay()) {
					fail(transaction.getErrorMsgForGuiDisplay(), true);
				} else {
					fail("msg.readconfigfailed");
				}
			}
		}
	}

	/**
	 * Checks keys, not values, so a file that arrived with a null payload still counts as
	 * received. With the two rows above, all six names must be keys.
	 */
	private static boolean isComplete(final String[][] requestedFiles, final HashMap<String, byte[]> receivedFiles) {
		boolean complete = true;
		for (final String[] fileTriple : requestedFiles) {
			for (final String file : fileTriple) {
				complete &= receivedFiles.containsKey(file);
			}
		}
		
		return complete;
	}
	
	private void processIncomingFile() {
		// A repeated reply for the same file overwrites its entry instead of counting twice.
		files.put(transaction.getFileName(), (byte[]) transaction.getPayload());
		if (isComplete(requestedFiles, files)) {
			boolean deserializationSucceeded = false;
			String fileNameXml = null;
			String fileNameXsd = null;
			try {
				for (final String[] fileTriple : requestedFiles) {
					fileNameXml = fileTriple[0];
					fileNameXsd = fileTriple[2];
					final String languageFile = fileTriple[1];
					
					final Properties properties = new Properties();
					properties.loadFromXML(new ByteArrayInputStream(files.get(languageFile)));
					final XmlInfo parsed = XmlInfo.parse(XmlProcessor.deserialize(new ByteArrayInputStream(files.get(fileNameXml)),
							new ByteArrayInputStream(files.get(fileNameXsd))), properties);
					device.getXmlInfos().put(fileNameXml, parsed);
				}
				// Reached only after both rows parsed. An exception in the second row leaves the
				// first row's XmlInfo already stored on the device, yet the task fails.
				deserializationSucceeded = true;
			} catch (final XmlRuleParseException e) {
				MyLogger.getInstance().logXmlRuleException(device.getSerial(), e);
			} catch (final JDOMException e) {
				MyLogger.getInstance().logXmlDeserializationFailure(getClass().getSimpleName(), fileNameXml, e);
			} catch (final IOException e) {
				MyLogger.getInstance().logXmlDeserializationFailure(getClass().getSimpleName(), fileNameXml, e);
			} catch (final SAXException e) {
				// For schema errors the schema name is logged; the other failures log the XML name
				// of the row being processed when the exception was thrown.
				MyLogger.getInstance().logXmlDeserializationFailure(getClass().getSimpleName(), fileNameXsd, e);
			}
			
			// Runs whether parsing succeeded or not, so the raw files are logged even for a failed
			// read.
			for (final String file : files.keySet()) {
				Test.logFileFromDevice(device, files.get(file), file);
			}
			
			if (deserializationSucceeded) {
				device.setModified(true);
				succeed();
			} else {
				fail("msg.readconfigfailed");
			}
		}
	}

	public void run() {
		// Virtual devices skip the capability check. A real device without rule-based config
		// support fails at once and sends no request.
		if (device.getFeatures().isRuleBasedConfigCapable() || device.isVirtual()) {
			final ConnectionManager cman = device.getConnMan();
			for (final String[] filesArray : requestedFiles) {
				for (final String file : filesArray) {
					if (!device.isVirtual()) {
						cman.upload(file, this);
					} else {
						VirtualDeviceUtils.upload(device.getSerial(), file, this);
					}
				}
			}
		} else {
			fail("msg.rulebasedconfigrequiresupdate");
		}
	}
}
