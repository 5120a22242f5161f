/*
 * Adds getName to Declaration and the annotated-element behaviour.
 */
package reflect;

import kotlin.reflect.KAnnotatedElement;

public interface Named extends Declaration, KAnnotatedElement{
   String getName();
}
