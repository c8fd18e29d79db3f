package de.solmevex.remoteconf.xml.adapter;

import de.solmevex.remoteconf.datatype.RemoteConfVersion;

import javax.xml.bind.annotation.adapters.XmlAdapter;

/**
 * Adaptor fuer JAXB, um eine {@link RemoteConfVersion} in einen
 * String um zu wandeln und zurueck.
 */
public class RemoteConfVersionAdapter extends XmlAdapter<String, RemoteConfVersion> {
	@Override
	public RemoteConfVersion unmarshal(String v) throws Exception {
		return RemoteConfVersion.parse(v);
	}

	@Override
	public String marshal(RemoteConfVersion v) throws Exception {
		return v.toString();
	}
}
