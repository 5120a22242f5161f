/*
 * Two compile-time int constants, inlined wherever the selection code reads them.
 */
package app.selection;

public abstract class ResIds {

    public static final int firstResId = 2131296643;
    public static final int secondResId = 2131296841;
}
