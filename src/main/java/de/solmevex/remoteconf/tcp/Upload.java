/*
 * Client-side state machine that fetches one named file from the device through the connection
 * manager. A self-invocation starts it by sending "file get <name>". The device then answers with
 * the total size, one or more "file data <n>" lines each followed by a raw chunk, and finally
 * "file complete". The size answer, each chunk and the completion line are each acknowledged with
 * B_ACK. Chunks fill a buffer sized from the announced total, the full buffer is passed to
 * succeed, and malformed replies end the exchange through failLocally or failRemotely.
 */
package de.solmevex.remoteconf.tcp;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.regex.Pattern;

@SuppressWarnings("WeakerAccess")
class Upload extends ResponseHandler
{
    /**
     * Current protocol step; it starts at S_START, handleResponse advances it, and
     * getDispatcherFeedback reads it.
     */
    private States.Upload uploadState;
    
    /**
     * Total size taken from the "ack <n>" answer; the file buffer is allocated to exactly this
     * length.
     */
    private int fileSize = 0;
    /**
     * Length announced by the latest "file data" line; the next raw chunk must supply at least
     * this many bytes.
     */
    private int bytesToReceive = 0;
    /**
     * Offset in file where the next chunk is copied; it equals fileSize once every chunk has
     * arrived.
     */
    private int bytesReceived = 0;
    private byte[] file;
    
    Upload(String fileName, ConnectionManager conMan, ActionListener actionListener)
    {
        super(conMan, actionListener, fileName);
        uploadState = States.Upload.S_START;
    }
    
    @Override
    public void handleResponse(byte[] Response) throws IOException
    {
        String response;
        switch (uploadState)
        {
            case S_START:
                // Compared by reference, so only the SELF_INVOKED sentinel array itself starts the
                // transfer; any other input in this state fails with invalid-state.
                if (Response == ResponseHandler.SELF_INVOKED)
                {
                    String request = "file get " + fileName + "\r\n";
                    // The state moves to S_GET before the request goes out, so the reply to it is
                    // handled as the answer to "file get".
                    uploadState = States.Upload.S_GET;
                    conMan.send(this, request.getBytes(StandardCharsets.UTF_8));
                }
                else
                {
                    failLocally("invalid-state");
                }
                break;
            case S_GET:
                response = new String(Response, StandardCharsets.UTF_8);
                // The size must be 1 to 8 digits with no leading zero, so it lies between 1 and
                // 99,999,999 and parseInt cannot overflow. For example, "ack 1234" gives fileSize
                // 1234, while "ack 0" or "ack 01" falls through to unknown-command.
                if (Pattern.matches("(ack )[1-9]{1}[0-9]{0,7}", response))
                {
                    fileSize = Integer.parseInt(response.substring("ack ".length()));
                    file = new byte[fileSize];
                    uploadState = States.Upload.S_ACK;
                    conMan.send(this, ConstStrings.B_ACK);
                }
                else if (response.equals("nack"))
                {
                    // A bare "nack" fails with an empty remote code, and "nack <code>" passes the
                    // text after the space.
                    failRemotely("");
                }
                else if (response.startsWith("nack "))
                {
                    failRemotely(response.substring("nack ".length()));
                }
                else
                {
                    failLocally("unknown-command");
                }
                break;
            case S_ACK:
                response = new String(Response, StandardCharsets.UTF_8);
                // A line that does not match leaves the state at S_ACK and sends nothing, so the
                // handler keeps waiting for a valid header.
                if (Pattern.matches("(file data )[1-9]{1}[0-9]{0,7}", response))
                {
                    final int chunkSize = Integer.parseInt(response.substring("file data ".length()));
                    // A chunk may not exceed the bytes still missing. For example, with fileSize
                    // 1000 and 600 received, "file data 500" asks for more than the remaining 400
                    // and fails.
                    if (chunkSize > fileSize - bytesReceived)
                    {
                        failLocally("invalid-command");
                        break;
                    }
                    bytesToReceive = chunkSize;
                    uploadState = States.Upload.S_ACK1;
                }
                break;
            case S_ACK1:
                // raw file chunk of the size announced by the preceding "file data" line
                if (Response == null || Response.length < bytesToReceive
                        || bytesToReceive > fileSize - bytesReceived)
                {
                    // The chunk must hold at least the announced bytes and still fit in the
                    // buffer; null or short input fails here.
                    failLocally("invalid-command");
                    break;
                }
                // Only the first bytesToReceive bytes are copied, so any extra bytes in the
                // response are ignored.
                System.arraycopy(Response, 0, file, bytesReceived, bytesToReceive);
                bytesReceived += bytesToReceive;
                // For a 1000-byte file sent as chunks of 600 and 400, the first chunk returns to
                // S_ACK for the next header and the second reaches S_COMPLETE.
                if (bytesReceived == fileSize)
                {
                    uploadState = States.Upload.S_COMPLETE;
                }
                else
                {
                    uploadState = States.Upload.S_ACK;
                }
                conMan.send(this, ConstStrings.B_ACK);
                break;
            case S_COMPLETE:
                response = new String(Response, StandardCharsets.UTF_8);
                if (response.equals("file complete"))
                {
                    // The final acknowledgement is sent before succeed hands over the buffer.
                    conMan.send(this, ConstStrings.B_ACK);
                    succeed(file);
                }
                else
                {
                    failLocally("invalid-command");
                }
                break;
            default:
                failLocally("invalid-state");
                break;
        }
    }
    
    /**
     * Returns the announced chunk length only while a raw chunk is awaited in S_ACK1, and null in
     * every other state.
     */
    @Override
    public Object getDispatcherFeedback()
    {
        if (uploadState == States.Upload.S_ACK1)
        {
            return bytesToReceive;
        }
        return null;
    }
}
