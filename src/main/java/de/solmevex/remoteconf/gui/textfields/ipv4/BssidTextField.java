/*
 * Sets up the shared multi-field editor for six hex pairs joined by ':', giving a total text limit
 * of 6*(2+1)-1 = 17 characters; each pair is parsed in base 16.
 */
package de.solmevex.remoteconf.gui.textfields.ipv4;

import javax.swing.text.Document;

public class BssidTextField extends AbstractByteStringTextField
{
    private static final int BYTE_COUNT = 6;
    private static final int BYTE_STRING_MAX_LENGTH = 2;
    private static final char DELIMITER = ':';

    public BssidTextField()
    {
        super(BssidTextField.BYTE_COUNT, BssidTextField.BYTE_STRING_MAX_LENGTH, BssidTextField.DELIMITER);
    }

    @Override
    protected Document createDocument()
    {
        return new HexIntDocument();
    }

    @Override
    protected int parseInteger(final String subString)
    {
        return Integer.parseInt(subString, 16);
    }

    @Override
    protected String intToString(final int value)
    {
        // Pads to two uppercase digits, so a field holding A reads back as 0A in getText.
        return String.format("%02X", value);
    }
}
