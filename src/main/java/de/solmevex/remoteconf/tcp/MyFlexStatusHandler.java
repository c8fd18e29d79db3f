/*
 * Turns XML status messages from the device into LBusActionStatus objects and forwards them to an
 * optional progress monitor. Each parsed message is stored as the latest status and merged into a
 * LastInfo snapshot taken from the reader at address 0. It is then shown together with that
 * snapshot. Messages that fail to parse are logged and dropped, leaving all earlier state
 * unchanged.
 */
package de.solmevex.remoteconf.tcp;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.beans.lbas.Action;
import de.solmevex.remoteconf.beans.lbas.LBusActionStatus;
import de.solmevex.remoteconf.beans.lbas.Reader;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.progressmonitoring.FlexProgressMonitor;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.IOUtils;

public class MyFlexStatusHandler implements DLStatusHandler {

	private LastInfo lastInfo;
	private final FlexProgressMonitor progressMonitor;
	private final IntusDevice device;
	/**
	 * Most recent successfully parsed status, or null until one arrives.
	 */
	private LBusActionStatus lastStatus;
	
	public MyFlexStatusHandler(IntusDevice device, FlexProgressMonitor progressMonitor) {
		this.device=device;
		this.progressMonitor=progressMonitor;
		lastInfo=null;
	}

	@Override
	public void handleStatus(byte[] data) {
		handleXML(data);
	}

	private void handleXML(byte[] data)
	{
		// Stays null when parsing fails, so nothing after the catch runs for a bad message.
		LBusActionStatus lbas=null;
		ByteArrayInputStream is = null;
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(LBusActionStatus.class);
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			is=new ByteArrayInputStream(data);
			// no DTDs or external entities in device supplied XML
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			XMLStreamReader xsr = xif.createXMLStreamReader(is);
			lbas = (LBusActionStatus) jaxbUnmarshaller.unmarshal(xsr);

		} catch (JAXBException | XMLStreamException e) {
			MyLogger.getInstance().logException(e);
		} finally {
			IOUtils.closeQuietly(is);
		}
		if(lbas!=null) {
			handleStatus(lbas);
		}
	}

	public LBusActionStatus getLastStatus()
	{
		return lastStatus;
	}

	/**
	 * LastInfo is updated before the monitor is called, so the monitor sees a snapshot that
	 * already includes this message.
	 */
	private void handleStatus(LBusActionStatus lbas) {

		lastStatus=lbas;
		updateLastInfo(lbas);
		statusProgress(lbas);
	}
	
	private void statusProgress(LBusActionStatus lbas) {		
		if(progressMonitor!=null) {
			progressMonitor.showStatus(device, lbas, lastInfo);
		}
	}

	/**
	 * Only readers at address 0 feed the snapshot. It is created at the first such reader, so
	 * lastInfo stays null and the monitor receives null until one appears. Missing status or
	 * progress keeps the earlier values.
	 */
	private void updateLastInfo(LBusActionStatus lbas) {
		Action currentAction=lbas.getAction();
		List<Reader> rlist=currentAction.getReader();
		if(rlist!=null) {
			for(Reader currentReader:rlist) {
				Integer address=currentReader.getAddress();
				if(address!=0)
				{
					continue;
				}
				if(lastInfo==null)
				{
					lastInfo=new LastInfo();
				}

				lastInfo.setAction(currentAction);

				if(currentReader.getStatus()!=null) {
					lastInfo.copyStatus(currentReader.getStatus());
				}
				if(currentReader.getProgress()!=null) {
					lastInfo.copyProgress(currentReader.getProgress());
				}
			}
		}
	}

	public LastInfo getLastInfo() {
		return lastInfo;
	}

	/**
	 * Nothing to release, since the handler starts no thread and keeps no open stream.
	 */
	@Override
	public void stop() {
	}

	@Override
	public void handleStatusFollows() {
		if(progressMonitor!=null) {
			progressMonitor.statusFollows(device);
		}
	}

}
