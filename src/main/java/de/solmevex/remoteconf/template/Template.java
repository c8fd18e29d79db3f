/*
 * Holds XmlInfo entries keyed by string; the getter returns the live map, so callers edit it
 * directly.
 */
package de.solmevex.remoteconf.template;

import de.solmevex.remoteconf.xmldeviceconfig.rules.XmlInfo;

import java.util.HashMap;

public class Template {
	
	private final HashMap<String,XmlInfo> xmlInfos = new HashMap<>();
	
	public HashMap<String,XmlInfo> getXmlInfos() {
		return xmlInfos;
	}
	
}
