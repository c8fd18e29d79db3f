/*
 * Reads from the socket on its own thread and passes each received chunk of up to 1024 bytes to
 * TclDataListeners as a TclEvent on the Swing event thread. When a read fails or the peer closes
 * the stream, it notifies TcpStateListeners and logs the loss, unless disconnect() set the quit
 * flag first. It then closes the stream and the socket.
 */
package de.solmevex.remoteconf.tcl;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.tcp.TcpConnectionEvent;
import de.solmevex.remoteconf.tcp.TcpStateListener;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;

class ResponseDispatcher extends Thread
{
	private final ConnectionManager connectionManager;
	private final Socket socket;
	private final InputStream istream;
	private final EventListenerList listenerList;
	private final byte[] rxbuffer = new byte[1024];

	private volatile boolean quit = false;

	ResponseDispatcher(ConnectionManager connectionManager, Socket socket, EventListenerList listenerList) throws IOException
	{
		this.connectionManager = connectionManager;
		this.listenerList = listenerList;
		this.socket = socket;
		istream = socket.getInputStream();
		setName(getClass().getName());
		// A timeout of zero makes read block without limit, so an idle connection is never treated
		// as lost.
		socket.setSoTimeout(0);
	}

	@Override
	public void run()
	{
		try
		{
			while (!isInterrupted())
			{
				final byte[] data;
				final int byteCount = istream.read(rxbuffer);
				// End of stream becomes an IOException so that it takes the same connection-lost
				// path as a read error.
				if (byteCount == -1)
					throw new IOException("End of Stream");
				// The copy is needed because rxbuffer is overwritten by the next read before the
				// queued event runs.
				data = ArrayUtils.subarray(rxbuffer, 0, byteCount);
				final TclEvent event = new TclEvent(this, data);
				fireTclEvent(event);
			}
		}
		catch (IOException e)
		{
			if (!quit)
			{
				final TcpConnectionEvent event = new TcpConnectionEvent(connectionManager);
				final TcpStateListener[] listeners = listenerList.getListeners(TcpStateListener.class);
				SwingUtilities.invokeLater(new Runnable()
					{
						@Override
						public void run()
						{
							for (TcpStateListener listener : listeners)
								listener.tcpConnectionlost(event);
						}
					});
				MyLogger.getInstance().logTcpConnLostError(connectionManager.getDevice().getSerial(), e);
			}
			IOUtils.closeQuietly(istream);
			IOUtils.closeQuietly(socket);
		}
	}

	void disconnect()
	{
		// The flag is set before closing, so the read exception this causes in run() is not
		// reported as a lost connection.
		quit = true;
		IOUtils.closeQuietly(istream);
		IOUtils.closeQuietly(socket);
	}

	void fireTclEvent(final TclEvent tclEvent)
	{
		final TclDataListener[] listeners = listenerList.getListeners(TclDataListener.class);
		SwingUtilities.invokeLater(new Runnable()
			{
				@Override
				public void run()
				{
					for (final TclDataListener listener : listeners)
						listener.tclCharArrived(tclEvent);
				}

			});
	}
}
