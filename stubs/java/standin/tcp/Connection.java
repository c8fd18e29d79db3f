/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin.tcp;

import java.io.EOFException;
import java.io.IOException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.solmevex.lib.client.command.DecryptingInputStream;
import com.solmevex.lib.client.command.EncryptingOutputStream;

import standin.Device;

/**
 * One client connection on port 3121, read on its own thread: lines {@code Cnn <body>} CRLF
 * (protocol.md §2.2), one transaction state per client ID, so transactions may interleave. Both
 * directions go through the program's packet classes, which pass bytes through until the login
 * switches them to encryption (§2.6). The device never closes a connection on its own except at a
 * reboot it has announced.
 */
final class Connection implements Runnable
{
	/**
	 * The client's own nacks come without CRLF (its ResponseHandler.failLocally); such a line ends
	 * with the code.
	 */
	private static final List<String> CLIENT_NACKS = Arrays.asList("nack invalid-command", "nack parameter-error",
		"nack size-mismatch", "nack unknown-command", "nack invalid-state", "nack connection-lost");
	/** Reset modes (datatype/ResetData) with the least level that may ask for them (gui/dialogs/ResetDialog). */
	private static final Map<String, Integer> RESET_LEVELS = new HashMap<>();
	static
	{
		RESET_LEVELS.put("warm", 1);
		RESET_LEVELS.put("audioclear", 2);
		RESET_LEVELS.put("maskclear", 2);
		RESET_LEVELS.put("cold", 2);
		RESET_LEVELS.put("appclear", 2);
		RESET_LEVELS.put("com", 3);
		RESET_LEVELS.put("ice", 3);
		RESET_LEVELS.put("credentialsclear", 3);
		RESET_LEVELS.put("ieee8021xclear", 3);
	}

	private final TcpService service;
	private final Socket socket;
	private final DecryptingInputStream in;
	private final EncryptingOutputStream out;
	private final Map<String, Transaction> transactions = new HashMap<>();

	/** 0 before login, then 1..3 for setup1..setup3. */
	private volatile int level;
	private boolean encrypted;
	/** Output held between {@code pace s2} and the client's answer, else null. */
	private List<byte[]> held;
	private LoginExchange login;
	/** Time the connection was shut down for a reboot, 0 while it runs. */
	private volatile long shutDownAt;

	Connection(TcpService service, Socket socket) throws IOException
	{
		this.service = service;
		this.socket = socket;
		socket.setTcpNoDelay(true);
		in = new DecryptingInputStream(socket.getInputStream(), false);
		out = new EncryptingOutputStream(socket.getOutputStream());
	}

	@Override
	public void run()
	{
		try
		{
			while (true)
			{
				readLine();
			}
		}
		catch (IOException e)
		{
			// end of stream, or closed by a reboot or stop
		}
		catch (RuntimeException e)
		{
			// a fault of the stand-in itself: shown, and the connection ends
			e.printStackTrace();
		}
		finally
		{
			for (Transaction t : transactions.values())
			{
				t.abandon();
			}
			transactions.clear();
			close();
			service.removed(this);
		}
	}

	TcpService service()
	{
		return service;
	}

	Device device()
	{
		return service.device();
	}

	int level()
	{
		return level;
	}

	synchronized boolean isEncrypted()
	{
		return encrypted;
	}

	/** Reads one line (and the raw bytes a transaction announced after it) and handles it. */
	private void readLine() throws IOException
	{
		int b = read();
		if (b == '\r' || b == '\n')
		{
			// a line end alone, e.g. after a client nack that had one
			return;
		}
		String clientId = "" + (char) b + (char) read() + (char) read();
		read(); // the space
		StringBuilder body = new StringBuilder();
		while (true)
		{
			int c = read();
			if (c == '\r')
			{
				read(); // LF
				break;
			}
			body.append((char) c);
			if (body.length() > 5 && body.charAt(0) == 'n' && CLIENT_NACKS.contains(body.toString()))
			{
				break;
			}
		}
		if (shutDownAt != 0)
		{
			// rebooting: what still arrives is read and dropped
			return;
		}
		dispatch(clientId, body.toString());

		Transaction t = transactions.get(clientId);
		int n = (t == null) ? 0 : t.rawLength();
		if (n > 0)
		{
			byte[] raw = new byte[n];
			for (int i = 0; i < n; i++)
			{
				raw[i] = (byte) read();
			}
			read(); // CR
			read(); // LF
			if (!t.data(raw))
			{
				transactions.remove(clientId);
			}
		}
	}

