/*
 * Abstract holder of three consecutive int constants, a through c, assigned once in a static
 * block.
 */
package p0;

public abstract class b_2 {
    public static final int a;
    public static final int b;
    public static final int c;

    static {
        a = 2131165349;
        b = 2131165350;
        c = 2131165351;
    }
}
