/*
 * A singleton coroutine context element that is its own key, so the same object is both added to a
 * context and used to look it up. Every context operation goes to Kotlin's default single-element
 * implementations; the class adds no data.
 */
package app.coroutines.job;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function2;

final class ContextMarker implements CoroutineContext.Element, CoroutineContext.Key {
    public static final ContextMarker INSTANCE;

    static {
        INSTANCE = new ContextMarker();
    }

    private ContextMarker() {
        super();
    }

    @Override  // kotlin.coroutines.CoroutineContext$Element
    public CoroutineContext.Element get(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.get(this, key);
    }

    @Override  // kotlin.coroutines.CoroutineContext$Element
    public Object fold(Object initial, Function2 operation) {
        return CoroutineContext.Element.DefaultImpls.fold(this, initial, operation);
    }

    @Override  // kotlin.coroutines.CoroutineContext$Element
    public CoroutineContext.Key getKey() {
        // Returning the instance itself lets ctx.get(INSTANCE) find this element in any context
        // that contains it.
        return this;
    }

    @Override  // kotlin.coroutines.CoroutineContext
    public CoroutineContext minusKey(CoroutineContext.Key key) {
        return CoroutineContext.Element.DefaultImpls.minusKey(this, key);
    }

    @Override  // kotlin.coroutines.CoroutineContext
    public CoroutineContext plus(CoroutineContext context) {
        return CoroutineContext.Element.DefaultImpls.plus(this, context);
    }
}
