/*
 * Job helpers for coroutine contexts: creating a child CompletableJob under a parent, cancelling a
 * context's Job or only its children, tying a disposable handle to a job's completion, and
 * checking that a job is still active. Each context-taking helper looks up the Job under Job.Key.
 * cancelCoroutine, cancelChildren and ensureActive do nothing when the context has no Job, while
 * requireJob throws. The overloads taking mask and marker null out arguments flagged in mask and
 * then route back through JobKt to the plain versions.
 */
package app.coroutines.job;

import java.util.Iterator;
import java.util.concurrent.CancellationException;

import kotlin.coroutines.CoroutineContext;
import kotlin.sequences.Sequence;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.DisposableHandle;
import kotlinx.coroutines.DisposeOnCompletion;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobImpl;

abstract class JobImplKt {
    public static final CompletableJob createChildJob(Job parent) {
        return new JobImpl(parent);
    }

    public static CompletableJob createChildJob(Job parent, int mask, Object marker) {
        // Bit 1 set means no parent was supplied, so JobImpl is created as a root job with no
        // parent.
        if((mask & 1) != 0) {
            parent = null;
        }

        return JobKt.createChildJob(parent);
    }

    public static final void cancelCoroutine(CoroutineContext ctx, CancellationException cause) {
        Job job = (Job)ctx.get(Job.Key);
        if(job != null) {
            job.cancel(cause);
        }
    }

    public static void cancelCoroutine(CoroutineContext ctx, CancellationException cause, int mask, Object marker) {
        // Bit 1 set replaces cause with null, so cancel receives no explicit cause.
        if((mask & 1) != 0) {
            cause = null;
        }

        JobKt.cancelCoroutine(ctx, cause);
    }

    public static final void cancelChildren(CoroutineContext ctx, CancellationException cause) {
        Job job = (Job)ctx.get(Job.Key);
        if(job == null) {
            return;
        }

        // Only the job's direct children are cancelled; the job itself keeps running.
        Sequence children = job.getChildren();
        if(children != null) {
            Iterator iterator = children.iterator();
            while(iterator.hasNext()) {
                Object obj = iterator.next();
                ((Job)obj).cancel(cause);
            }
        }
    }

    public static void cancelChildren(CoroutineContext ctx, CancellationException cause, int mask, Object marker) {
        if((mask & 1) != 0) {
            cause = null;
        }

        JobKt.cancelChildren(ctx, cause);
    }

    public static final DisposableHandle attachOnCompletion(Job job, DisposableHandle handle) {
        // DisposeOnCompletion disposes handle when job completes; the returned handle cancels that
        // registration.
        return job.invokeOnCompletion(new DisposeOnCompletion(handle));
    }

    public static final void ensureActive(Job job) {
        if(!job.isActive()) {
            // A job that is no longer active, whether cancelled or completed, throws its own
            // cancellation exception.
            throw job.getCancellationException();
        }
    }

    public static final void ensureActive(CoroutineContext ctx) {
        Job job = (Job)ctx.get(Job.Key);
        if(job != null) {
            JobKt.ensureActive(job);
        }

    }

    public static final Job requireJob(CoroutineContext ctx) {
        Job job = (Job)ctx.get(Job.Key);
        if(job == null) {
            // The context's toString is put in the message to show what the context held instead.
            throw new IllegalStateException(("Current context doesn\'t contain Job in it: " + ctx).toString());
        }

        return job;
    }
}
