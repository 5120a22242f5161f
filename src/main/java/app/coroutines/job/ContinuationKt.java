/*
 * Helpers that create a CompletableDeferred, optionally under a parent job, and complete it from a
 * value shaped like kotlin.Result.
 */
package app.coroutines.job;

import kotlinx.coroutines.CompletableDeferred;
import kotlinx.coroutines.CompletableDeferredKt;
import kotlinx.coroutines.Job;

public abstract class ContinuationKt {
    public ContinuationKt() {
        super();
    }

    public static final CompletableDeferred createChildHandle(Job job) {
        return CompletableDeferredKt.CompletableDeferred(job);
    }

    public static CompletableDeferred createChildHandle(Job parent, int mask, Object marker) {
        // Bit 1 of mask means the parent argument was omitted, so a null parent is passed on.
        if((mask & 1) != 0) {
            parent = null;
        }

        return ContinuationKt.createChildHandle(parent);
    }

    public static final boolean resumeWithResult(CompletableDeferred cont, Object result) {
        // A Result.Failure wrapper completes the deferred exceptionally with its exception; any
        // other value, null included, becomes the success value.
        Throwable e = result instanceof kotlin.Result.Failure ? ((kotlin.Result.Failure) result).exception : null;
        return e == null ? cont.complete(result) : cont.completeExceptionally(e);
    }
}
