package de.solmevex.remoteconf.datatype;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Version of the monitor
 */
public class MonitorVersion extends AbstractVersion {

    private static final String REGEX_VERSION = "\\d{1,4}\\.\\d{1,4}\\.\\d{1,4}"; 
    private static final String REGEX_TRAILER = "((DEV)|(RC[1-8]{1}))?"; 
    private static final String REGEX_FULL = REGEX_VERSION + REGEX_TRAILER;  
    
    private static final Pattern PATTERN_VERSION = Pattern.compile(REGEX_VERSION);
    private static final Pattern PATTERN_FULL = Pattern.compile(REGEX_FULL);
    
    /**
     * First monitor version capable of TclConfig
     */
    public static final MonitorVersion TCLCONFIG_CAPABLE = MonitorVersion.parse("0.98.59dev");


    private MonitorVersion(long versionNumber, String versionString) {
        super(versionNumber, versionString);
    }
    
    /**
     * Parses a version string
     * 
     * @param versionString 4 digits max per dot-seperated section
     * Example: "0.1.15RC5"
     * @return MonitorVersion element
     * @throws IllegalArgumentException when the given version is null or empty
     * @throws NumberFormatException there was a problem deparsing the given string
     */
    public static MonitorVersion parse(String versionString) throws NumberFormatException {
        long versionNumber = 0;
        
        if (versionString == null) {
            throw new IllegalArgumentException("Version must not be null");
        } else if (versionString.isEmpty()) {
            throw new IllegalArgumentException("Version must not be empty");
        }
        
        // Uppercasing lets lowercase "dev" and "rc" trailers match; the stored version string is
        // the uppercased form.
        versionString = versionString.toUpperCase();
        
        if (PATTERN_FULL.matcher(versionString).matches()) {
        	
        	Matcher matcher = PATTERN_VERSION.matcher(versionString);
		    // The full pattern already matched, so this find always succeeds and yields the
		    // leading numeric part.
		    matcher.find();
		    
		    String version = matcher.group(0);
		    String trailer = versionString.substring(version.length());  // "DEV" | "RC8" | "" ...
		    String[] subVersions = version.split("\\.");
		    
		    // Weights 1000000000, 100000 and 10 give each section its four digits and leave the last
		    // digit for the trailer, e.g. "0.1.15RC5" gives 100000 + 150 + 5 = 100155.
		    versionNumber = Integer.parseInt(subVersions[0]) * 1000000000L;
        	versionNumber += Integer.parseInt(subVersions[1]) * 100000;
        	versionNumber += Integer.parseInt(subVersions[2]) * 10;
		    
		    // DEV adds 0, RC1 to RC8 add 1 to 8, and a release without trailer adds 9, so a
		    // release gets a higher number than its candidates.
		    if ("DEV".equals(trailer)) {
		    	versionNumber += 0;
		    } else if (trailer.contains("RC")) {
		    	versionNumber += Integer.parseInt(trailer.substring(2));
		    } else if (trailer.isEmpty()) {
		    	versionNumber += 9;
		    }
        } else {
        	throw new NumberFormatException("Monitor version does not match expected format");
        }
        
        return new MonitorVersion(versionNumber, versionString);
    }
}
