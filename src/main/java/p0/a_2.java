/*
 * Abstract holder of one int constant assigned in a static block, which keeps it out of
 * compile-time constant inlining.
 */
package p0;

public abstract class a_2 {
    public static final int a;

    static {
        a = 2130969474;
    }
}
