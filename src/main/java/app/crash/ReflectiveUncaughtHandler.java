package app.crash;

import android.os.Build;

import h3.h0_2;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import q2.g_2;

/**
 * Runs the thread's uncaught-exception pre-handler before this handler's own work, and only on API
 * 26 and 27.
 */
public final class ReflectiveUncaughtHandler extends q2.a_2 implements h0_2 {

    // 'this' marks that the reflective lookup has not been done yet
    private volatile Object _preHandler = this; 
   
    public ReflectiveUncaughtHandler() {
        super(h0_2.f);
    }

    /**
     * Looks the method up once and caches it, including a null result, so a failed lookup is never
     * retried.
     */
    private java.lang.reflect.Method findPreHandler() {
        final Object cachedPreHandler = this._preHandler;
        if (cachedPreHandler != this) return (Method)cachedPreHandler; // return cached value
        // cached value was not set yet
        Method preHandler;
        preHandler = null;
        try { // use reflection
            // Looked up by name because it is not part of the public SDK; any failure here leaves
            // the result null.
            Method handler = Thread.class.getDeclaredMethod("getUncaughtExceptionPreHandler");
            // Only a public static method is accepted, since it is later invoked with a null
            // receiver and no arguments.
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
    public void C(g_2 context, Throwable exception) throws IllegalAccessException, InvocationTargetException {
        boolean apiInRange;
        // Outside API 26 to 27 nothing is done, so the pre-handler is never looked up or called.
        if (26 <= Build.VERSION.SDK_INT) {
            apiInRange = Build.VERSION.SDK_INT < 28;
        } else {
            apiInRange = false;
        }
        if (apiInRange) {
            final Method preHandler = this.findPreHandler();
            Object preHandlerResult;
            if (preHandler != null) {
                // Reflection exceptions from this call are not caught and propagate to the caller,
                // as the throws clause declares.
                preHandlerResult = preHandler.invoke((Object)null);
            } else {
                preHandlerResult = null;
            }
            Thread.UncaughtExceptionHandler exceptionHandler;
            // A null or unexpected return type is treated as "no pre-handler" and skipped.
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
}
