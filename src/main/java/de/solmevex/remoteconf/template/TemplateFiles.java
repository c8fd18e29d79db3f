package de.solmevex.remoteconf.template;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.tcp.Transaction;
import de.solmevex.remoteconf.tools.Resources;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public abstract class TemplateFiles {
	
	private static final String TEMPLATES_DIR = "/templates/";
	
	/**
	 * Template file names
	 */
	public static final String TEMPLATE_SECURITY_XML = "template_security.xml";
	public static final String TEMPLATE_SECURITY_DE_XML = "template_security_de.xml";
	public static final String TEMPLATE_SECURITY_EN_XML = "template_security_en.xml";
	public static final String TEMPLATE_SECURITY_XSD = "template_security.xsd";
	public static final String TEMPLATE_DATAPORT_XML = "template_dataport.xml";
	public static final String TEMPLATE_DATAPORT_DE_XML = "template_dataport_de.xml";
	public static final String TEMPLATE_DATAPORT_EN_XML = "template_dataport_en.xml";
	public static final String TEMPLATE_DATAPORT_XSD = "template_dataport.xsd";
	
	
	/**
	 * Reads the content of the given template file and passes it to the listener as a 
	 * {@link Transaction} that is marked successful if the content could be read.
	 * @param filename Filename of the file desired to be read
	 * @param actionListener Listener that receives the resulting transaction
	 */
	public static void getFileContent(String filename, ActionListener actionListener) {
		
		InputStream istream = null;
		byte[] data = null;
		
		try {
			// Names are resolved under /templates/. For example, "template_security.xml" becomes
			// "/templates/template_security.xml".
			istream = Resources.getStream(TEMPLATES_DIR + filename);
			data = IOUtils.toByteArray(istream);
		} catch (IOException e) {
			MyLogger.getInstance().logException(e);
		} finally {
			// Runs even when getStream throws; closeQuietly accepts a null stream.
			IOUtils.closeQuietly(istream);
		}
		
		// The listener is always called exactly once, on the calling thread. On a read failure the
		// transaction is marked unsuccessful and carries null data.
		if (data != null) {
			Transaction transaction = new Transaction(true, data, null, filename);
			ActionEvent e = new ActionEvent(transaction, ActionEvent.ACTION_PERFORMED, "");
			actionListener.actionPerformed(e);
		} else {
			Transaction transaction = new Transaction(false, data, null, filename);
			ActionEvent e = new ActionEvent(transaction, ActionEvent.ACTION_PERFORMED, "");
			actionListener.actionPerformed(e);
		}
	}
	
}
