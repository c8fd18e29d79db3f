/*
 * Holds a byte array and exposes it as Base64 text.
 */
package de.solmevex.remoteconf.datatype;

import org.bouncycastle.util.encoders.Base64;

/**
 * base class for e.g. cryptographic keys or certificates
 */
abstract class AbstractCryptographicElement
{
	/**
	 * 24 * 1024 = 24576 bytes.
	 */
	protected final static int MAX_SIZE_BYTES = 24 * 1024;
	
	private final byte[] data;

	protected AbstractCryptographicElement(byte[] data)
	{
		this.data = data;
	}

	public String getDataBase64String()
	{
		// Encodes anew on every call; nothing is cached.
		return Base64.toBase64String(data);
	}
}
