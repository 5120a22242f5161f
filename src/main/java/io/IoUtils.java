package io;

import java.io.Closeable;

public abstract class IoUtils {

    /**
     * Closes the provided resource. If a cause is given, an exception thrown while closing is added
     * to it as suppressed; otherwise the exception from closing is propagated.
     */
    public static final void closeQuietly(Closeable resource, Throwable cause) {
        // With no cause, a close failure propagates; with a cause, it is attached as suppressed.
        try {
            if (resource != null) {
                if (cause == null) {
                    resource.close();
                } else {
                    try {
                        resource.close();
                    } catch (Throwable closeException) {
                        cause.addSuppressed(closeException);
                    }
                }
            }
        } catch (Throwable thrown) {
            // Rethrows whatever close threw, checked or not, without wrapping it.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast is erased, so the original throwable escapes as is.
        throw (T) thrown;
    }
}
