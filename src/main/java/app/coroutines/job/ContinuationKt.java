package app.coroutines.job;

import app.lang.Result;

public abstract class ContinuationKt {
    public ContinuationKt() {
        super();
    }

    public static final CancellableContinuation createChildHandle(Job job) {
        return new CancellableContinuationImpl(job);
    }

    /**
     * Bit 0 of mask replaces job with null; marker is unused.
     */
    public static CancellableContinuation createChildHandle(Job parent, int mask, Object marker) {
        if((mask & 1) != 0) {
            parent = null;
        }

        return ContinuationKt.createChildHandle(parent);
    }

    /**
     * A result carrying an exception resumes with that exception; anything else is passed on as
     * the value.
     */
    public static final boolean resumeWithResult(CancellableContinuation cont, Object result) {
        Throwable e = Result.exceptionOf(result);
        return e == null ? cont.resumeWithValue(result) : cont.resumeWithException(e);
    }
}
