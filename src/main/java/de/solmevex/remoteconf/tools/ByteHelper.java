package de.solmevex.remoteconf.tools;

/**
 * Static helpers for byte counts and single bytes.
 */
public final class ByteHelper {

    private ByteHelper() {
    }

    /**
     * Formats a byte count for display. SI uses powers of 1000 (kB, MB, ...), otherwise powers of
     * 1024 (KiB, MiB, ...). Below one unit the plain count is given, e.g. "999 B"; above it one
     * decimal, e.g. 10485760 without SI gives "10.0 MiB" (decimal mark of the default locale).
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        if (bytes < unit) {
            return bytes + " B";
        }
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i");
        return String.format("%.1f %sB", bytes / Math.pow(unit, exp), pre);
    }

    /**
     * Splits a byte into its 8 bits. Big-endian puts the most significant bit at index 0, e.g.
     * (byte) 0xC0 gives true, true, false, ...; otherwise index 0 holds the least significant bit.
     */
    public static boolean[] toBooleanArray(byte b, boolean bigEndian) {
        boolean[] bits = new boolean[8];
        for (int i = 0; i < 8; i++) {
            int bitIndex = bigEndian ? 7 - i : i;
            bits[i] = ((b >> bitIndex) & 1) != 0;
        }
        return bits;
    }
}
