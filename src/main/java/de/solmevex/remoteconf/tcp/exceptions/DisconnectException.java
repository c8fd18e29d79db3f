/*
 * IOException with the fixed message "hint disconnect", used as the base type for specific
 * disconnect reasons.
 */
package de.solmevex.remoteconf.tcp.exceptions;

import java.io.IOException;

public class DisconnectException extends IOException
{
    
    public DisconnectException()
    {
        super("hint disconnect");
        // Setting the cause now, even to null, makes any later initCause call throw
        // IllegalStateException.
        initCause(null);
    }
    
}
