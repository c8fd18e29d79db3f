package de.solmevex.remoteconf.tools;

/**
 * Static helpers for arrays.
 */
public final class ArrayHelper {

    private ArrayHelper() {
    }

    /**
     * Fills the array with consecutive values from start, e.g. start 0 gives 0, 1, 2, ...
     */
    public static void fillWithSequence(int[] a, int start) {
        for (int i = 0; i < a.length; i++) {
            a[i] = start + i;
        }
    }
}
