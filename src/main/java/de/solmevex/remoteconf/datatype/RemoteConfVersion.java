package de.solmevex.remoteconf.datatype;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version of Remote Conf
 */
public class RemoteConfVersion extends AbstractVersion {

    private static final String REGEX_VERSION = "(V\\d{1,2}\\.\\d{1,2}\\.\\d{1,2})(rc[0-9]{1,2})?"; 
    private static final String REGEX_VERSION_DEV = "(V\\d{1,2}\\.\\d{1,2}\\.\\d{1,2})(dev[0-9]{0,2})?"; 

    private static final Pattern PATTERN_VERSION = Pattern.compile(REGEX_VERSION);
    private static final Pattern PATTERN_VERSION_DEV = Pattern.compile(REGEX_VERSION_DEV);
    
    
    private RemoteConfVersion(int versionNumber, String versionString) throws NumberFormatException {
        super(versionNumber, versionString);
    }
    
    /**
     * Parses a version string
     * <pre>
     * Example Version strings:
     * V2.5.1
     * V2.5.1rc2
     * V2.10.2rc10
     * Example Development strings:
     * V2.5.1dev
     * V2.10.2dev11
     * V2.10.2dev20
     * </pre>
     * @return RemoteConfVersion instance.
     * Trailer numbering will be: 
     * 		- RC1-9 is encoded as 1-9 (only the first digit of the RC number is used)
     * 		- no trailer will be encoded as 9
     * 		- development version will use 0
     * @throws NumberFormatException when string is invalid
     */
    public static RemoteConfVersion parse(String versionString) throws NumberFormatException {
        int versionNumber = 0;

        // NumberFormatException extends IllegalArgumentException, so catching
        // IllegalArgumentException covers null, empty and malformed input alike.
        if (versionString == null) {
            throw new IllegalArgumentException("Version must not be null");
        } else if (versionString.isEmpty()) {
            throw new IllegalArgumentException("Version must not be empty");
        }

        // Release and rc strings are tried first. "V2.5.1" also fits the dev pattern, so this
        // order decides it.
        if (PATTERN_VERSION.matcher(versionString).matches()) {
            Matcher matcher = PATTERN_VERSION.matcher(versionString);
		    matcher.find();

		    int rc;
		    
		    if (matcher.group(2) != null) {
		    	// Only the first digit after "rc" is kept: "rc10" encodes as 1, so V2.10.2rc10
		    	// gives 200000 + 10000 + 20 + 1 = 210021.
		    	String rcString = matcher.group(2).substring(2, 3);
			    rc = Integer.parseInt(rcString);
		    } else {
		    	// No trailer adds 9, e.g. V2.5.1 gives 200000 + 5000 + 10 + 9 = 205019, above all
		    	// its rc builds.
		    	rc = 9;
		    }
		    
		    
		    versionNumber = encode(matcher.group(1)) + rc;
        	
        } else if (PATTERN_VERSION_DEV.matcher(versionString).matches()) {
        	// A dev string keeps its major, minor and patch numbers and uses 0 as trailer, so it
        	// ranks below the rc and release builds of the same version.
        	Matcher matcher = PATTERN_VERSION_DEV.matcher(versionString);
        	matcher.find();
        	versionNumber = encode(matcher.group(1));
        } else {
        	throw new NumberFormatException("Version does not match expected format " + versionString);
        }
        
        return new RemoteConfVersion(versionNumber, versionString);
    }

    /**
     * "V2.5.1" encodes as 200000 + 5000 + 10, leaving the last digit for the trailer.
     */
    private static int encode(String version) {
        String[] subVersions = version.split("\\.");
        return Integer.parseInt(subVersions[0].substring(1)) * 100000
                + Integer.parseInt(subVersions[1]) * 1000
                + Integer.parseInt(subVersions[2]) * 10;
    }
}
