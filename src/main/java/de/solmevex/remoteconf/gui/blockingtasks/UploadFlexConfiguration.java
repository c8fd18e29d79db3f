/*
 * Reads a device's flex configuration XML, checks it against a schema bundled with the
 * application, unmarshals it with JAXB into a FlexConfig, and stores both the object and the raw
 * bytes on the device. After all received files are logged, the task fails in these cases: the
 * parse failed, the terminal model is not in the supported list, the flex list is empty, or flex
 * units sit on a bus line not wired as "mp". Otherwise it succeeds. Replies and failed
 * transactions are handled as in the rule-based configuration upload.
 */
package de.solmevex.remoteconf.gui.blockingtasks;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.Test;
import de.solmevex.remoteconf.beans.flexconfig.Flex;
import de.solmevex.remoteconf.beans.flexconfig.FlexConfig;
import de.solmevex.remoteconf.beans.flexconfig.FlexList;
import de.solmevex.remoteconf.beans.flexconfig.LBus;
import de.solmevex.remoteconf.beans.flexconfig.LBusList;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tcp.ConnectionManager;
import de.solmevex.remoteconf.tools.Resources;
import de.solmevex.remoteconf.tools.VirtualDeviceUtils;
import de.solmevex.remoteconf.xmldeviceconfig.XmlProcessor;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.commons.io.IOUtils;
import org.jdom2.JDOMException;
import org.xml.sax.SAXException;

public final class UploadFlexConfiguration extends AbstractDeviceTask {
	private final HashMap<String, byte[]> files = new HashMap<String, byte[]>();

	/**
	 * A single row holding only the XML name; the schema is not requested from the device but read
	 * from the application's resources.
	 */
	private final static String[][] FILES = {{ "/intus/flexconfig.xml" } };
	
	
	private final String[][] requestedFiles = FILES;
	
	
	public UploadFlexConfiguration(final IntusDevice device, final String blockMessage) {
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
	 * Same key-presence check as in the rule-based upload; here the one XML name decides
	 * completeness.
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
		files.put(transaction.getFileName(), (byte[]) transaction.getPayload());
		if (isComplete(requestedFiles, files)) {
			boolean deserializationSucceeded = false;
			String fileNameXml = null;
			InputStream istreamXsd = null;
			try {
				for (final String[] fileTriple : requestedFiles) {
					fileNameXml = fileTriple[0];
					// The schema stream is closed in the finally block, whether parsing succeeds
					// or throws.
					istreamXsd =  Resources.getStream("/xsd/flexconfig.xsd");
					
					// The result of this call is not used; if it throws, the loop stops before
					// JAXB unmarshalling and the device's flex configuration is left unchanged.
					XmlProcessor.deserialize(new ByteArrayInputStream(files.get(fileNameXml)),
							istreamXsd);

					JAXBContext jc = JAXBContext.newInstance(FlexConfig.class);
					FlexConfig fc = (FlexConfig) jc.createUnmarshaller().unmarshal(new ByteArrayInputStream(files.get(fileNameXml)));
			
					// Both the unmarshalled object and the raw bytes are handed to the device; the
					// checks below read the object back through getFlexConfig.
					device.setFlexConfig(fc, files.get(fileNameXml));
				}
				deserializationSucceeded = true;
			} catch (final JDOMException e) {
				MyLogger.getInstance().logXmlDeserializationFailure(getClass().getSimpleName(), fileNameXml, e);
			} catch (final IOException e) {
				MyLogger.getInstance().logXmlDeserializationFailure(getClass().getSimpleName(), fileNameXml, e);
			} catch (final SAXException e) {
				MyLogger.getInstance().logXmlDeserializationFailure(getClass().getSimpleName(), fileNameXml, e);
			} catch (final JAXBException e) {
				MyLogger.getInstance().logXmlDeserializationFailure(getClass().getSimpleName(), fileNameXml, e);
			} finally {
				IOUtils.closeQuietly(istreamXsd);
			}
			
			for (final String file : files.keySet()) {
				Test.logFileFromDevice(device, files.get(file), file);
			}
			
			if (deserializationSucceeded) {
				if (modelUnsupported()) {
					fail("msg.flex_modelunsupported");
				} else if (hasNoFlexDevice()) {
					fail("msg.flexnodevice");
				} else {
					int wbus = hasWrongWiring();
					if (wbus == 1) {
						fail("msg.flexmpwrong1");
					} else if (wbus == 2) {
						fail("msg.flexmpwrong2");
					} else {
						succeed();
					}
				}
			} else {
				fail("msg.readconfigfailed");
			}
		}
	}


	/**
	 * Returns false only for the exact model strings listed. Any other value, including one that
	 * differs only in letter case, counts as unsupported. A null model makes the switch throw a
	 * NullPointerException.
	 */
	private boolean modelUnsupported() {
		String model = device.getFlexConfig().getTerminal().getModel();
		switch (model) {
		case "ACM80eW":
		case "ACM80eR":
		case "ACM40e":
		case "5600":
		case "5540":
		case "5500":
		case "5200":
		case "5320":
			return false;	// supported
		default:
			return true;	// unsupported
		}
	}


	/**
	 * Treats a missing flex list and an empty one alike as having no flex device.
	 */
	private boolean hasNoFlexDevice() {
		FlexList flexlist = device.getFlexConfig().getFlexlist();
		return flexlist.getFlex() == null || flexlist.getFlex().isEmpty();
	}


	private int hasWrongWiring() {
		boolean lbus1 = false, lbus2 = false;
		FlexList flexlist = device.getFlexConfig().getFlexlist();
		for (Flex flex : flexlist.getFlex()) {
			int ia = flex.getAddress();
			lbus1 = lbus1 || (ia >= 1 && ia <= 8);
			lbus2 = lbus2 || (ia >= 9 && ia <= 16);
		}

		boolean mp_lbus1 = false, mp_lbus2 = false;
		LBusList lbuslist = device.getFlexConfig().getLbuslist();
		if (lbuslist != null) {
			for (LBus lb : lbuslist.getLbus()) {
				String wiring = lb.getWiring();
				int iline = lb.getLine();
				// If a line appears more than once, its last entry decides.
				if (iline == 1) {
					mp_lbus1 = wiring.equals("mp");
				}
				if (iline == 2) {
					mp_lbus2 = wiring.equals("mp");
				}
			}
		}
		if (lbus1 && !mp_lbus1) return 1;
		if (lbus2 && !mp_lbus2) return 2;
		return 0;
	}


	public void run() {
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
	}
}
