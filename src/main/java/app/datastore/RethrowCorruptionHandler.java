package app.datastore;

import androidx.datastore.core.CorruptionException;

import datastore.CorruptionHandler;

import kotlin.coroutines.Continuation;

public final class RethrowCorruptionHandler implements CorruptionHandler {

  /**
   * Rethrows a CorruptionException back to the caller.
   *
   * @param ex The corruption exception that was thrown by the DataStore.
   * @return Nothing - it always rethrows the provided CorruptionException.
   */
  @Override
  public Object handleCorruption(CorruptionException ex, Continuation continuation) {
    // The cast target is RuntimeException, so the checked CorruptionException escapes without a
    // throws clause; the throw keyword only satisfies the compiler, since rethrow never returns.
    throw RethrowCorruptionHandler.<RuntimeException>rethrow(ex);
  }

  // throws the checked exception without declaring it
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
    // Unchecked cast erased at runtime: the original exception object is thrown unchanged, not
    // wrapped.
    throw (T) thrown;
  }
}
