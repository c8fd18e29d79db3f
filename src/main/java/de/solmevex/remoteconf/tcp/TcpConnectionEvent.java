/*
 * Event object for a TCP connection change, whose source is either of two connection manager
 * types. It can carry the IOException subclass that caused the change. The one-argument
 * constructors leave that cause null.
 */
package de.solmevex.remoteconf.tcp;

import java.io.IOException;
import java.util.EventObject;

public class TcpConnectionEvent extends EventObject
{
    private Class<? extends IOException> cause;

    public TcpConnectionEvent(ConnectionManager source)
    {
        this(source, null);
    }

    public TcpConnectionEvent(de.solmevex.remoteconf.tcl.ConnectionManager source)
    {
        this(source, null);
    }

    public TcpConnectionEvent(ConnectionManager source, Class<? extends IOException> cause)
    {
        super(source);
        this.cause = cause;
    }

    public TcpConnectionEvent(de.solmevex.remoteconf.tcl.ConnectionManager source, Class<? extends IOException> cause)
    {
        super(source);
        this.cause = cause;
    }

    /**
     * Returns the exception class given at construction, or null when a one-argument constructor
     * was used.
     */
    public Class<? extends IOException> getCause()
    {
        return cause;
    }
}
