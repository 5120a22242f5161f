package app.util2;

/**
 * A fixed set of thread-local slots, disabled by default.
 */
public abstract class ThreadLocalSlots {

    /**
     * Always false, so the slots exist but report themselves disabled.
     */
    private static final boolean enabled;

    private static final ThreadLocal[] locals;

    static {
        enabled = false;
        locals = new ThreadLocal[4];
        for (int i = 0; i < locals.length; i++) {
            locals[i] = new ThreadLocal();
        }
    }

    public static final boolean isEnabled() {return enabled;}


}
