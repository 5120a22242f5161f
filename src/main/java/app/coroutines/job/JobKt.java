/*
 * Public entry points that forward each job helper unchanged to the package-private JobImplKt, so
 * code outside this package can reach them. No logic lives here; behaviour changes belong in
 * JobImplKt.
 */
package app.coroutines.job;

import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.Job;

public abstract class JobKt {
    public JobKt() {
        super();
    }

    public static final CompletableJob createChildJob(Job parent) {
        return JobImplKt.createChildJob(parent);
    }

    public static CompletableJob createChildJob(Job parent, int mask, Object marker) {
        // Mask and marker pass through as they are; JobImplKt reads bit 1 of mask and then calls
        // back into the two-argument overload here.
        return JobImplKt.createChildJob(parent, mask, marker);
    }

    public static final void cancelCoroutine(CoroutineContext ctx, CancellationException cause) {
        JobImplKt.cancelCoroutine(ctx, cause);
    }

    public static void cancelCoroutine(CoroutineContext ctx, CancellationException cause, int mask, Object marker) {
        // The same mask convention applies: bit 1 set means cause was omitted and becomes null.
        JobImplKt.cancelCoroutine(ctx, cause, mask, marker);
    }

    public static final void cancelChildren(CoroutineContext ctx, CancellationException cause) {
        JobImplKt.cancelChildren(ctx, cause);
    }

    public static void cancelChildren(CoroutineContext ctx, CancellationException cause, int mask, Object marker) {
        JobImplKt.cancelChildren(ctx, cause, mask, marker);
    }

    public static final DisposableHandle attachOnCompletion(Job job, DisposableHandle handle) {
        return JobImplKt.attachOnCompletion(job, handle);
    }

    public static final void ensureActive(Job job) {
        JobImplKt.ensureActive(job);
    }

    public static final void ensureActive(CoroutineContext ctx) {
        JobImplKt.ensureActive(ctx);
    }

    public static final Job requireJob(CoroutineContext ctx) {
        // Throws IllegalStateException when the context has no Job, whereas ensureActive then
        // returns quietly.
        return JobImplKt.requireJob(ctx);
    }
}
