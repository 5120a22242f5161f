/*
 * Makes b_2's static a(int) reachable through this public class, passing the index unchanged.
 */
package f3;

public abstract class a_2 extends c_2 {
    public static int a(int index) {
        return b_2.a(index);
    }
}
