/*
 * Abstract holder of one int constant, set once in a static block rather than inline.
 */
package p;

public abstract class b_2 {
    public static final int a;

    static {
        a = 2131951901;
    }
}
