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
import java.util.List;
import java.util.Properties;

import org.jdom2.Element;
import org.jdom2.JDOMException;
import org.jdom2.filter.Filters;
import org.jdom2.xpath.XPathExpression;
import org.jdom2.xpath.XPathFactory;
import org.xml.sax.SAXException;

/**
 * Task for uploading the reader configuration from a terminal.
 */
@SuppressWarnings("javadoc")
public final class UploadReaderConfiguration extends AbstractDeviceTask {
	/**
	 * map of requested and received files
	 */
	private final HashMap<String,byte[]> files = new HashMap<>();
	/**
	 * files for crsconfig, language file (german) and schema for crsconfig<br>
	 * They need to be ordered as desired here.
	 */
	private static final String[][] FILES_DE = {{"/intus/crsconfig.xml",
	"/intus/crsconfig_de.xml", "/intus/crsconfig.xsd"}};

	/**
	 * files for crsconfig, language file (english) and schema for crsconfig<br>
	 * They need to be ordered as desired here.
	 */
	private static final String[][] FILES_EN = {{"/intus/crsconfig.xml",
	"/intus/crsconfig_en.xml", "/intus/crsconfig.xsd"}};

	/**
	 * Chosen once per task instance, so the language at construction decides which language file
	 * is requested and parsed. processIncomingFile relies on each triple's order: index 0 is the
	 * config XML, 1 the language file, 2 the schema.
	 */
	private final String[][] requestedFiles =
			TextManager.getInstance().isGerman() ? FILES_DE : FILES_EN;

	public UploadReaderConfiguration(IntusDevice device,
			String blockMessage) {
		super(device, blockMessage);
	}
	/**
	 * {@inheritDoc}
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		// Once the task is done, later events are ignored. Each event carries one transferred
		// file, and a single failed transfer fails the whole task.
		if (!isDone())
			if (transaction.succeeded()) {
				processIncomingFile();
			} else if (transaction.hasErrorMsgForGuiDisplay())
				fail(transaction.getErrorMsgForGuiDisplay(), true);
			else {
				fail("msg.readconfigfailed");
			}
	}

	/**
	 * Checks if all requested files have arrived.
	 * @param requestedFiles list of files requested
	 * @param receivedFiles list of files received
	 * @return {@code true} if all files have arrived, {@code false} otherwise
	 */
	private static boolean isComplete(String[][] requestedFiles,
			HashMap<String, byte[]> receivedFiles) {
		// True only if every name in every triple has arrived. Extra received files are ignored,
		// and an empty requested array yields true.
		boolean complete = true;
		for (String[] fileTriple : requestedFiles)
			for (String file : fileTriple)
				complete &= receivedFiles.containsKey(file);
		return complete;
	}

	/**
	 * Process one of the (potentially) multiple incoming files.
	 */
	private void processIncomingFile() {
		// add received file to list;
		files.put(transaction.getFileName(), (byte[]) transaction.getPayload());
		// Every call stores its payload, but nothing is parsed until all requested files are
		// present. A file that arrives twice overwrites the earlier payload.
		if (isComplete(requestedFiles, files)) {
			boolean deserializationSucceeded = false;
			// Declared outside the try so the catch blocks can log which file was being parsed;
			// SAX failures are reported against the schema name.
			String fileNameXml = null;
			String fileNameXsd = null;
			try {
				for (String[] fileTriple: requestedFiles) {
					fileNameXml = fileTriple[0];
					fileNameXsd = fileTriple[2];
					String languageFile = fileTriple[1];
					// Deserialize language file
					Properties properties = new Properties();
					// Loaded first because XmlInfo.parse needs the language properties.
					properties.loadFromXML(new ByteArrayInputStream(
							files.get(languageFile)));
					// Deserialize xml file against schema
					XmlInfo parsed = XmlInfo.parse(
							XmlProcessor.deserialize(new ByteArrayInputStream(
									files.get(fileNameXml)),
									new ByteArrayInputStream(
									files.get(fileNameXsd))), properties);
					// key for lookup of instance is filename
					device.getXmlInfos().put(fileNameXml, parsed);
				}
				// Reached only if every triple parsed. Any caught exception leaves this false, and
				// the user sees msg.readconfigfailed.
				deserializationSucceeded = true;
			} catch (XmlRuleParseException e) {
				MyLogger.getInstance().logXmlRuleException(
						device.getSerial(), e);
			} catch (JDOMException e) {
				MyLogger.getInstance()
				        .logXmlDeserializationFailure(
				                this.getClass().getSimpleName(), fileNameXml, e);
			} catch (IOException e) {
				MyLogger.getInstance().logXmlDeserializationFailure(this
						.getClass().getSimpleName(), fileNameXml, e);
			} catch (SAXException e) {
			    MyLogger.getInstance().logXmlDeserializationFailure(this
			            .getClass().getSimpleName(), fileNameXsd, e);
            }
			// Log all received files.
			for(String file: files.keySet())
				Test.logFileFromDevice(device, files.get(file), file);
			if (deserializationSucceeded) {
				// A configuration that parses correctly still fails if no reader has an address.
				if (isCRSEmpty()) {
					fail("msg.crsconfigempty");
				} else {
					device.setModified(true);
					succeed();
				}
			} else {
				fail("msg.readconfigfailed");
			}
		}
	}

	/**
	 * check if xml does contain a configured address in crsconfig
	 *
	 * @return true no reader configured in crsconfig
	 *         false one or more readers configured in crsconfig
	 */
	private boolean isCRSEmpty() {
	    HashMap<String, XmlInfo> xmlInfos = device.getXmlInfos();
		// This key matches the file name that processIncomingFile uses when storing the parsed
		// config.
		XmlInfo xmlInfoCrsConfig = xmlInfos.get("/intus/crsconfig.xml");
		XPathExpression<Element> expression =
				XPathFactory.instance().compile("/crsconfig/reader",
						Filters.element());
		List<Element> channelElements =
				expression.evaluate(xmlInfoCrsConfig.getDocument());
		// A reader element counts as configured as soon as it has an address attribute, even an
		// empty one.
		for (Element channel : channelElements) {
			String address = channel.getAttributeValue("address");
			if(address != null)
				return false;
		}
		// After end of loop, no readers configured - crsconfig empty
		return true;
	}

	/**
	 * {@inheritDoc}
	 * The complete list of files is prepared and
	 * the file transfer of each file is initiated.
	 */
	@Override
	public void run() {
		final ConnectionManager cman = device.getConnMan();
		// Every file is requested up front. Completion is checked by name, so the order in which
		// files arrive does not matter.
		for(String files[]: requestedFiles)
			for(String file: files)
				if (!device.isVirtual()) {
					cman.upload(file, this);
				} else {
					// Virtual devices deliver their files through the same listener, so completion
					// is handled identically.
					VirtualDeviceUtils.upload(device.getSerial(), file, this);
				}
    }
}
