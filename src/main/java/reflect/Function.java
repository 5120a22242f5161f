/*
 * Specialization of Callable that adds no members of its own.
 */
package reflect;

public interface Function extends Callable{}
