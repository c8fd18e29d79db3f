package de.solmevex.remoteconf.tools;

import java.awt.Toolkit;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets an insert or replace through only if the whole text it would produce passes
 * {@link #verifyText(String)}; otherwise the document stays unchanged and a beep sounds. Removals
 * are not checked.
 */
public abstract class AbstractDocumentFilter extends DocumentFilter {

    public AbstractDocumentFilter() {
    }

    /**
     * @param text the complete document text after the edit.
     * @return true if the edit may be applied.
     */
    protected abstract boolean verifyText(String text);

    @Override
    public void insertString(DocumentFilter.FilterBypass fb, int offset, String string, AttributeSet attr)
            throws BadLocationException {
        // A null string inserts nothing, as AbstractDocument does.
        if (string == null) {
            return;
        }
        StringBuilder sb = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
        sb.insert(offset, string);
        if (verifyText(sb.toString())) {
            super.insertString(fb, offset, string, attr);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }

    @Override
    public void replace(DocumentFilter.FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
            throws BadLocationException {
        // A null text only removes the range.
        StringBuilder sb = new StringBuilder(fb.getDocument().getText(0, fb.getDocument().getLength()));
        sb.replace(offset, offset + length, text != null ? text : "");
        if (verifyText(sb.toString())) {
            super.replace(fb, offset, length, text, attrs);
        } else {
            Toolkit.getDefaultToolkit().beep();
        }
    }
}
