/*
 * Gathers static helpers for strings and character sequences behind one public class. Each call is
 * forwarded to the same-named static method on p_2, q_2, i_2, o_2, s_2 or h_2. No method keeps
 * state; each passes its arguments on in order and returns the delegate's result directly.
 * Trailing int and Object parameter pairs are forwarded untouched and never read here. A change to
 * a delegate's signature therefore needs a matching change in its wrapper.
 */
package f3;

import java.io.IOException;
import java.util.List;

public abstract class g_2 extends s_2 {
    /**
     * Methods t through w all delegate to p_2, and each argument list matches p_2's one for one.
     */
    public static String t(CharSequence sequence, int i) {
        return p_2.t(sequence, i);
    }

    public static String m(char[] chars) {
        return p_2.m(chars);
    }

    public static boolean z(String text, String other, boolean flag) {
        return p_2.z(text, other, flag);
    }

    public static boolean p(String text, String other, boolean flag, int mask, Object marker) {
        return p_2.p(text, other, flag, mask, marker);
    }

    /**
     * y differs from p's family only by the int before the flag, which is passed through as given.
     */
    public static boolean y(String text, String other, int i, boolean flag) {
        return p_2.y(text, other, i, flag);
    }

    public static boolean A(String text, String other, int i, boolean flag, int mask, Object marker) {
        return p_2.A(text, other, i, flag, mask, marker);
    }

    public static boolean r(CharSequence sequence) {
        return p_2.r(sequence);
    }

    public static boolean B(String text, String other, boolean flag, int mask, Object marker) {
        return p_2.B(text, other, flag, mask, marker);
    }

    public static String n(char[] chars, int start, int end) {
        return p_2.n(chars, start, end);
    }

    public static String x(String text, String other, String extra, boolean flag, int mask, Object marker) {
        return p_2.x(text, other, extra, flag, mask, marker);
    }

    public static String w(String text, char ch, char other, boolean flag, int mask, Object marker) {
        return p_2.w(text, ch, other, flag, mask, marker);
    }

    /**
     * p0 returns a raw List, so callers get no compile-time element type and must cast elements
     * themselves.
     */
    public static List p0(CharSequence sequence, char[] chars, boolean flag, int i, int mask, Object marker) {
        return q_2.p0(sequence, chars, flag, i, mask, marker);
    }

    /**
     * Q and V take a single char, while R and W take a String, each with an int before the flag.
     * All four return q_2's int unchanged.
     */
    public static int Q(CharSequence sequence, char ch, int i, boolean flag, int mask, Object marker) {
        return q_2.Q(sequence, ch, i, flag, mask, marker);
    }

    public static int R(CharSequence sequence, String text, int i, boolean flag, int mask, Object marker) {
        return q_2.R(sequence, text, i, flag, mask, marker);
    }

    public static int V(CharSequence sequence, char ch, int i, boolean flag, int mask, Object marker) {
        return q_2.V(sequence, ch, i, flag, mask, marker);
    }

    public static int W(CharSequence sequence, String text, int i, boolean flag, int mask, Object marker) {
        return q_2.W(sequence, text, i, flag, mask, marker);
    }

    public static boolean F(CharSequence sequence, char ch, boolean flag, int mask, Object marker) {
        return q_2.F(sequence, ch, flag, mask, marker);
    }

    public static boolean G(CharSequence sequence, CharSequence other, boolean flag, int mask, Object marker) {
        return q_2.G(sequence, other, flag, mask, marker);
    }

    public static String A0(String text, char ch, String other, int mask, Object marker) {
        return q_2.A0(text, ch, other, mask, marker);
    }

    public static String x0(String text, char ch, String other, int mask, Object marker) {
        return q_2.x0(text, ch, other, mask, marker);
    }

    public static CharSequence F0(CharSequence sequence) {
        return q_2.F0(sequence);
    }

    /**
     * f and h route to i_2, and i and k to o_2. The remaining methods go to q_2, apart from H0 and
     * a.
     */
    public static String f(String text) {
        return i_2.f(text);
    }

    public static String h(String text, String other, int mask, Object marker) {
        return i_2.h(text, other, mask, marker);
    }

    /**
     * The boxed Integer and Long come straight from o_2 with no default substituted, so callers
     * that unbox them depend on what o_2 returns.
     */
    public static Integer i(String text) {
        return o_2.i(text);
    }

    public static Long k(String text) {
        return o_2.k(text);
    }

    public static String z0(String text, char ch, String other) {
        return q_2.z0(text, ch, other);
    }

    public static String E0(String text, String other, String extra, int mask, Object marker) {
        return q_2.E0(text, other, extra, mask, marker);
    }

    public static String y0(String text, String other, String extra, int mask, Object marker) {
        return q_2.y0(text, other, extra, mask, marker);
    }

    public static String H0(String text, int i) {
        // The s_2 qualifier matters: this class declares its own H0(String, int), which an
        // unqualified call with these arguments would select.
        return s_2.H0(text, i);
    }

    public static void a(Appendable appendable, Object element, x2.l_2 function) throws IOException {
        // IOException is declared and not caught, so any thrown by h_2.a while using the
        // Appendable reaches the caller. The function argument's type is from package x2.
        h_2.a(appendable, element, function);
    }

    /**
     * k0 and l0 take a String and a CharSequence; e0 and c0 take a String, an int and a char, and
     * c0 also forwards the trailing pair.
     */
    public static String k0(String text, CharSequence sequence) {
        return q_2.k0(text, sequence);
    }

    public static String l0(String text, CharSequence sequence) {
        return q_2.l0(text, sequence);
    }

    public static String e0(String text, int i, char ch) {
        return q_2.e0(text, i, ch);
    }

    public static String c0(String text, int i, char ch, int mask, Object marker) {
        return q_2.c0(text, i, ch, mask, marker);
    }
}
