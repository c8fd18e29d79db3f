/*
 * Restricts a Swing text field to XML-valid text of at most a given length, adding a length check
 * to the parent filter's character check.
 */
package de.solmevex.remoteconf.tools;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

public class TextLengthDocumentFilter extends XMLValidTextDocumentFIlter {

    private final int maxLength;

    TextLengthDocumentFilter(int maxLength) {
        this.maxLength = maxLength;
    }

    @Override
    protected boolean verifyText(String text) {
        // The XML check runs first, so a text with invalid characters gets that error even when it
        // is also too long.
        boolean sval = super.verifyText(text);
        if(!sval) {
            return sval;
        }
        return text.length() <= maxLength;
    }

    /**
     * Fields whose document is not an AbstractDocument are left unfiltered. The field is returned
     * so the call can be chained.
     */
    public static JTextField apply(JTextField textField, int maxLength) {
        Document document = textField.getDocument();
        if (document instanceof AbstractDocument) {
            ((AbstractDocument) document).setDocumentFilter(new TextLengthDocumentFilter(maxLength));
        }
        return textField;
    }

}
