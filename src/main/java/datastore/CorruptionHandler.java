/*
 * Receives the CorruptionException from reading stored data and answers through the Kotlin suspend
 * convention of a trailing Continuation.
 */
package datastore;

import androidx.datastore.core.CorruptionException;

import kotlin.coroutines.Continuation;

public interface CorruptionHandler<T extends Object>{
   Object handleCorruption(CorruptionException ex, Continuation continuation);
}
