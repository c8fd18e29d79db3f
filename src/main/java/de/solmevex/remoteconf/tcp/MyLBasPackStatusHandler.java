/*
 * Turns status messages that arrive as XML bytes into LBusActionStatus objects and keeps a
 * running, per-reader view of them. Each payload is unmarshalled through a StAX reader with DTD
 * support and external entities turned off. A successful parse replaces the stored last status and
 * merges each reader's status and progress into a map keyed by reader address. After that merge,
 * the device, the new status and that map go to the optional progress monitor. Payloads that fail
 * to parse are only logged.
 */
package de.solmevex.remoteconf.tcp;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.beans.lbas.Action;
import de.solmevex.remoteconf.beans.lbas.LBusActionStatus;
import de.solmevex.remoteconf.beans.lbas.Reader;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.gui.progressmonitoring.LBasPackProgressMonitor;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.apache.commons.io.IOUtils;

public class MyLBasPackStatusHandler implements DLStatusHandler {

	/**
	 * Sorted by reader address. Entries are added the first time an address is seen and are never
	 * removed here, so the map builds up over every status this handler receives. The same
	 * instance is passed to the monitor and returned by getLastInfo.
	 */
	private final Map<Integer, LastInfo> lastInfo;
	private final LBasPackProgressMonitor progressMonitor;
	private final IntusDevice device;
	/**
	 * Null until the first payload parses. A payload that fails to parse leaves the previous value
	 * in place.
	 */
	private LBusActionStatus lastStatus;

	public MyLBasPackStatusHandler(IntusDevice device, LBasPackProgressMonitor progressMonitor) {
		this.device = device;
		this.progressMonitor = progressMonitor;
		lastInfo = new TreeMap<>();
	}

	@Override
	public void stop() {
	}

	@Override
	public void handleStatus(byte[] data) {
		handleXML(data);
	}

	/**
	 * A new JAXBContext is built on each call. On a JAXB or stream error the exception is logged
	 * and lbas stays null, so neither the stored state nor the monitor is touched.
	 */
	private void handleXML(byte[] data) {
		LBusActionStatus lbas = null;

		ByteArrayInputStream is = null;
		try {
			JAXBContext jaxbContext = JAXBContext.newInstance(LBusActionStatus.class);
			// create Unmarshaller
			Unmarshaller jaxbUnmarshaller = jaxbContext.createUnmarshaller();
			is = new ByteArrayInputStream(data);
			// parse without DTDs and external entities
			XMLInputFactory xif = XMLInputFactory.newFactory();
			xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader xsr = xif.createXMLStreamReader(is);
			lbas = (LBusActionStatus)jaxbUnmarshaller.unmarshal(xsr);
		} catch (JAXBException | XMLStreamException e) {
			MyLogger.getInstance().logException(e);
		} finally {
			IOUtils.closeQuietly(is);
		}

		if (lbas != null)
			handleStatus(lbas);
	}

	public LBusActionStatus getLastStatus() {
		return lastStatus;
	}

	/**
	 * The merge runs before the monitor call, so showStatus already sees the map updated with this
	 * status.
	 */
	private void handleStatus(LBusActionStatus lbas) {
		lastStatus = lbas;
		updateLastInfo(lbas);
		statusProgress(lbas);
	}

	private void statusProgress(LBusActionStatus lbas) {
		if (progressMonitor != null)
			progressMonitor.showStatus(device, lbas, lastInfo);
	}

	/**
	 * Every listed reader's entry takes the current action. Status and progress are copied only
	 * when present, so older values survive. For example, if one status gives reader 3 progress P
	 * and a later one gives it only status S, entry 3 ends up holding both S and P.
	 */
	private void updateLastInfo(LBusActionStatus lbas) {
		// get current action
		Action currentAction = lbas.getAction();
		// get the readers of the action
		List<Reader> rlist = currentAction.getReader();
		if (rlist == null)
			return;
		for (Reader currentReader : rlist) {
			Integer address = currentReader.getAddress();
			LastInfo info = lastInfo.get(address);
			if (info == null) {
				info = new LastInfo();
				lastInfo.put(address, info);
			}
			info.setAction(currentAction);

			if (currentReader.getStatus() != null)
				info.copyStatus(currentReader.getStatus());
			if (currentReader.getProgress() != null)
				info.copyProgress(currentReader.getProgress());
		}
	}

	public Map<Integer, LastInfo> getLastInfo() {
		return lastInfo;
	}

	@Override
	public void handleStatusFollows() {
		if (progressMonitor != null)
			progressMonitor.statusFollows(device);
	}
}
