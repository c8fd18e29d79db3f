/*
 * Builds the XML node tree behind the LBus panels and keeps reader settings consistent when bus
 * settings change. The constructor creates a "tclconfig" root with a common node holding the
 * shared key and the customer-key-only flag. Under the root it adds two lbus nodes selected by id,
 * each with wiring, protocol, easy addressing, key and eight reader nodes selected by address.
 * Listeners tie these together: a wiring change resets the reader modes on both buses, a protocol
 * change resets only its own bus, and any reader mode change notifies the UpdateReceiver.
 */
package de.solmevex.remoteconf.gui.panels.config.lbus;

import de.solmevex.remoteconf.tools.interfaces.UpdateReceiver;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeBooleanNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeEnumerationNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeParentNode;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeRoot;
import de.solmevex.remoteconf.xmldeviceconfig.binding.XmlTreeStringNode;
import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class LBusXmlTreeModel {
	/**
	 * Contains necessary information about the project/device. 
	 */
	final XmlInfo xmlInfo;
	final XmlTreeRoot xtRoot;
	final XmlTreeParentNode xtLBusCommon;
	final XmlTreeStringNode xtKeyCommon;
	final XmlTreeBooleanNode xtAESCustomerKeyOnly;
	final XmlTreeParentNode[] xtLBus = new XmlTreeParentNode[2];
	final XmlTreeEnumerationNode[] xtProtocol = new XmlTreeEnumerationNode[2];
	final XmlTreeBooleanNode[] xtEasyAddressing = new XmlTreeBooleanNode[2];
	final XmlTreeStringNode[] xtKey = new XmlTreeStringNode[2];
	final XmlTreeEnumerationNode[] xtWiring = new XmlTreeEnumerationNode[2];
	/**
	 * Indexed as [bus - 1][address - 1]; for example, reader address 3 on bus 2 is xtReader[1][2].
	 */
	final XmlTreeParentNode[][] xtReader = new XmlTreeParentNode[2][8];
	final XmlTreeEnumerationNode[][] xtReaderMode = new XmlTreeEnumerationNode[2][8];
	final XmlTreeBooleanNode[][] xtReaderEncryption = new XmlTreeBooleanNode[2][8];
	final XmlTreeEnumerationNode[][] xtReaderPort = new XmlTreeEnumerationNode[2][8];
	private final UpdateReceiver updateReceiver;
	
	/**
	 * Constructor for LBus panels. Manages the XMLTreeModel and takes an 
	 * UpdateReceiver implementation to update the main XMLTree on changes.
	 * 
	 * @param updateReceiver Reference to main tree. Allows to update the tree on changed GUI values.
	 */
	public LBusXmlTreeModel (final XmlInfo xmlInfo, final UpdateReceiver updateReceiver) {
		// updateReceiver is stored before any listener is attached, because every handler ends up
		// calling it.
		this.updateReceiver = updateReceiver;
		this.xmlInfo = xmlInfo;
		this.xtRoot = new XmlTreeRoot(xmlInfo, "tclconfig");
		this.xtLBusCommon = new XmlTreeParentNode(xtRoot, xmlInfo, "lbus-common");
		this.xtKeyCommon = new XmlTreeStringNode(xtLBusCommon, xmlInfo, "key");
		this.xtAESCustomerKeyOnly = new XmlTreeBooleanNode(xtLBusCommon, xmlInfo, "aes-customer-key-only");
		
		for (int lbusId = 1; lbusId <= 2; lbusId++) {
			int lbusIndex = lbusId - 1;
			// The id goes into the node's path as a predicate, so bus 2 maps to lbus[@id='2'].
			xtLBus[lbusIndex] = new XmlTreeParentNode(xtRoot, xmlInfo, "lbus[@id='" + lbusId + "']");
			xtWiring[lbusIndex] = new XmlTreeEnumerationNode(xtLBus[lbusIndex], xmlInfo, "wiring");
			xtProtocol[lbusIndex] = new XmlTreeEnumerationNode(xtLBus[lbusIndex], xmlInfo, "protocol");
			xtEasyAddressing[lbusIndex] = new XmlTreeBooleanNode(xtLBus[lbusIndex], xmlInfo, "easy-addressing");
			xtKey[lbusIndex] = new XmlTreeStringNode(xtLBus[lbusIndex], xmlInfo, "key");
			// Each bus gets its own handler, but every handler clears both buses.
			xtWiring[lbusIndex].addPropertyChangeListener("value", new WiringChangeHandler());
			// The handler captures the 1-based bus number, so only that bus is cleared.
			xtProtocol[lbusIndex].addPropertyChangeListener("value", new ProtocolChangeHandler(lbusId));
			for (int rdrAddr = 1; rdrAddr <= 8; rdrAddr++) {
				int rdrIndex = rdrAddr - 1;
				xtReader[lbusIndex][rdrIndex] = new XmlTreeParentNode(xtLBus[lbusIndex], xmlInfo, "reader[@address='" + rdrAddr + "']");
				xtReaderMode[lbusIndex][rdrIndex] = new XmlTreeEnumerationNode(xtReader[lbusIndex][rdrIndex], xmlInfo, "mode");
				xtReaderMode[lbusIndex][rdrIndex].addPropertyChangeListener("value", new ReaderModeChangeHandler());
				xtReaderEncryption[lbusIndex][rdrIndex] = new XmlTreeBooleanNode(xtReader[lbusIndex][rdrIndex], xmlInfo, "encryption");
				xtReaderPort[lbusIndex][rdrIndex] = new XmlTreeEnumerationNode(xtReader[lbusIndex][rdrIndex], xmlInfo, "port");
			}
		}
	}

	/**
	 * Clear all LBus readers if the LBus wiring changes. 
	 */
	private class WiringChangeHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			// clear both LBusses if wiring changes
			clearLBus(1, 2);
		}
	}

	/**
	 * Clear all LBus readers if the LBus protocol changes.
	 */
	private class ProtocolChangeHandler implements PropertyChangeListener {
		private final int lbusId;
		
		public ProtocolChangeHandler(int lbusId) {
			this.lbusId = lbusId;
		}
		
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			clearLBus(lbusId);
		}
	}

	/**
	 * Propagates LBus reader mode changes to {@link UpdateReceiver}.
	 */
	private class ReaderModeChangeHandler implements PropertyChangeListener {
		@Override
		public void propertyChange(PropertyChangeEvent evt) {
			updateReceiver.update();
		}
	}

	private void clearLBus(int... lbusIds) {
		for (int lbusId: lbusIds) {
			int lbusIndex = lbusId - 1;
			// Loops from 1 to 8 and subtracts one, so all eight reader slots of the bus are reset.
			for (int rdrIndex = 1; rdrIndex <= 8; rdrIndex++) {
				// reset reader mode to the enumeration's default element
				final XmlTreeEnumerationNode node = xtReaderMode[lbusIndex][rdrIndex-1];
				// Each reset is a value change on a reader mode node, so ReaderModeChangeHandler
				// may also call update for it.
				node.setValue(node.getEnumeration().getDefaultElement());
			}
		}
		// One more update follows after all the listed buses are reset.
		updateReceiver.update();
	}
	
	public XmlTreeRoot getXtRoot() {
		return xtRoot;
	}
	
	/**
	 * Removes the read-only rule from every reader whose mode equals its enumeration's default,
	 * such as the readers reset by clearLBus; readers with any other mode keep their rules.
	 * getValue must not return null here, because equals is called on its result.
	 */
	public void clearReadOnlyReaders() {
		for (int lbusId = 1; lbusId <= 2; lbusId++) {
			int lbusIndex = lbusId - 1;
			for (int rdrAddr = 1; rdrAddr <= 8; rdrAddr++) {
				int rdrIndex = rdrAddr - 1;
				XmlTreeParentNode xtReadOnlyRdr = xtReader[lbusIndex][rdrIndex];
				XmlTreeEnumerationNode xtReadOnlyLbusMode = xtReaderMode[lbusIndex][rdrIndex];
				if (xtReadOnlyLbusMode.getValue().equals(xtReadOnlyLbusMode.getEnumeration().getDefaultElement())) {
					xtReadOnlyRdr.removeReadOnlyRule();
				}
			}
		}
	}
}
