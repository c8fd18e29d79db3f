/*
 * Reads and writes a device list as one XML document with a fixed root element whose children are
 * marshalled DeviceInfo beans. Serialization writes each device's info as a fragment under the
 * root. Deserialization is always validated against the schema; each child is unmarshalled,
 * wrapped in a new IntusDevice and appended to the given collection.
 */
package de.solmevex.remoteconf.xml;

import de.solmevex.remoteconf.beans.DeviceInfo;
import de.solmevex.remoteconf.datatype.IntusDevice;

import java.util.Collection;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class DeviceListXmlProcessor extends AbstractXmlProcessor<Collection<IntusDevice>>{

	private static final String ROOT_DEVICELIST = "INTUS_RemoteConf";

	public DeviceListXmlProcessor(String affectedObject, String fileName) {
		super(affectedObject, fileName);
	}

	@Override
	protected boolean isValidatingOnDeserialization() {
		return true;
	}

	@Override
	protected void doMarshal(Collection<IntusDevice> devices, Document dom) throws JAXBException {
		Element rootElement = createElement(dom, null, ROOT_DEVICELIST);
		dom.appendChild(rootElement);
		for (IntusDevice device : devices){
			marshal(device.getDeviceInfo(), rootElement, DeviceInfo.class);
		}
	}

	@Override
	protected boolean doUnmarshal(Collection<IntusDevice> devices, Document dom, XPath xpath) throws JAXBException, XPathExpressionException {
		jc = JAXBContext.newInstance(DeviceInfo.class);
		// Every child of the root is read as a DeviceInfo whatever its name; only the schema check
		// limits what appears there.
		NodeList nodes = (NodeList)xpath.evaluate("/" + ROOT_DEVICELIST + "/*", dom, XPathConstants.NODESET);
		if (nodes != null){
			for (int i = 0; i < nodes.getLength(); i++){
				DeviceInfo deviceInfo = (DeviceInfo) jc.createUnmarshaller().unmarshal(nodes.item(i));	
				IntusDevice device = new IntusDevice(deviceInfo.getSerial());
				// Devices loaded from the document start marked as not up.
				device.setUp(false);
				device.setDeviceInfo(deviceInfo);
				devices.add(device);
			}
		}
		// Always true once reached; failures arrive as exceptions, which deserialize turns into
		// false.
		return true;
	}
}
