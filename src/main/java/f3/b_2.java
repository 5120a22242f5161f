package f3;

abstract class b_2 {
    /**
     * Returns the radix unchanged when it lies in 2..36; otherwise throws IllegalArgumentException.
     */
    public static int a(int radix) {
        // Delegating to Kotlin keeps this radix rule the same as Kotlin's own text functions.
        return kotlin.text.CharsKt.checkRadix(radix);
    }
}
