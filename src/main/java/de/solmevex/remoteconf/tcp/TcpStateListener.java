/*
 * Listener interface that is told, through a TcpConnectionEvent, when a TCP connection has been
 * lost.
 */
package de.solmevex.remoteconf.tcp;

import java.util.EventListener;

public interface TcpStateListener extends EventListener
{
    
    public void tcpConnectionlost(TcpConnectionEvent event);
    
}
