/*
 * Abstract holder of two int constants set in a static block. Because they are not initialized
 * inline, they are not compile-time constants, so other classes read them at run time instead of
 * inlining the values.
 */
package p;

public abstract class a_2 {
    public static final int a;
    public static final int b;

    static {
        a = 2131099700;
        b = 2131099701;
    }
}
