/*
 * Abstract base with no members of its own; its concrete subclasses must provide both close from
 * Closeable and flush from Flushable.
 */
package n3;

import java.io.Closeable;
import java.io.Flushable;

public abstract class c_2 implements Closeable, Flushable {
}
