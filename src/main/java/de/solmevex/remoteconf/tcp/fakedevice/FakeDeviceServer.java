/*
 * Simulated device that listens on TCP port 3121 and answers the client protocol for tests. An
 * acceptor task submits one dispatcher per accepted socket to a shared thread pool. Each
 * dispatcher reads requests, picks a responder by command and runs it on its own thread, and the
 * responder then carries on the rest of that exchange on the same socket. Only "features" and
 * "file get" are answered; other commands are only logged.
 */
package de.solmevex.remoteconf.tcp.fakedevice;

import de.solmevex.remoteconf.tools.Debug;

import java.io.IOException;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.apache.commons.io.IOUtils;

public class FakeDeviceServer
{
    ServerSocket sockTcp;
    /**
     * Up to 500 threads: the acceptor permanently occupies one, and each open connection occupies
     * another.
     */
    ScheduledExecutorService executor = Executors.newScheduledThreadPool(500);
    
    public FakeDeviceServer()
    {
        try
        {
            sockTcp = new ServerSocket(3121);
        }
        catch (IOException e)
        {
            // Construction fails with an unchecked exception when the port cannot be bound, for
            // example when it is already in use.
            throw new java.io.UncheckedIOException("Cannot open TCP port 3121", e);
        }
        
        executor.submit(new Acceptor());
    }
    
    private class Acceptor implements Runnable
    {
        @Override
        public void run()
        {
            // Accept failures are printed and the loop keeps accepting; nothing stops this loop.
            while (true)
            {
                try
                {
                    Socket s = sockTcp.accept();
                    executor.submit(new FakeDeviceDispatcher(s));
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
    }
    
    private class FakeDeviceDispatcher implements Runnable
    {
        private final Socket sock;
        private final byte[] buf = new byte[2048];
        
        private FakeDeviceDispatcher(Socket sock)
        {
            this.sock = sock;
        }
        
        @Override
        public void run()
        {
            try
            {
                final InputStream istream = sock.getInputStream();
                
                while (true)
                {
                    // Each read is taken as exactly one complete request; end of stream (-1)
                    // closes the socket and ends this connection's thread.
                    int bytes = istream.read(buf);
                    if (bytes < 0)
                    {
                        IOUtils.closeQuietly(sock);
                        return;
                    }
                    String str = new String(buf, 0, bytes, StandardCharsets.UTF_8);
                    
                    // request layout: 3-character id, space, command, CRLF
                    String id = str.substring(0, 3);
                    // The request layout is a 3-character id, a space, the command and CRLF. For
                    // example, the 14 bytes "a1b features\r\n" give id "a1b" and substring(4, 12),
                    // which is "features".
                    String command = str.substring(4, bytes - 2);
    
                    final AbstractCommandResponder responder;
                    if ("features".equals(command))
                    {
                        responder = new FeaturesCommandResponder(sock, id);
                    }
                    else if (command.startsWith("file get"))
                    {
                        // Offset 13 is the 4-byte prefix plus the 9 characters of "file get ". For
                        // example, "xyz file get /info/lbus.svg\r\n" yields "/info/lbus.svg".
                        final String fileName = str.substring(13, bytes - 2);
                        responder = new FileGetCommandResponder(sock, id, fileName);
                    }
                    else
                    {
                        responder = null;
                        Debug.out("Unknown Command: " + command);
                    }
    
                    if (responder != null)
                    {
                        // The responder runs on this thread and reads from the same stream, so the
                        // dispatcher reads no further requests until the exchange has finished.
                        responder.respond();
                    }
                }
            }
            catch (IOException e)
            {
                IOUtils.closeQuietly(sock);
            }
        }

    }
    
}
