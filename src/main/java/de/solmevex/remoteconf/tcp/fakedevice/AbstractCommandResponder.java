/*
 * Base for the simulated device's command handlers, which answer on the socket they are built
 * with. Outgoing lines are framed as the request's id, a space, the payload and CRLF, and every
 * write of payload bytes is preceded by a random delay. Incoming replies are read with the same
 * framing stripped off. Subclasses implement respond to carry out one full exchange.
 */
package de.solmevex.remoteconf.tcp.fakedevice;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.apache.commons.lang3.RandomUtils;

abstract class AbstractCommandResponder
{
    private static final byte[] SPACE_BYTES = " ".getBytes(StandardCharsets.UTF_8);
    private static final byte[] CRLF_BYTES = "\r\n".getBytes(StandardCharsets.UTF_8);
    
    /**
     * Id echoed in front of every framed reply so the client can match replies to requests.
     */
    private final byte[] id;
    private final OutputStream ostream;
    private final InputStream istream;
    
    public AbstractCommandResponder(Socket sock, String id) throws IOException
    {
        this.id = id.getBytes(StandardCharsets.UTF_8);
        this.ostream = sock.getOutputStream();
        this.istream = sock.getInputStream();
    }
    
    /**
     * Sleeps 1 to 99 ms, since the upper bound of nextInt is exclusive, and then writes the bytes
     * unframed. An interrupt is only printed, and the write still happens.
     */
    protected void sendRaw(final byte[] data, final int length) throws IOException
    {
        // random delay to simulate device latency
        try
        {
            Thread.sleep(RandomUtils.nextInt(1, 100));
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
        }
        ostream.write(data, 0, length);
    }
    
    /**
     * The id and space are written before the delay and the payload after it, so a reply can
     * arrive split across reads.
     */
    protected void send(final byte[] data, final int length) throws IOException
    {
        ostream.write(id, 0, id.length);
        ostream.write(SPACE_BYTES, 0, SPACE_BYTES.length);
        
        sendRaw(data, length);
        
        ostream.write(CRLF_BYTES, 0, CRLF_BYTES.length);
    }
    
    protected void send(final String data) throws IOException
    {
        final byte[] dataBytes = data.getBytes(StandardCharsets.UTF_8);
        send(dataBytes, dataBytes.length);
    }
    
    /**
     * Treats a single read as one whole framed line and drops the 4-byte id-and-space prefix and
     * the 2-byte CRLF. For example, the 9 bytes "abc ack\r\n" give offset 4 and length 3, which is
     * "ack".
     */
    protected String receive() throws IOException
    {
        final byte[] buf = new byte[2048];
        int bytes = istream.read(buf);
        return new String(buf, 4, bytes - 6, StandardCharsets.UTF_8);
    }
    
    abstract void respond() throws IOException;
}
