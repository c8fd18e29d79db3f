package de.solmevex.remoteconf.gui.textfields.ipv4;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Document for one byte field: it keeps only the valid characters, at most maxLength of them, and
 * lets the subclass veto values above the byte range.
 */
abstract class AbstractIntDocument extends PlainDocument
{
    private final int maxLength;
    private final String validChars;

    protected AbstractIntDocument(final int maxLength, final String validChars)
    {
        this.maxLength = maxLength;
        this.validChars = validChars;
    }

    /**
     * @param offset where toAdd is going to be inserted
     * @param toAdd the valid characters to insert, never empty
     * @return true if the text with toAdd inserted at offset is still an allowed value
     */
    protected abstract boolean isValidForMaxVal(int offset, String toAdd);

    /**
     * Invalid characters are dropped, e.g. "1a2" becomes "12" for decimal digits; characters beyond
     * maxLength are cut off. Nothing is inserted if the subclass rejects the resulting value.
     */
    @Override
    public void insertString(final int offset, final String str, final AttributeSet a) throws BadLocationException
    {
        if (str == null)
        {
            return;
        }

        final StringBuilder toAdd = new StringBuilder(str.length());
        final int free = this.maxLength - this.getLength();

        for (int i = 0; (i < str.length()) && (toAdd.length() < free); i++)
        {
            final char c = str.charAt(i);

            if (this.validChars.indexOf(c) >= 0)
            {
                toAdd.append(c);
            }
        }

        if ((toAdd.length() > 0) && this.isValidForMaxVal(offset, toAdd.toString()))
        {
            super.insertString(offset, toAdd.toString(), a);
        }
    }
}
