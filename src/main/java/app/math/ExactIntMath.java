package app.math;

/** Integer arithmetic that throws on overflow. */
public abstract class ExactIntMath {

    /**
     * The sum is taken in long so the true result can be range-checked before narrowing. For
     * example, MAX_VALUE + 1 is 2147483648 in long and throws.
     */
    public static int add(int a, int b) {
        final long r = ((long) a) + ((long) b);
        if (r < Integer.MIN_VALUE || r > Integer.MAX_VALUE)
            throw new RuntimeException("OVERFLOW_IN_ADDITION " + a + "," + b);
        return (int) r;
    }

    /**
     * Returns a non-negative gcd. gcd(0, 0) is 0. gcd(MIN_VALUE, 0) throws because 2147483648 does
     * not fit an int.
     */
    public static int gcd(int a, int b) {
        if ((a == 0) || (b == 0)) {
            // integer overflow possible in this case
            if ((a == Integer.MIN_VALUE) || (b == Integer.MIN_VALUE))
                throw new RuntimeException("GCD_OVERFLOW_32_BITS " + a + "," + b);
            // One operand is zero, so the sum is the other one. For example, gcd(0, -6) gives 6.
            return IntUtil.abs(a + b);
        }
        boolean haveOverflowInAbs = false;
        long aa = a;
        long bb = b;
        int absA = a;
        int absB = b;
        if (a < 0) {
            if (Integer.MIN_VALUE == a) {
                haveOverflowInAbs = true;
                // in case of an overflow, the result will be -2_147_483_648,
                // which is not correct, but it will work because
                // of signed integers overflow and underflow
                // (Integer.MIN_VALUE + Integer.MIN_VALUE)
            }
            aa = -aa;
            absA = IntUtil.abs(a);
        }
        if (b < 0) {
            if (Integer.MIN_VALUE == b) {
                haveOverflowInAbs = true;
                // in case of an overflow, the result will be -2_147_483_648,
                // which is not correct, but it will work because
                // of signed integers overflow and underflow
                // (Integer.MIN_VALUE + Integer.MIN_VALUE)
            }
            bb = -bb;
            absB = IntUtil.abs(b);
        }
        // abs cannot represent MIN_VALUE, so one Euclid step in long brings both values into int
        // range. For example, gcd(MIN_VALUE, 6): m = 6, absA = 2147483648 % 6 = 2, then
        // binaryGcd(2, 6) = 2.
        if (haveOverflowInAbs) {
            // one operand is Integer.MIN_VALUE: reduce once with longs first
            if (aa == bb)
                throw new RuntimeException("GCD_OVERFLOW_32_BITS " + a + "," + b);
            long m = bb % aa;
            if (m == 0) {
                if (aa > Integer.MAX_VALUE)
                    throw new RuntimeException("GCD_OVERFLOW_32_BITS " + a + "," + b);
                return (int) aa;
            }
            absB = (int) m;
            absA = (int) (aa % m);
        }
        return binaryGcd(absA, absB);
    }

    /**
     * Binary gcd on non-negative inputs. k is the shared power of two, restored at the end. For
     * example, (12, 18): a=3, b=9, k=1; 9-3 gives 6 then 3, so the result is 3<<1 = 6.
     */
    private static int binaryGcd(int a, int b) {
        if (a == 0) return b;
        if (b == 0) return a;
        int za = Integer.numberOfTrailingZeros(a);
        a = a >> za;
        int zb = Integer.numberOfTrailingZeros(b);
        b = b >> zb;
        final int k = IntUtil.min(za, zb);
        // both a and b are odd here
        while (a != b) {
            int subtraction = a - b;
            b = Math.min(a, b);
            a = Math.abs(subtraction);
            // a is even here
            a = a >> Integer.numberOfTrailingZeros(a);
        }
        return a << k;
    }

    public static int multiply(int a, int b) {
        // The product of two ints always fits a long, so the range check is exact.
        final long rr = ((long) a) * ((long) b);
        if (rr < Integer.MIN_VALUE || rr > Integer.MAX_VALUE)
            throw new RuntimeException();
        return (int) rr;
    }

    public static int subtract(int a, int b) {
        final long r = ((long) a) - ((long) b);
        if (r < Integer.MIN_VALUE || r > Integer.MAX_VALUE)
            throw new RuntimeException("OVERFLOW_IN_SUBTRACTION " + a + "," + b);
        return (int) r;
    }

}
