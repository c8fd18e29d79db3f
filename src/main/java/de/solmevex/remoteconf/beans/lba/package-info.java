/**
 * Puts every JAXB bean in this package into the lbusaction namespace with qualified elements under
 * the lba prefix.
 */
@XmlSchema(namespace = "http://www.solmevex.com/2018/lbusaction", elementFormDefault = XmlNsForm.QUALIFIED, xmlns = @XmlNs(prefix = "lba", namespaceURI = "http://www.solmevex.com/2018/lbusaction"))
package de.solmevex.remoteconf.beans.lba;

import javax.xml.bind.annotation.XmlNs;
import javax.xml.bind.annotation.XmlNsForm;
import javax.xml.bind.annotation.XmlSchema;
