package de.solmevex.remoteconf.tools;

import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.DocumentFilter;

import org.apache.commons.lang3.StringUtils;

public class HexDocumentFilter extends TextLengthDocumentFilter {

	/**
	 * Only uppercase hex digits match. insertString and replace upper-case their text first, e.g.
	 * "ab" becomes "AB", so typed lowercase input can meet this pattern.
	 */
	private static final String REGEX_HEX = "\\A[0-9A-F]*\\Z"; // line delimiters EXCLUDED

	private static final Pattern PATTERN_HEX = Pattern.compile(REGEX_HEX);

	private HexDocumentFilter(int maxLength) {
		super(maxLength);
	}

	/**
     * Verify that the text contains only hexadecimal characters and does not exceed a certain
     * length.
     *
     * @param str hexadecimal String
     * @return true if text contains only hexadecimal characters and does not exceed a certain 
     * length.
     */
	@Override
    protected boolean verifyText(String str) {
    	return super.verifyText(str) && PATTERN_HEX.matcher(str).matches();
    }
	
    @Override
    public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr) 
    		throws BadLocationException {
        // StringUtils.upperCase returns null for null input instead of throwing.
        super.insertString(fb, offset, StringUtils.upperCase(string), attr);
    }
    
    @Override
    public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
    		throws BadLocationException {
        super.replace(fb, offset, length, StringUtils.upperCase(text), attrs);
    }
	
	/**
	 * Installs the filter only on an AbstractDocument; other documents stay unfiltered. Returns
	 * the same field so calls can be chained.
	 */
	public static JTextField apply(JTextField textField, int maxLength) {
		Document document = textField.getDocument();
		if (document instanceof AbstractDocument) {
			((AbstractDocument) document).
				setDocumentFilter(new HexDocumentFilter(maxLength));
		}
		return textField;
	}
}
