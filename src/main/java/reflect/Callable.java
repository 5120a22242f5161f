/*
 * Describes a callable Kotlin element's signature, visibility and modifier flags, and invokes it
 * either with positional arguments through call or with a map of arguments through callBy.
 */
package reflect;

import java.util.List;
import java.util.Map;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KType;
import kotlin.reflect.KVisibility;

public interface Callable extends KAnnotatedElement{
   List getParameters();
   KType getReturnType();
   List getTypeParameters();
   KVisibility getVisibility();
   boolean isAbstract();
   boolean isFinal();
   boolean isOpen();
   Object call(Object... args);
   Object callBy(Map args);
}
