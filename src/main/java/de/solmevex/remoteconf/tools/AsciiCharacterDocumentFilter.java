package de.solmevex.remoteconf.tools;

import java.nio.charset.CharsetEncoder;
import java.nio.charset.StandardCharsets;

import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Filter that ensures that only characters can be entered that are permitted by the US-ASCII 
 * character set. 
 */
public class AsciiCharacterDocumentFilter extends TextLengthDocumentFilter {
	
	private static final CharsetEncoder ASCII_ENCODER = StandardCharsets.US_ASCII.newEncoder();

	private AsciiCharacterDocumentFilter(int maxLength) {
		super(maxLength);
	}

	/**
     * Verify that the text only contains characters found in the ASCII character set and does not 
     * exceed a certain length.
     *
     * @param str text to verify
     * @return true if text only contains characters found in the ASCII character set 
     * and does not exceed a certain length.
     */
	@Override
    protected boolean verifyText(String str) {
    	// The length check runs first. canEncode is false for any character outside US-ASCII, e.g.
    	// "ä".
    	return super.verifyText(str) && ASCII_ENCODER.canEncode(str);
    }
	
	/**
	 * Installs the filter only on an AbstractDocument; other documents stay unfiltered. Returns
	 * the same field so calls can be chained.
	 */
	public static <T extends JTextComponent> T apply(T textField, int maxLength) {
		Document document = textField.getDocument();
		if (document instanceof AbstractDocument) {
			((AbstractDocument) document).
				setDocumentFilter(new AsciiCharacterDocumentFilter(maxLength));
		}
		return textField;
	}

}
