package reflect;

/**
 * A declared element; it adds no members.
 */
public interface Declaration {
}
