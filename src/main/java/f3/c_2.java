/*
 * Tests two chars for equality; with ignoreCase, they also match when their upper-case forms, or
 * those forms lowered again, are equal.
 */
package f3;

abstract class c_2 extends b_2 {
    public static final boolean d(char a, char b, boolean ignoreCase) {
        if (a == b) {
            return true;
        }
        if (!ignoreCase) {
            return false;
        }
        char upperA = Character.toUpperCase(a);
        char upperB = Character.toUpperCase(b);
        return upperA == upperB || Character.toLowerCase(upperA) == Character.toLowerCase(upperB);
    }
}
