/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin.tcp;

import standin.Device;

/**
 * Counts wrong logins per level across the device's connections and blocks a level after
 * {@code login-block-after} wrong ones in a row (setting; 0 or none: never) for 15 minutes. The texts are the details of the client's
 * {@code nack authentication-failed blocked;...} and {@code nack blocked ...}.
 */
final class LoginGuard
{
	private final Device device;
	/** Index = level 1..3. */
	private final int[] wrong = new int[4];
	private final long[] blockedUntil = new long[4];

	LoginGuard(Device device)
	{
		this.device = device;
	}

	/** The block detail while the level is blocked, else null. */
	synchronized String blocked(int level)
	{
		long left = blockedUntil[level] - System.currentTimeMillis();
		if (left > 0)
		{
			return detail(level, left);
		}
		if (blockedUntil[level] != 0)
		{
			// the block has run out: counting starts anew
			blockedUntil[level] = 0;
			wrong[level] = 0;
		}
		return null;
	}

	/** Counts a wrong login; returns the block detail when this one blocks the level, else null. */
	synchronized String failed(int level)
	{
		wrong[level]++;
		int limit = device.getInt("login-block-after", 0);
		if (limit > 0 && wrong[level] >= limit)
		{
			long millis = 15 * 60_000L;
			blockedUntil[level] = System.currentTimeMillis() + millis;
			return detail(level, millis);
		}
		return null;
	}

	synchronized void succeeded(int level)
	{
		wrong[level] = 0;
	}

	private String detail(int level, long millisLeft)
	{
		long minutes = (millisLeft + 59_999) / 60_000;
		return "wrong-authentications=" + wrong[level] + ";remaining-minutes=" + minutes;
	}
}
