package de.solmevex.remoteconf.datatype;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.tools.FileHelper;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.security.auth.x500.X500Principal;

/**
 * Represents an X.509 certificate, optionally PEM64 encoded
 * <p>
 * Creation of an instance is done with {@link #read(File, int, boolean)}
 */
public final class X509Cert extends AbstractCryptographicElement {

	private static final String X509 = "X.509";
	private static final String PKCS12 = "pkcs12";

	private static final String CN_REGEX = "CN=([^,]*)(,|\\z)";
	private static final java.util.regex.Pattern CN_PATTERN = java.util.regex.Pattern.compile(CN_REGEX);

	private static final int MAX_SIZE_PEM = 49152;

	private final String commonName;

    private X509Cert(String commonName, byte[] data) {
    	super(data);
        this.commonName = commonName;
    }

    public String getCommonName() {
        return commonName;
    }

	/**
	 * Reads, checks and parses a file containing an X.509 certificate. The file may contain at maximum 24576 bytes,
	 * or {@value #MAX_SIZE_PEM} bytes if PEM encoding is required.
	 * The certificate may be optionally PEM64-encoded.
	 *
	 * A maximum number of certificates in the file can be defined with chainSizeLimit
	 * Each problem (file could not be read etc.) shall be logged.
	 * 
	 * @param file the file to read
	 * @param chainSizeLimit maximum number of certificates allowed to be in the file. Must be >= 1.
	 * @param pemOnly whether the file must be PEM encoded
	 * @return The {@link X509Cert} instance or <code>null</code>
	 * @throws IllegalArgumentException if chainSizeLimit < 1
	 */
	public static X509Cert read(File file, int chainSizeLimit, boolean pemOnly) {
		// Not caught below: an invalid limit reaches the caller as an exception instead of a
		// logged null.
		if (chainSizeLimit < 1) {
			throw new IllegalArgumentException("Chain size limit must be >= 1");
		}

		X509Cert cert = null;

		try {
			// PEM-only input may be up to 49152 bytes, twice the 24576 allowed when DER is also
			// accepted.
			int maxSize = pemOnly ? MAX_SIZE_PEM : 24576;
			final byte[] data = FileHelper.readWithLimit(file, maxSize);

			// Runs before parsing so PEM data holding keys or too many certificates is rejected,
			// even though the factory would read just the first certificate.
			checkPem(data, chainSizeLimit, pemOnly);

			// CertificateFactory accepts DER or Base64 PEM and returns only the first certificate
			// in the data, so for a chain the common name comes from its first entry.
			final X509Certificate c = parseDerOrBase64EncodedCert(data);
			final String commonName = getCommonNameOf(c);

			if (commonName == null) {
				// Thrown here so a subject without CN goes through the same logging path and read
				// returns null.
				throw new CertificateException("Unable to determine common name attribute");
			}

			cert = new X509Cert(commonName, data);
		} catch (IOException e) {
			MyLogger.getInstance().logFileIOException(e);
		} catch (CertificateException e) {
			final String fileName = file.getName();
			MyLogger.getInstance().logCertificateException(fileName, e);
		}

		return cert;
	}

	private static void checkPem(byte[] data, int chainSizeLimit, boolean pemOnly) throws CertificateException {
		PemFile pemFile = PemFile.read(data);
		// A file without PEM headers skips all chain checks; it is rejected only when pemOnly is
		// set, otherwise it is handed to the factory as DER.
		if (pemFile.isValid()) {
			if (!pemFile.containsCertificate()) {
				throw new CertificateException("PEM file does not contain any X.509 certificate");
			} else if (!pemFile.containsJustCertificates()) {
				throw new CertificateException("PEM file may not contain any other elements than X.509 certificates");
			} else if (pemFile.getCertificateCount() > chainSizeLimit) {
				// With a limit of 1 the message speaks of a single certificate instead of a chain
				// size.
				if (chainSizeLimit > 1) {
					throw new CertificateException("PEM file exceeds the maximum certificate chain size of " + chainSizeLimit);
				}
				throw new CertificateException("PEM file may not contain more than a single X.509 certificate");
			}
		} else if (pemOnly) {
			throw new CertificateException("File is not a valid PEM file");
		}
	}

    private static X509Certificate parseDerOrBase64EncodedCert(byte[] data) throws CertificateException {
        CertificateFactory certificateFactory = CertificateFactory.getInstance(X509);
        InputStream istream = new ByteArrayInputStream(data);
        return (X509Certificate) certificateFactory.generateCertificate(istream);
    }

	@Deprecated
    private static X509Certificate parsePkcs12EncodedCert (byte[] data, char[] password) throws KeyStoreException, NoSuchAlgorithmException, CertificateException, IOException {
        KeyStore store = KeyStore.getInstance(PKCS12);

        InputStream istream = new ByteArrayInputStream(data);

        store.load(istream, password);

        String alias = store.aliases().nextElement();
        Certificate cert = store.getCertificate(alias);
        return (X509Certificate) cert;
    }

	private static String getCommonNameOf(X509Certificate cert) {
		final X500Principal principal = cert.getSubjectX500Principal();
		// getName returns the RFC 2253 form, e.g. "CN=host,O=Org", from which the first CN value
		// up to a comma or the end is taken.
		final String name = principal.getName();
		final Matcher matcher = CN_PATTERN.matcher(name);

		return matcher.find() ? matcher.group(1) : null;
	}

}
