package de.solmevex.remoteconf.datatype;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Represents a PEM file which contains zero or more Base64 encoded binary structures.
 * <p>
 * Creation of an instance is done with {@link #read(byte[])}
 */
public final class PemFile {

	private static final String HEADER_CERTIFICATE_REGEX = "-----BEGIN .*CERTIFICATE-----";
	private static final String HEADER_PRIVATE_KEY_REGEX = "-----BEGIN .*PRIVATE KEY-----";
	private static final String PEM_HEADER_REGEX = "-----BEGIN .*-----";
	
	private static final java.util.regex.Pattern HEADER_CERTIFICATE_PATTERN = java.util.regex.Pattern.compile(HEADER_CERTIFICATE_REGEX);
	private static final java.util.regex.Pattern HEADER_PRIVATE_KEY_PATTERN = java.util.regex.Pattern.compile(HEADER_PRIVATE_KEY_REGEX);
	private static final java.util.regex.Pattern PEM_HEADER_PATTERN = java.util.regex.Pattern.compile(PEM_HEADER_REGEX);
	
	private boolean valid;
	private int headerCount = 0;
	private int certificateCount = 0;
	private boolean containsPrivateKey = false;
	
	/**
	 * Counts every "-----BEGIN ...-----" match; END lines and the Base64 bodies are never looked
	 * at. Since '.' does not cross line breaks, each match stays within one line.
	 */
	private PemFile(String pemData) {
		Matcher matcher = PEM_HEADER_PATTERN.matcher(pemData);
        while (matcher.find()) {
        	// Stays false for empty or header-less data such as DER binary.
        	valid = true;
        	String header = matcher.group();
        	headerCount++;
        	// Any label ending in CERTIFICATE counts, e.g. "TRUSTED CERTIFICATE"; any label ending
        	// in PRIVATE KEY sets the key flag, e.g. "ENCRYPTED PRIVATE KEY".
        	certificateCount += HEADER_CERTIFICATE_PATTERN.matcher(header).matches() ? 1 : 0;
        	containsPrivateKey |= HEADER_PRIVATE_KEY_PATTERN.matcher(header).matches();
        }
	}
	
	/**
     * Reads and parses the data of a PEM file.
     * Does not check for matching headers (e.g. cert-begin with key-end) or other invalid data.
     * No Base64 decoding is performed so invalid Base64 data is not detected either.
     * Use this for grabbing PEM data which might be malformed in other aspects as well.
     * 
     * @param data raw file content, interpreted as US-ASCII
     * @return the parsed PEM file
     */
    public static PemFile read(byte[] data) {
    	// Bytes outside ASCII decode to replacement characters, so binary data converts without
    	// error and simply yields no headers.
    	String dataString = new String(data, StandardCharsets.US_ASCII);
    	return new PemFile(dataString);
    }
	
	/**
	 * The file is flagged as valid if it contains at least one PEM header
	 */
	public boolean isValid() {
		return valid;
	}
	
	/**
	 * @return true if the PEM file contains X.509 Certificates
	 */
	public boolean containsCertificate() {
		return certificateCount > 0;
	}
	
	/**
	 * @return true if the PEM file contains a private key
	 */
	public boolean containsPrivateKey() {
		return containsPrivateKey;
	}
		
	/**
	 * @return number of PEM begin headers the file contains
	 */
	public int getHeaderCount() {
		return headerCount; 
	}

	
	/**
	 * @return number of X.509 certificate blocks the file contains.
	 * If the file also contains other structures they are ignored.
	 */
	public int getCertificateCount() {
		return certificateCount; 
	}
	
	/**
	 * @return true if file is a chain of certificates without any other elements
	 * like a private key etc.
	 */
	public boolean containsJustCertificates() {
		// The valid check is needed because data without any header has 0 certificates and 0
		// headers, which would otherwise count as equal.
		return valid && this.getCertificateCount() == this.getHeaderCount(); 
	}

}
