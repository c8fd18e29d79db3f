/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin.tcp;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * {@code file get <path>}: {@code ack <size>}, then on each client ack a {@code file data <n>}
 * block, then {@code file complete}, closed by the client's last ack (protocol.md §2.4). Without
 * login only /info/ files are served, and none holding a 0x00 byte (it would switch the client to
 * decryption).
 */
final class FileGet extends Transaction
{
	static final int BLOCK_SIZE = 1024;

	private byte[] content;
	private int sent;
	private boolean completeSent;

	FileGet(Connection con, String id)
	{
		super(con, id);
	}

	@Override
	boolean start(String body) throws IOException
	{
		String path = body.substring("file get ".length());
		if (DeviceFiles.relative(path) == null)
		{
			return nack("parameter-error");
		}
		if (con.level() == 0 && !path.startsWith("/info/"))
		{
			return nack("permission-denied");
		}
		File file = con.service().files().find(path);
		if (file == null || file.length() == 0)
		{
			return nack("file-not-found");
		}
		content = Files.readAllBytes(file.toPath());
		if (!con.isEncrypted() && containsZero(content))
		{
			return nack("permission-denied");
		}
		con.send(id, "ack " + content.length);
		return true;
	}

	@Override
	boolean line(String body) throws IOException
	{
		if (!body.equals("ack"))
		{
			return nack("invalid-command");
		}
		if (completeSent)
		{
			return false;
		}
		if (sent < content.length)
		{
			int n = Math.min(BLOCK_SIZE, content.length - sent);
			con.sendData(id, content, sent, n);
			sent += n;
		}
		else
		{
			con.send(id, "file complete");
			completeSent = true;
		}
		return true;
	}

	private static boolean containsZero(byte[] data)
	{
		for (byte b : data)
		{
			if (b == 0)
			{
				return true;
			}
		}
		return false;
	}
}
