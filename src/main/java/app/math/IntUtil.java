/*
 * Branch-free absolute value, plus a plain integer minimum.
 */
package app.math;

public abstract class IntUtil {

    public static int abs(int a) {
        // output: (a >= 0 ? a : -a)
        int mask = a >>> 31;
        // mask is 1 for negatives; -5 gives (-5 ^ -1) + 1 = 5.
        return (a ^ (~mask + 1)) + mask;
    }

    public static int min(int a, int b) {
        return a > b ? b : a;
    }

}
