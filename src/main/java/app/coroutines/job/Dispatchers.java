/*
 * Static holder for coroutine dispatchers. Default, IO and Unconfined are fixed once when the
 * class loads, while Main is read from MainDispatcherLoader on each call.
 */
package app.coroutines.job;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.MainCoroutineDispatcher;
import kotlinx.coroutines.internal.MainDispatcherLoader;
import kotlinx.coroutines.scheduling.DefaultScheduler;

public final class Dispatchers {
    public static final Dispatchers INSTANCE;
    private static final CoroutineDispatcher Default;
    private static final CoroutineDispatcher IO;
    private static final CoroutineDispatcher Unconfined;

    static {
        INSTANCE = new Dispatchers();
        Default = DefaultScheduler.INSTANCE;
        Unconfined = kotlinx.coroutines.Unconfined.INSTANCE;
        // IO is derived from the same DefaultScheduler instance that serves as Default.
        IO = DefaultScheduler.INSTANCE.getIO();
    }

    private Dispatchers() {
        super();
    }

    public static CoroutineDispatcher getDefault() {
        return Dispatchers.Default;
    }

    public static CoroutineDispatcher getIO() {
        return Dispatchers.IO;
    }

    public static MainCoroutineDispatcher getMain() {
        // Not cached here, so each call returns whatever dispatcher the loader currently holds.
        return MainDispatcherLoader.dispatcher;
    }
}
