/*
 * Document for one hex field, passing its base type a two-character limit and the uppercase hex
 * digit set; the max-value check is switched off.
 */
package de.solmevex.remoteconf.gui.textfields.ipv4;

class HexIntDocument extends AbstractIntDocument
{
    private static final int LENGTH = 2;
    private static final String VALID_CHARACTERS = "0123456789ABCDEF";

    public HexIntDocument()
    {
        super(HexIntDocument.LENGTH, HexIntDocument.VALID_CHARACTERS);
    }

    @Override
    protected boolean isValidForMaxVal(final int offset, final String toAdd)
    {
        // zweistellige Hex-Werte liegen immer im Bytebereich
        return true;
    }
}
