/*
 * Forwards exceptions from coroutines to the thread's uncaught-exception pre-handler, but only on
 * SDK levels 26 and 27; on other levels it does nothing. findPreHandler looks up the pre-handler
 * getter on Thread by reflection once and caches the result in _preHandler. handleException then
 * invokes that static getter with no receiver and passes the exception to whatever handler it
 * returns.
 */
package app.crash;

import android.os.Build;

import kotlin.coroutines.AbstractCoroutineContextElement;
import kotlin.coroutines.CoroutineContext;
import kotlinx.coroutines.CoroutineExceptionHandler;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public final class ReflectiveUncaughtHandler extends AbstractCoroutineContextElement implements CoroutineExceptionHandler {

    // 'this' marks that the reflective lookup has not been done yet
    private volatile Object _preHandler = this; 
   
    public ReflectiveUncaughtHandler() {
        super(CoroutineExceptionHandler.Key);
    }

    private java.lang.reflect.Method findPreHandler() {
        final Object cachedPreHandler = this._preHandler;
        if (cachedPreHandler != this) return (Method)cachedPreHandler; // return cached value
        // cached value was not set yet
        Method preHandler;
        preHandler = null;
        try { // use reflection
            Method handler = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is accepted, because it is invoked with a null receiver.
            // Any other outcome caches null, so the lookup is not retried.
            final boolean accept = Modifier.isPublic(handler.getModifiers())
                    &&
                     Modifier.isStatic(handler.getModifiers());
            if (accept) {
                java.lang.reflect.Method candidate = handler;
                preHandler = candidate;
            }
        } catch (Throwable ignored) {
            // just ignore all exceptions
        }
        this._preHandler = preHandler;
        return preHandler;
    }

    @Override
    public void handleException(CoroutineContext context, Throwable exception) {
        boolean apiInRange;
        // Example: SDK_INT 27 gives true, while 25 and 28 give false and the method returns
        // without doing anything.
        if (26 <= Build.VERSION.SDK_INT) {
            apiInRange = Build.VERSION.SDK_INT < 28;
        } else {
            apiInRange = false;
        }
        if (apiInRange) {
            final Method preHandler = this.findPreHandler();
            Object preHandlerResult;
            if (preHandler != null) {
                // Reflection exceptions from this call are not caught and propagate to the caller
                // unchanged.
                try {
                    preHandlerResult = preHandler.invoke((Object)null);
                } catch (IllegalAccessException | InvocationTargetException e) {
                    // Checked reflection exceptions are rethrown as they are through sneakyThrow.
                    // The return type only lets the call stand in a throw statement.
                    throw ReflectiveUncaughtHandler.<RuntimeException>sneakyThrow(e);
                }
            } else {
                preHandlerResult = null;
            }
            Thread.UncaughtExceptionHandler exceptionHandler;
            // A null result, or one that is not a handler, means nothing is called.
            if (preHandlerResult instanceof Thread.UncaughtExceptionHandler) {
                exceptionHandler = (Thread.UncaughtExceptionHandler)preHandlerResult;
            } else {
                exceptionHandler = null;
            }
            Thread.UncaughtExceptionHandler handler;
            if ((handler = exceptionHandler) != null) {
                handler.uncaughtException(Thread.currentThread(), exception);
            }
        }
    }

    // Rethrows any throwable without declaring it
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
