/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin.tcp;

import java.io.IOException;

/**
 * The device's state of one client transaction (one client ID) that takes more than one line.
 * Every method runs on the connection's reader thread.
 */
abstract class Transaction
{
	protected final Connection con;
	protected final String id;

	Transaction(Connection con, String id)
	{
		this.con = con;
		this.id = id;
	}

	/**
	 * Handles the command line that opened the transaction.
	 *
	 * @return false when the transaction has ended with the reply
	 */
	abstract boolean start(String body) throws IOException;

	/**
	 * Handles a further line of this client ID (never a nack: that ends the transaction through
	 * abandon()).
	 *
	 * @return false when the transaction has ended
	 */
	abstract boolean line(String body) throws IOException;

	/** Count of the raw bytes (then CRLF) that follow the line just handled, or 0. */
	int rawLength()
	{
		return 0;
	}

	/**
	 * Handles the raw bytes announced by rawLength(), without their CRLF.
	 *
	 * @return false when the transaction has ended
	 */
	boolean data(byte[] raw) throws IOException
	{
		throw new IllegalStateException("no raw data expected");
	}

	/** Ends the transaction unfinished: client nack, bad line or lost connection. Never throws. */
	void abandon()
	{
	}

	/** Refuses with {@code nack <code>} and ends the transaction; returns false for start/line. */
	protected final boolean nack(String code) throws IOException
	{
		con.send(id, "nack " + code);
		abandon();
		return false;
	}
}