	/** Hands a line to its transaction, or starts what it asks for. */
	private void dispatch(String id, String body) throws IOException
	{
		Transaction t = transactions.get(id);
		if (t != null && isCommand(body))
		{
			// the client has reused the ID: what this side still kept is stale
			t.abandon();
			transactions.remove(id);
			t = null;
		}
		if (t != null)
		{
			if (body.equals("nack") || body.startsWith("nack "))
			{
				t.abandon();
				transactions.remove(id);
			}
			else if (!t.line(body))
			{
				transactions.remove(id);
			}
			return;
		}
		if (body.equals("ack") || body.startsWith("ack ") || body.equals("nack") || body.startsWith("nack "))
		{
			// a reply to nothing running: nothing to answer
			return;
		}
		if (body.equals("features") || body.startsWith("features "))
		{
			send(id, "featurelist " + String.join(" ", TcpService.FEATURES));
			return;
		}
		if (body.startsWith("reset "))
		{
			reset(id, body);
			return;
		}
		if (body.equals("autoclone confclear"))
		{
			keepCommand(body);
			if (level < 3)
			{
				send(id, "nack permission-denied");
			}
			else
			{
				// clears the autoclone configuration; the dialog offers no system reboot with it
				send(id, "ack no-reboot");
			}
			return;
		}
		Transaction opened;
		if (body.startsWith("login "))
		{
			opened = new LoginExchange(this, id);
		}
		else if (body.startsWith("file get "))
		{
			opened = new FileGet(this, id);
		}
		else if (body.startsWith("file put "))
		{
			opened = new FilePut(this, id);
		}
		else
		{
			send(id, "nack unknown-command");
			return;
		}
		transactions.put(id, opened);
		if (!opened.start(body))
		{
			transactions.remove(id);
		}
	}

	/** {@code reset <mode>[ sysboot]}: ack, then the simulated reboot. */
	private void reset(String id, String body) throws IOException
	{
		keepCommand(body);
		String[] parts = body.split(" ");
		Integer least = (parts.length >= 2) ? RESET_LEVELS.get(parts[1]) : null;
		if (least == null || parts.length > 3 || (parts.length == 3 && !parts[2].equals("sysboot")))
		{
			send(id, "nack parameter-error");
		}
		else if (level < least)
		{
			send(id, "nack permission-denied");
		}
		else
		{
			send(id, "ack");
			service.reboot();
		}
	}

	/** Keeps a reset command line in the received folder's commands.log, one line each. */
	private void keepCommand(String body) throws IOException
	{
		java.nio.file.Files.write(new java.io.File(device().getReceivedDir(), "commands.log").toPath(),
			(body + "\n").getBytes(StandardCharsets.US_ASCII), java.nio.file.StandardOpenOption.CREATE,
			java.nio.file.StandardOpenOption.APPEND);
	}

	private static boolean isCommand(String body)
	{
		return body.equals("features") || body.startsWith("features ") || body.startsWith("login ")
			|| body.startsWith("file get ") || body.startsWith("file put ") || body.startsWith("reset ")
			|| body.startsWith("autoclone ");
	}

	private int read() throws IOException
	{
		int b = in.read();
		if (b < 0)
		{
			throw new EOFException();
		}
		return b;
	}

	/** Sends {@code <id> <body>} CRLF in one write. */
	void send(String id, String body) throws IOException
	{
		write((id + " " + body + "\r\n").getBytes(StandardCharsets.US_ASCII));
	}

	/** Sends {@code <id> file data <len>} CRLF, the bytes and CRLF in one write. */
	void sendData(String id, byte[] data, int offset, int length) throws IOException
	{
		byte[] head = (id + " file data " + length + "\r\n").getBytes(StandardCharsets.US_ASCII);
		byte[] message = new byte[head.length + length + 2];
		System.arraycopy(head, 0, message, 0, head.length);
		System.arraycopy(data, offset, message, head.length, length);
		message[message.length - 2] = '\r';
		message[message.length - 1] = '\n';
		write(message);
	}

	private synchronized void write(byte[] message) throws IOException
	{
		if (held != null)
		{
			held.add(message);
		}
		else
		{
			out.write(message);
		}
	}

	/** Holds all output from now on (after {@code pace s2}). */
	synchronized void holdOutput()
	{
		held = new ArrayList<>();
	}

	/** Sends what was held as before the hold. Never throws. */
	synchronized void releaseOutput()
	{
		List<byte[]> messages = held;
		held = null;
		if (messages != null)
		{
			try
			{
				for (byte[] message : messages)
				{
					out.write(message);
				}
			}
			catch (IOException e)
			{
				// the connection is gone; its reader ends
			}
		}
	}

	/**
	 * Switches both directions to the session keys right after the client's {@code pace ack}
	 * line and sends what was held, encrypted.
	 */
	synchronized void startEncryption(byte[] encryptKey, byte[] decryptKey, byte[] ivFixedField)
	{
		in.setDecryptionParameters(decryptKey, ivFixedField);
		out.startEncryption(encryptKey, ivFixedField);
		encrypted = true;
		releaseOutput();
	}

	/** Marks a handshake as running; false when another one runs on this connection. */
	synchronized boolean beginLogin(LoginExchange exchange)
	{
		if (login != null)
		{
			return false;
		}
		login = exchange;
		return true;
	}

	synchronized void endLogin(LoginExchange exchange)
	{
		if (login == exchange)
		{
			login = null;
		}
	}

	synchronized void loggedIn(LoginExchange exchange, int newLevel)
	{
		level = newLevel;
		endLogin(exchange);
	}

	/**
	 * Reboot: no more output (what was written still goes out, then FIN); input is read and
	 * dropped until the service closes the socket.
	 */
	void shutDown()
	{
		if (shutDownAt == 0)
		{
			shutDownAt = System.currentTimeMillis();
		}
		try
		{
			socket.shutdownOutput();
		}
		catch (IOException e)
		{
			// already closed
		}
	}

	long shutDownAt()
	{
		return shutDownAt;
	}

	void close()
	{
		try
		{
			socket.close();
		}
		catch (IOException e)
		{
			// closed anyway
		}
	}
}
