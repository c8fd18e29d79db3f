/*
 * Manages one TCP connection to a device. connect() runs a ConnectionEstablisher on a background
 * thread, which tries the IPv6 address and then IPv4, each with a six-second timeout. On success
 * it starts a ResponseDispatcher thread that reads incoming data. Outgoing text and file contents
 * are written straight to the socket's output stream. A failed write notifies TcpStateListeners on
 * the Swing event thread. Both kinds of listener are kept in one EventListenerList shared with the
 * dispatcher.
 */
package de.solmevex.remoteconf.tcl;

import de.solmevex.remoteconf.MyLogger;
import de.solmevex.remoteconf.datatype.IntusDevice;
import de.solmevex.remoteconf.tcp.TcpConnectionEvent;
import de.solmevex.remoteconf.tcp.TcpStateListener;
import de.solmevex.remoteconf.tools.ExceptionHelper;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.swing.SwingUtilities;
import javax.swing.event.EventListenerList;

import org.apache.commons.io.IOUtils;

public final class ConnectionManager
{
	private static final int SEND_BUFFER_SIZE = 4096;

	private final IntusDevice device;
	private Socket socket;
	private OutputStream ostream;
	private ResponseDispatcher responseDispatcher;
	private EventListenerList listenerList = new EventListenerList();
	/**
	 * A single thread runs connection attempts one after another, so two attempts never assign the
	 * socket fields at the same time.
	 */
	private final ExecutorService connectionEstablishmentExecutor = Executors.newSingleThreadExecutor();

	public ConnectionManager(IntusDevice device)
	{
		this.device = device;
	}

	public boolean isConnected()
	{
		// Connected means a dispatcher exists and its thread is still running; the thread ends
		// once a read fails or the socket is closed.
		return responseDispatcher != null && responseDispatcher.isAlive();
	}

	/**
	 * The Future yields true if a connection exists already or was made, and false if both
	 * addresses failed.
	 */
	public Future<Boolean> connect(int port)
	{
		return connectionEstablishmentExecutor.submit(new ConnectionEstablisher(port));
	}

	public void disconnect()
	{
		try
		{
			// Before the first successful connect there is no dispatcher and nothing to close.
			if (responseDispatcher != null)
				responseDispatcher.disconnect();
		}
		catch (Exception e)
		{
			ExceptionHelper.ignore(e);
		}
	}

	@Override
	protected void finalize()
	{
		try
		{
			super.finalize();
		}
		catch (Throwable e)
		{
		}
		disconnect();
	}

	/**
	 * Needs ostream from a successful connect. On a write error the listeners are called through
	 * invokeLater so that they run on the Swing event thread.
	 */
	private void send(byte[] data, int length)
	{
		try
		{
			ostream.write(data, 0, length);
		}
		catch (IOException e)
		{
			final TcpConnectionEvent event = new TcpConnectionEvent(this);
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
		}
	}

	public void send(FileInputStream istream)
	{
		try
		{
			byte[] buf = new byte[SEND_BUFFER_SIZE];
			// Sends in chunks of at most 4096 bytes while available() reports data; a 10000-byte
			// file goes as 4096, 4096 and 1808 bytes.
			while (istream.available() > 0)
			{
				int byteCount = istream.read(buf);
				send(buf, byteCount);
			}
		}
		catch (IOException e)
		{
			MyLogger.getInstance().logFileIOException(e);
		}
	}

	public void send(String s)
	{
		// ISO-8859-1 turns each char into one byte, and chars above 0xFF are encoded as '?'.
		byte[] data = s.getBytes(StandardCharsets.ISO_8859_1);
		send(data, data.length);
	}

	public synchronized void addTclDataListener(TclDataListener l)
	{
		listenerList.add(TclDataListener.class, l);
	}

	public synchronized void removeTclDataListener(TclDataListener l)
	{
		listenerList.remove(TclDataListener.class, l);
	}

	public synchronized void addTcpStateListener(TcpStateListener l)
	{
		listenerList.add(TcpStateListener.class, l);
	}

	public synchronized void removeTcpStateListener(TcpStateListener l)
	{
		listenerList.remove(TcpStateListener.class, l);
	}

	public IntusDevice getDevice()
	{
		return device;
	}

	private class ConnectionEstablisher implements Callable<Boolean>
	{
		private final int port;

		public ConnectionEstablisher(int port)
		{
			this.port = port;
		}

		@Override
		public Boolean call() throws Exception
		{
			// If already connected, this returns true without opening a new socket.
			boolean connectionEstablished = isConnected();

			if (!connectionEstablished)
			{
				try
				{
					/* Verbindung über IPv6 Adresse */
					socket = new Socket();
					socket.connect(new InetSocketAddress(device.getActualIPv6Addr(), port), 6000);
				}
				catch (IOException e)
				{
					try
					{
						/* Ausweichen auf IPv4 Adresse */
						socket = new Socket();
						socket.connect(new InetSocketAddress(device.getActualIPv4Addr(), port), 6000);
					}
					catch (IOException e1)
					{
						IOUtils.closeQuietly(socket);
					}
				}
				// The socket is never null after an attempt; isConnected() is false when both
				// addresses failed.
				if (socket != null && socket.isConnected())
				{
					try
					{
						ostream = socket.getOutputStream();
						// Passing the same listener list means listeners added after connecting
						// still receive data, since it is read each time an event fires.
						responseDispatcher = new ResponseDispatcher(ConnectionManager.this, socket, listenerList);
						responseDispatcher.start();
						connectionEstablished = true;
					}
					catch (IOException e)
					{
						IOUtils.closeQuietly(socket);
					}
				}
			}

			return connectionEstablished;
		}
	}
}
