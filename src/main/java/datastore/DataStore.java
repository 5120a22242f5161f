/*
 * Exposes stored data as a Flow and changes it through a transform function, suspending via the
 * Continuation argument.
 */
package datastore;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.flow.Flow;

public interface DataStore{
   Flow getData();
   Object updateData(Function2 transform, Continuation continuation);
}
