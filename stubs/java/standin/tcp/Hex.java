/*
 * Stand-in terminal for runs and tests on this machine: a device is a host these machines lack, so
 * this plain stand-in plays the terminal's side of the wire protocol on its own loopback address.
 * It is not the terminal's software and not part of the program.
 */
package standin.tcp;

/** Plain hex as the wire carries it: upper-case out, either case in, no separators. */
final class Hex
{
	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private Hex()
	{
	}

	static String encode(byte[] data)
	{
		char[] out = new char[data.length * 2];
		for (int i = 0; i < data.length; i++)
		{
			out[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
			out[2 * i + 1] = DIGITS[data[i] & 0x0F];
		}
		return new String(out);
	}

	/** @throws IllegalArgumentException for an odd length or a character that is no hex digit */
	static byte[] decode(String text)
	{
		if (text.length() % 2 != 0)
		{
			throw new IllegalArgumentException("odd hex length");
		}
		byte[] out = new byte[text.length() / 2];
		for (int i = 0; i < out.length; i++)
		{
			int high = Character.digit(text.charAt(2 * i), 16);
			int low = Character.digit(text.charAt(2 * i + 1), 16);
			if (high < 0 || low < 0)
			{
				throw new IllegalArgumentException("no hex digit");
			}
			out[i] = (byte) ((high << 4) | low);
		}
		return out;
	}
}
