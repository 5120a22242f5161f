package reflect;

/**
 * A declaration that carries annotations and has a name.
 */
public interface Named extends Declaration, Annotated{
   String getName();
}
