/*
 * Sets up the shared multi-field editor for four decimal values joined by '.', up to three digits
 * each; each field gets its own decimal document, and values are parsed in base 10.
 */
package de.solmevex.remoteconf.gui.textfields.ipv4;

import javax.swing.text.Document;

public class IPv4AddressTextField extends AbstractByteStringTextField
{
    private static final int BYTE_COUNT = 4;
    private static final int BYTE_STRING_MAX_LENGTH = 3;
    private static final char DELIMITER = '.';

    public IPv4AddressTextField()
    {
        super(IPv4AddressTextField.BYTE_COUNT, IPv4AddressTextField.BYTE_STRING_MAX_LENGTH, IPv4AddressTextField.DELIMITER);
    }

    @Override
    protected Document createDocument()
    {
        return new DecimalIntDocument();
    }

    @Override
    protected int parseInteger(final String subString)
    {
        return Integer.parseInt(subString);
    }

    @Override
    protected String intToString(final int value)
    {
        // No zero padding, so a field holding 007 reads back as 7 in getText, while 0 stays 0.
        return String.valueOf(value);
    }
}
