/*
 * Serves "file get" requests from a fixed in-memory set of two files, keyed by path. A known path
 * is sent as a complete exchange: the size, a client ack, a single "file data" header with the
 * whole file as one raw chunk, a chunk ack, "file complete" and a final ack. Unknown paths get
 * "nack file-not-found".
 */
package de.solmevex.remoteconf.tcp.fakedevice;

import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

class FileGetCommandResponder extends AbstractCommandResponder
{
    private static final byte[] SVG =
            ("<svg height='100' width='100'>"
                    + "<circle cx='50' cy='50' r='40' stroke='black' stroke-width='3' fill='red' /></svg>")
                    .getBytes(StandardCharsets.UTF_8);
    
    private static final byte[] SYSINFO =
            ("<sysinfo><terminal><readers>"
                    + "<lbus id=\"1\">"
                    + "<port id=\"1\" name=\"Leser 1\">"
                    + "<device address=\"1\">"
                    + "<name>INTUS ABC</name>"
                    + "</device></port></lbus>"
                    + "</readers></terminal></sysinfo>")
                    .getBytes(StandardCharsets.UTF_8);
    
    /**
     * Exact path keys; any other path, including one that differs only in case or slashes, is not
     * found.
     */
    private static final HashMap<String, byte[]> FILES = new HashMap<>();
    
    static
    {
        FILES.put("/info/lbus.svg", SVG);
        FILES.put("/info/sysinfo.xml", SYSINFO);
    }
    
    private final byte[] data;
    
    public FileGetCommandResponder(final Socket sock, final String id, final String fileName) throws IOException
    {
        super(sock, id);
        // Null when the path is unknown, and respond checks for that first.
        data = FILES.get(fileName);
    }
    
    @Override
    void respond() throws IOException
    {
        if (data == null)
        {
            send("nack file-not-found");
            return;
        }
        final int length = data.length;
        send("ack " + length);
        // Only a reply beginning with "ack" continues; any other reply ends the exchange with no
        // data sent.
        final String s = receive();
        if (s.startsWith("ack"))
        {
            send("file data " + length);
            // The file bytes and the following CRLF are written unframed, so the client reads them
            // as the raw chunk announced by the header.
            sendRaw(data, length);
            sendRaw("\r\n".getBytes(StandardCharsets.UTF_8), 2);
            // Waits for the chunk acknowledgement before reporting completion, then waits for the
            // final ack so that ack is not read as a new request.
            receive();
            send("file complete");
            receive();
        }
    }
}
