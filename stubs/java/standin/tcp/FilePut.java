/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin.tcp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import de.solmevex.remoteconf.tcp.Files;

/**
 * {@code file put <path> <size>}: {@code ack}, then per {@code file data <n>} block (n raw bytes
 * and CRLF) an {@code ack}, then on {@code file complete} the file is kept in the device's
 * received folder under its device path and answered {@code ack}, for the firmware
 * {@code ack reboot-scheduled} followed by the simulated reboot, for the LBus action the run of
 * LbusActionRunner (protocol.md §2.4). Needs a login:
 * setup2 for firmware, mask, audio, keyboard, logo and LBus actions, setup1 for the rest.
 */
final class FilePut extends Transaction
{
	private static final Pattern DATA = Pattern.compile("file data ([0-9]{1,9})");

	private String path;
	private File target;
	private OutputStream out;
	private int pendingRaw;

	FilePut(Connection con, String id)
	{
		super(con, id);
	}

	@Override
	boolean start(String body) throws IOException
	{
		String rest = body.substring("file put ".length());
		int space = rest.lastIndexOf(' ');
		path = rest.substring(0, space);
		if (DeviceFiles.relative(path) == null)
		{
			return nack("parameter-error");
		}
		if (con.level() < requiredLevel(path) || path.startsWith("/info/"))
		{
			return nack("permission-denied");
		}
		target = con.service().files().receivedFile(path);
		target.getParentFile().mkdirs();
		out = new BufferedOutputStream(new FileOutputStream(target));
		con.send(id, "ack");
		return true;
	}

	@Override
	boolean line(String body) throws IOException
	{
		Matcher m = DATA.matcher(body);
		if (m.matches())
		{
			pendingRaw = Integer.parseInt(m.group(1));
			return true;
		}
		if (body.equals("file complete"))
		{
			out.close();
			out = null;
			if (Files.FIRMWARE.equals(path))
			{
				con.send(id, "ack reboot-scheduled");
				con.service().reboot();
			}
			else if (Files.LBUSACTION.equals(path))
			{
				LbusActionRunner.start(con, id, target);
			}
			else
			{
				con.send(id, "ack");
			}
			return false;
		}
		return nack("invalid-command");
	}

	@Override
	int rawLength()
	{
		return pendingRaw;
	}

	@Override
	boolean data(byte[] raw) throws IOException
	{
		pendingRaw = 0;
		out.write(raw);
		con.send(id, "ack");
		return true;
	}

	@Override
	void abandon()
	{
		pendingRaw = 0;
		if (out != null)
		{
			try
			{
				out.close();
			}
			catch (IOException e)
			{
				// the half file goes anyway
			}
			out = null;
			// no half file is kept
			target.delete();
		}
	}

	private static int requiredLevel(String path)
	{
		switch (path)
		{
			case Files.FIRMWARE:
			case Files.MASK:
			case Files.AUDIO:
			case Files.KEYBOARD:
			case Files.LOGO:
			case Files.LBUSACTION:
				return 2;
			default:
				return 1;
		}
	}
}
