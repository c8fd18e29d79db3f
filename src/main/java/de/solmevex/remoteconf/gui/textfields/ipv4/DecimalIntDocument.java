package de.solmevex.remoteconf.gui.textfields.ipv4;

import javax.swing.text.BadLocationException;

/**
 * Up to three decimal digits with a value of at most 255.
 */
class DecimalIntDocument extends AbstractIntDocument
{
    private static final int LENGTH = 3;
    private static final String VALID_CHARACTERS = "0123456789";
    private static final int MAX_VALUE = 255;

    public DecimalIntDocument()
    {
        super(DecimalIntDocument.LENGTH, DecimalIntDocument.VALID_CHARACTERS);
    }

    /**
     * E.g. "25" plus "6" at the end gives 256 and is rejected, "2" plus "5" gives 25.
     */
    @Override
    protected boolean isValidForMaxVal(final int offset, final String toAdd)
    {
        try
        {
            final StringBuilder text = new StringBuilder(this.getText(0, this.getLength()));
            text.insert(offset, toAdd);
            return Integer.parseInt(text.toString()) <= DecimalIntDocument.MAX_VALUE;
        }
        catch (final BadLocationException ble)
        {
            throw new IllegalStateException(ble);
        }
    }
}
