/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin.tcp;

import com.solmevex.lib.client.util.Hex;

import java.io.IOException;

/**
 * {@code login setup1|setup2|setup3 <hex>}: the device's side of the PACE handshake (protocol.md
 * §2.5). Password per level from the settings {@code setup1-password} .. {@code setup3-password},
 * maintenance group from {@code maintenance-group}. After {@code pace s2} the connection holds
 * its output until the client's {@code pace ack} (then both directions encrypt) or nack.
 */
final class LoginExchange extends Transaction
{
	private enum Step
	{
		S0_SENT, S2_SENT
	}

	private Step step;
	private Pace pace;
	private int level;

	LoginExchange(Connection con, String id)
	{
		super(con, id);
	}

	@Override
	boolean start(String body) throws IOException
	{
		String[] parts = body.split(" ");
		if (parts.length != 3)
		{
			return nack("parameter-error");
		}
		level = levelOf(parts[1]);
		if (level == 0)
		{
			return nack("parameter-error");
		}
		if (!con.beginLogin(this))
		{
			// one handshake at a time per connection
			level = 0;
			return nack("invalid-state");
		}
		String blocked = con.service().loginGuard().blocked(level);
		if (blocked != null)
		{
			return nack("blocked " + blocked);
		}
		String password = con.device().get("setup" + level + "-password");
		if (password == null)
		{
			// the device has no such account
			return nack("authentication-failed");
		}
		try
		{
			pace = new Pace(password, con.device().getInt("maintenance-group", 0));
			con.send(id, "pace s0 " + Hex.byteArrayToHexString(pace.answerLogin(Hex.hexStringToByteArray(parts[2]))));
		}
		catch (IllegalArgumentException e)
		{
			return nack("parameter-error");
		}
		step = Step.S0_SENT;
		return true;
	}

	@Override
	boolean line(String body) throws IOException
	{
		if (step == Step.S0_SENT && body.startsWith("pace s1 "))
		{
			byte[] s2;
			try
			{
				s2 = pace.answerS1(Hex.hexStringToByteArray(body.substring("pace s1 ".length()).replace(" ", "")));
			}
			catch (IllegalArgumentException e)
			{
				return nack("parameter-error");
			}
			LoginGuard guard = con.service().loginGuard();
			if (s2 == null)
			{
				// wrong password or maintenance group
				String blocks = guard.failed(level);
				return nack(blocks == null ? "authentication-failed" : "authentication-failed blocked;" + blocks);
			}
			guard.succeeded(level);
			con.send(id, "pace s2 " + Hex.byteArrayToHexString(s2));
			con.holdOutput();
			step = Step.S2_SENT;
			return true;
		}
		if (step == Step.S2_SENT && body.equals("pace ack"))
		{
			con.startEncryption(pace.encryptKey(), pace.decryptKey(), pace.ivFixedField());
			con.loggedIn(this, level);
			return false;
		}
		return nack("invalid-command");
	}

	@Override
	void abandon()
	{
		if (step == Step.S2_SENT)
		{
			// the client refused the device token: the output stays as it was
			con.releaseOutput();
		}
		if (level != 0)
		{
			con.endLogin(this);
		}
		step = null;
	}

	/** 1..3 for setup1..setup3 (setup3fp: the debug build's fixed-PACE setup3), else 0. */
	private static int levelOf(String user)
	{
		switch (user)
		{
			case "setup1":
				return 1;
			case "setup2":
				return 2;
			case "setup3":
			case "setup3fp":
				return 3;
			default:
				return 0;
		}
	}
}
