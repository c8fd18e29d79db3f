package de.solmevex.remoteconf.datatype;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.tools.FileHelper;

import java.io.File;
import java.io.IOException;
import java.security.KeyException;

/**
 * Represents a private key, optionally PEM encoded
 * <p>
 * Creation of an instance is done with {@link #read(File)}
 */
public class PrivateKey extends AbstractCryptographicElement {

	private PrivateKey(byte[] data) {
		super(data);
	}
	
	/**
	 * Reads, checks and parses a file containing a private key. The file may contain at maximum 24576 bytes.
	 * The private key may be optionally PEM64-encoded.
	 * Each problem (file could not be read etc.) shall be logged.
	 * 
	 * @return the resulting instance if successfully read and parsed, else <code>null</code>.
	 */
	public static PrivateKey read(File file) {
		final String fileName = file.getName();
		PrivateKey key = null;

		try {
			// A limit of 24576 bytes is passed to readWithLimit; an IOException is logged and the
			// method returns null.
			final byte[] data = FileHelper.readWithLimit(file, 24576L);

			checkPem(data);

			key = new PrivateKey(data);
		} catch (IOException e) {
			MyLogger.getInstance().logFileIOException(e);
		} catch (KeyException e) {
			MyLogger.getInstance().logPrivateKeyError(fileName, e);
		}

		return key;
	}

	private static void checkPem(byte[] data) throws KeyException {
		PemFile pemFile = PemFile.read(data);
		// Data without any PEM header is accepted unchecked as a binary key; only PEM data lacking
		// a PRIVATE KEY header is rejected.
		if (pemFile.isValid() && !pemFile.containsPrivateKey()) {
			throw new KeyException("PEM file does not contain a private key");
		}
	}
}
