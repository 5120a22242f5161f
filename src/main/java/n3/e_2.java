/*
 * Cloneable interface whose only method, execute, returns an OkHttp Response.
 */
package n3;

public interface e_2 extends Cloneable {
	public okhttp3.Response execute();
}
