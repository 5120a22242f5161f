/*
 * Holds three fixed integer resource identifiers, each assigned once in a static initializer.
 */
package res;

public abstract class ResourceIds {
    public static final int firstResId;
    public static final int secondResId;
    public static final int thirdResId;

    static {
        firstResId = 2130968625;
        secondResId = 2130969179;
        thirdResId = 2130969398;
    }
}
