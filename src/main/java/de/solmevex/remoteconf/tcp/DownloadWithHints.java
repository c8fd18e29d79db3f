/*
 * Uploads a file from an InputStream to the device, one protocol step per handleResponse call. The
 * first call, with SELF_INVOKED, sends "file put" with name and size. Each "ack" then sends the
 * next data frame of at most 1024 bytes, and the "ack" after the last frame sends "file complete".
 * A bare final "ack" starts a timed wait: a "hint disconnect" given to handleHint reports success
 * with reboot, and the timeout reports success without it.
 */
package de.solmevex.remoteconf.tcp;

import java.awt.event.ActionListener;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class DownloadWithHints extends ResponseHandler {
	private States.Download downloadState;
	private final InputStream stream;
	private final long fileSize;
	/**
	 * Bytes already read from stream and sent; fileSize minus this is what remains.
	 */
	private long filePointer;
	private long hintTimeout;
	/**
	 * Set while a disconnect hint can still change the outcome. The first of handleHint or
	 * handleHintTimeout clears it under the object lock, so succeed runs only once.
	 */
	private boolean waitHints;

	public static final long HINT_TIMEOUT_WAIT=2000;
	public static final long HINT_TIMEOUT_WAIT_LONG=4000;

	DownloadWithHints(String fileName, long fileSize, InputStream stream, ConnectionManager connectionManager, ActionListener actionListener, long hintTimeout) {
		super(connectionManager, actionListener, fileName);
		this.stream = stream;
		this.fileSize = fileSize;
		this.downloadState = States.Download.S_START;
		this.filePointer = 0;
		this.hintTimeout=hintTimeout;
	}

	@Override
	public void handleResponse(byte[] responseBytes) throws IOException {
		switch (downloadState) {
			case S_START:
				if(responseBytes==SELF_INVOKED) {
					String request = "file put " + fileName + " " + String.valueOf(fileSize) + "\r\n";
					downloadState = States.Download.S_PUT;
					conMan.send(this, request.getBytes(StandardCharsets.UTF_8));
				} else {
					failLocally("invalid-state");
				}
				break;

			case S_PUT:
				{
					String response = new String(responseBytes, StandardCharsets.UTF_8);
					if(response.equals("ack")) {
						byte[] PREFIX = "file data ".getBytes(StandardCharsets.UTF_8);

						// bytesLeft is measured before this frame. For fileSize 2500 the acks send
						// 1024, 1024 and then 452 bytes, and only the third frame sees bytesLeft
						// <= 1024 and moves to S_COMPLETE. With fileSize 0 a single empty frame
						// "file data 0" is sent.
						long bytesLeft = fileSize - filePointer;
						int arrayPointer = 0;
						byte[] buf = new byte[1024];
						int bufSize = 0;
						int toRead = (int) Math.min(1024, bytesLeft);
						// read may return fewer bytes than asked, so it loops until the chunk is
						// full. End of stream before fileSize bytes are read is reported as a size
						// mismatch.
						while (bufSize < toRead) {
							int n = stream.read(buf, bufSize, toRead - bufSize);
							if (n < 0) {
								failLocally(ConstStrings.ERR_SIZE_MISMATCH);
								return;
							}
							bufSize += n;
						}

						// The frame is "file data ", the decimal chunk length, B_CRLF, the raw
						// chunk bytes and B_CRLF again, and the array is sized to hold exactly
						// these parts.
						String bytesLeftStr = String.valueOf(bufSize);
						byte[] bytesLeftArr = bytesLeftStr.getBytes(StandardCharsets.UTF_8);

						byte[] data = new byte[PREFIX.length + bytesLeftArr.length + ConstStrings.B_CRLF.length + bufSize + ConstStrings.B_CRLF.length];

						System.arraycopy(PREFIX, 0, data, 0, PREFIX.length);
						arrayPointer += PREFIX.length;
						System.arraycopy(bytesLeftArr, 0, data, arrayPointer, bytesLeftArr.length);
						arrayPointer += bytesLeftArr.length;
						System.arraycopy(ConstStrings.B_CRLF, 0, data, arrayPointer, ConstStrings.B_CRLF.length);
						arrayPointer += ConstStrings.B_CRLF.length;

						System.arraycopy(buf, 0, data, arrayPointer, bufSize);
						arrayPointer += bufSize;
						System.arraycopy(ConstStrings.B_CRLF, 0, data, arrayPointer, ConstStrings.B_CRLF.length);

						filePointer += bufSize;
						conMan.send(this, data);
						if(bytesLeft <= 1024) {
							downloadState = States.Download.S_COMPLETE;
						}
					} else if(response.equals("nack")) {
						failRemotely("");
					} else if (response.startsWith("nack ")) {
						failRemotely(response.substring("nack ".length()));
					} else {
						failLocally("invalid-command");
					}
				}
				break;

			case S_COMPLETE:
				{
					String response = new String(responseBytes, StandardCharsets.UTF_8);
					if(response.equals("ack")) {
						String COMPLETE = "file complete\r\n";
						conMan.send(this, COMPLETE.getBytes(StandardCharsets.UTF_8));
						downloadState = States.Download.S_END;
					} else if(response.equals("nack")) {
						failRemotely("");
					} else if (response.startsWith("nack ")) {
						failRemotely(response.substring("nack ".length()));
					} else {
						failLocally("invalid-command");
					}
				}
				break;

			case S_END:
				{
					String response = new String(responseBytes, StandardCharsets.UTF_8);
					if(response.equals("ack")) {
						waitForHints();
					} else	if(response.startsWith("ack")) {
						boolean rebootBool=response.endsWith("reboot-scheduled") ||
												response.endsWith("disconnect");
						succeed(rebootBool);
					} else if(response.equals("nack")) {
						failRemotely("");
					} else if (response.startsWith("nack ")) {
						failRemotely(response.substring("nack ".length()));
					}
				}
				break;

			default:
				failLocally("invalid-state");
				break;
		}
	}

	// Waits hintTimeout ms for a disconnect hint, otherwise succeeds without reboot
	private void waitForHints()
	{
		conMan.releaseConnection(this);
		waitHints=true;
		Runnable ra=new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					Thread.sleep(hintTimeout);
				}
				catch(InterruptedException ie)
				{
					// An interrupt restores the flag and ends the wait early; unless a hint came
					// first, success without reboot is still reported.
					Thread.currentThread().interrupt();
				}
				handleHintTimeout();
			}
		};
		new Thread(ra).start();
	}

	private void handleHintTimeout()
	{
		synchronized(this)
		{
			if (!waitHints)			
			{
				return;
			}
			waitHints=false;
			succeed(false);
		}
	}

	/**
	 * Returns true only when the message was consumed: state S_END, still waiting, and text
	 * starting with "hint disconnect". Every other message is left to the caller.
	 */
	public boolean handleHint(String msg)
	{
		synchronized(this)
		{
			switch (downloadState)
			{
				case S_END:
				{
					if (waitHints)
					{
						if (msg.startsWith("hint disconnect"))
						{
							waitHints=false;
							succeed(true);
							return true;
						}
					}
				}
				default:
					break;
			}
			return false;
		}
	}
}
