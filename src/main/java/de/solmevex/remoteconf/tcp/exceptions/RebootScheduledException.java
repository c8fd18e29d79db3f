/*
 * Memberless DisconnectException subtype that marks a disconnect by its type alone.
 */
package de.solmevex.remoteconf.tcp.exceptions;

public class RebootScheduledException extends DisconnectException
{
    
}
