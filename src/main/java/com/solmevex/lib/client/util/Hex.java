package com.solmevex.lib.client.util;

/**
 * Plain hex conversion without separators. Output is upper-case; parsing accepts both cases.
 */
public final class Hex {

	private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

	private Hex() {
	}

	/**
	 * Two upper-case hex digits per byte, e.g. {0x0A, (byte) 0xFF} gives "0AFF".
	 */
	public static String byteArrayToHexString(byte[] data) {
		char[] chars = new char[data.length * 2];
		for (int i = 0; i < data.length; i++) {
			chars[2 * i] = DIGITS[(data[i] >> 4) & 0x0F];
			chars[2 * i + 1] = DIGITS[data[i] & 0x0F];
		}
		return new String(chars);
	}

	/**
	 * Parses an even number of hex digits, upper- or lower-case, e.g. "0aFF" gives {0x0A, (byte)
	 * 0xFF}.
	 *
	 * @throws IllegalArgumentException if the length is odd or a character is no hex digit.
	 */
	public static byte[] hexStringToByteArray(CharSequence hex) {
		int length = hex.length();
		if (length % 2 != 0) {
			throw new IllegalArgumentException("Hex string has odd length: " + length);
		}
		byte[] data = new byte[length / 2];
		for (int i = 0; i < data.length; i++) {
			int high = digit(hex.charAt(2 * i));
			int low = digit(hex.charAt(2 * i + 1));
			if (high < 0 || low < 0) {
				throw new IllegalArgumentException("Invalid hex digit near index " + (2 * i));
			}
			data[i] = (byte) ((high << 4) | low);
		}
		return data;
	}

	/**
	 * Value of an ASCII hex digit, or -1 for any other character.
	 */
	private static int digit(char c) {
		if (c >= '0' && c <= '9') {
			return c - '0';
		}
		if (c >= 'A' && c <= 'F') {
			return c - 'A' + 10;
		}
		if (c >= 'a' && c <= 'f') {
			return c - 'a' + 10;
		}
		return -1;
	}
}
