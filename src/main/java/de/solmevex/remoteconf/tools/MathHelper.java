package de.solmevex.remoteconf.tools;

/**
 * Static rounding helpers for int values. A step of 0 throws ArithmeticException from the %
 * operator.
 */
public final class MathHelper {

    /**
     * Rundet den Wert <b>i</b> AUF auf das nächste ganze Vielfache von
     * <b>step</b>.
     *
     * @param i Der zurunde Wert.
     * @param step Die Schrittweite.
     * @return Der gerundete Wert.
     */
    public static int ceil(int i, int step) {
        // Example with step 5: 7 floors to 5, which differs from 7, so the result is 10. An exact
        // multiple such as 10 stays 10.
        int value = floor(i, step);
        if (value != i) {
            value += step;
        }
        return value;
    }

    /**
     * Rundet den Wert <b>i</b> AB auf das nächste ganze Vielfache von
     * <b>step</b>.
     *
     * @param i Der zurunde Wert.
     * @param step Die Schrittweite.
     * @return Der gerundete Wert.
     */
    public static int floor(int i, int step) {
        // Java's % keeps the sign of i, so negative values move toward zero: floor(-7, 5) is -5.
        return i - i % step;
    }

    /**
     * Rundet einen Wert kaufmännisch auf bezüglich des Minimum <b>min</b> auf
     * das nächste ganzzahlige Vielfache von <b>stepsize</b>. Ist der Wert <
     * <b>min</b>, wird er durch <b>min</b> ersetzt. Ist der Wert > <b>max</b>,
     * wird er durch <b>max</b> ersetzt.
     *
     * @param value Der zurunde Wert.
     * @param min Der Minimum
     * @param max Das Maximum
     * @param stepsize Die Schrittweite
     * @return Der gerundete Wert.
     */
    public static int align(int value, int min, int max, int stepsize) {
        // Values outside [min, max] are clamped and returned without step alignment.
        if (value < min) {
            value = min;
        } else if (value > max) {
            value = max;
        } else {
            // Steps count from min, not zero. With min 10 and step 5, 13 becomes 15 and 11 becomes
            // 10.
            int residual = (value - min) % stepsize;
            if (residual != 0) {
                // A residual of at least half a step rounds up: with step 5, 3 rounds up and 2 rounds down.
                if (residual >= stepsize - residual) {
                    value = Math.min(value + stepsize - residual, max);
                } else {
                    value -= residual;
                }
            }
        }
        return value;
    }

}
