/*
 * Suspend-style migration step that receives a two-argument function and a Continuation.
 */
package datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

public interface Migration<T extends Object>{
   Object migrate(Function2 currentData, Continuation continuation);
}
