/*
 * Property that is also a two-argument function, exposing a getter of the same shape and
 * invokeSetter for writing a value to an instance.
 */
package reflect;

import kotlin.jvm.functions.Function2;

public interface Property2<T extends Object, out_T extends Object> extends Function, Function2{

   Getter getGetter();

   Object invokeSetter(Object instance, Object value);

   interface Getter<T extends Object, out_T extends Object>extends FunctionDescriptor, Function2{}
}
