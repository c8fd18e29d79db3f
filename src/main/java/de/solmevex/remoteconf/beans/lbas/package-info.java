/**
 * Puts every JAXB bean in this package into the lbusactionstatus namespace with qualified elements
 * under the lbas prefix.
 */
@XmlSchema(namespace = "http://www.solmevex.com/2018/lbusactionstatus", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(prefix = "lbas", namespaceURI = "http://www.solmevex.com/2018/lbusactionstatus"))
package de.solmevex.remoteconf.beans.lbas;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
