/*
 * Converts values to and from streams, with getDefaultValue returning the default. readFrom may
 * throw CorruptionException on bad input, and both stream methods take a Continuation as Kotlin
 * suspend functions.
 */
package datastore;

import androidx.datastore.core.CorruptionException;

import kotlin.coroutines.Continuation;

import java.io.InputStream;
import java.io.OutputStream;

public interface Serializer<T extends Object>{
   Object getDefaultValue();
   Object readFrom(InputStream input, Continuation continuation) throws CorruptionException;
   Object writeTo(Object t, OutputStream output, Continuation continuation);
}
