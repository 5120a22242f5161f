/*
 * Callable that is also a Kotlin Function and reports modifier flags such as suspend or inline.
 */
package reflect;

public interface FunctionDescriptor extends Callable, kotlin.Function{
   boolean isExternal();
   boolean isInfix();
   boolean isInline();
   boolean isOperator();
   boolean isSuspend();
}
