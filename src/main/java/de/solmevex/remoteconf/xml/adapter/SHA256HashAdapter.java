/*
 * Converts a 32-byte SHA-256 digest to and from a hex string for JAXB, passing null through in
 * both directions and rejecting any other length with an IllegalArgumentException.
 */
package de.solmevex.remoteconf.xml.adapter;

import javax.xml.bind.annotation.adapters.XmlAdapter;

import org.bouncycastle.util.encoders.Hex;

/**
 * Konvertierungsmethoden um einen SHA256-Hash in einer XML zu speichern (Hex-String)
 */
public class SHA256HashAdapter extends XmlAdapter<String, byte[]> {
	@Override
	public byte[] unmarshal(String v) throws Exception {
		byte[] hash = null;
		if (v != null) {
			hash = Hex.decode(v);
		}
		// The length is checked after decoding, so 64 hex characters give 32 bytes and pass, while
		// 62 characters give 31 bytes and throw.
		if (hash != null && hash.length != 32) {
			throw new IllegalArgumentException();
		}
		return hash;
	}

	@Override
	public String marshal(byte[] v) throws Exception {
		String hashString = null;
		if (v != null) {
			if (v.length != 32) {
				throw new IllegalArgumentException();
			}
			hashString = Hex.toHexString(v);
		}
		return hashString;
	}
}
