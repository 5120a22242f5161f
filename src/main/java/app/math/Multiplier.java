/*
 * Immutable fraction of two ints, used as a Number. It is kept reduced with a positive
 * denominator, and its arithmetic is overflow-checked through ExactIntMath. Because the
 * constructor normalises sign and common factors, equals and hashCode can compare the two fields
 * directly. add and subtract share addOrSubtract, which switches to BigInteger when the
 * denominators share a factor; multiply2 cancels factors crosswise before multiplying, and divide
 * multiplies by the reciprocal. The primitive conversions all go through doubleValue and truncate.
 */
package app.math;

import java.io.Serializable;
import java.math.BigInteger;

public class Multiplier extends Number implements Serializable, Comparable {

    /**
     * The constructor reduces each constant, so TWO_QUARTERS is stored as 1/2 and equals ONE_HALF.
     */
    public final static Multiplier TWO = new Multiplier(2, 1);
    public final static Multiplier ONE = new Multiplier(1, 1);
    public final static Multiplier ZERO = new Multiplier(0, 1);
    public final static Multiplier FOUR_FIFTHS = new Multiplier(4, 5);
    public final static Multiplier ONE_FIFTH = new Multiplier(1, 5);
    public final static Multiplier ONE_HALF = new Multiplier(1, 2);
    public final static Multiplier ONE_QUARTER = new Multiplier(1, 4);
    public final static Multiplier ONE_THIRD = new Multiplier(1, 3);
    public final static Multiplier THREE_FIFTHS = new Multiplier(3, 5);
    public final static Multiplier THREE_QUARTERS = new Multiplier(3, 4);
    public final static Multiplier TWO_FIFTHS = new Multiplier(2, 5);
    public final static Multiplier TWO_QUARTERS = new Multiplier(2, 4);
    public final static Multiplier TWO_THIRDS = new Multiplier(2, 3);

    public final static Multiplier MINUS_ONE = new Multiplier(-1, 1);

    /**
     * Carries the sign of the value; the denominator is kept above zero and reduced against it.
     */
    private final int numerator;
    private final int denominator;

    public Multiplier(int numerator) {
        this(numerator, 1);
    }

    /**
     * Throws ArithmeticException for a zero denominator, and RuntimeException when flipping the
     * sign would overflow. Example: (4, -6) becomes -4/6, the gcd of 2 then gives -2/3.
     */
    public Multiplier(int numerator, int denominator) {
        if (denominator == 0)
            throw new ArithmeticException("Zero denominator: " + numerator + "/" + denominator);
        if (denominator < 0) {
            // first check that there are no overflows
            // cases that will cause overflow: numerator == Int.MIN_VALUE
            // or negated denominator == Int.MIN_VALUE
            if (numerator == Integer.MIN_VALUE || denominator == Integer.MIN_VALUE) {
                throw new RuntimeException("OVERFLOW_IN_FRACTION " + numerator + "," + denominator);
            }
            numerator = -numerator;
            denominator = -denominator;
        }
        int gcd = ExactIntMath.gcd(numerator, denominator);
        if (gcd > 1) {
            numerator /= gcd;
            denominator /= gcd;
        }
        if (denominator < 0) {
            numerator = -numerator;
            denominator = -denominator;
        }

        this.numerator = numerator;
        this.denominator = denominator;
    }

    /**
     * A zero numerator returns the shared ZERO. A MIN_VALUE denominator with an even numerator is
     * halved first so the sign flip cannot overflow: (2, MIN_VALUE) becomes 1/-1073741824 and then
     * -1/1073741824.
     */
    public static Multiplier of(int numerator, int denominator) {
        if (denominator == 0)
            throw new RuntimeException("ZERO_DENOMINATOR_IN_FRACTION " + numerator + "," + denominator);
        if (numerator == 0)
            return ZERO;
        if (denominator == Integer.MIN_VALUE) {
            if ((numerator & 1) == 0) {
                // safe to divide by 2 as numerator is even
                numerator = numerator / 2;
                denominator = denominator / 2;
            }
        }
        if (denominator < 0) {
            // first check that there are no overflows
            // cases that will cause overflow: numerator == Int.MIN_VALUE
            // or negated denominator == Int.MIN_VALUE
            if (numerator == Integer.MIN_VALUE || denominator == Integer.MIN_VALUE) {
                throw new RuntimeException("OVERFLOW_IN_FRACTION " + numerator + "," + denominator);
            }
            numerator = -numerator;
            denominator = -denominator;
        }
        int gcd = ExactIntMath.gcd(numerator, denominator);
        int numerator2 = numerator / gcd;
        int denominator2 = denominator / gcd;
        return new Multiplier(numerator2, denominator2);
    }

    /**
     * Coprime denominators are cross-multiplied with checked ints, so 1/2 + 1/3 gives (3 + 2)/6.
     * Otherwise each numerator is scaled by the other denominator divided by their gcd in
     * BigInteger, and only a factor shared by sum and gcd can still cancel. Example: 1/6 + 1/6
     * gives a sum of 2, mod 6 is 2, gcd(2, 6) is 2, so the result is 1/(1*3) = 1/3.
     */
    private Multiplier addOrSubtract(Multiplier x, boolean isAddition) {
        if (x == null) throw new RuntimeException("FRACTION");
        // for performance
        if (this.numerator == 0) return isAddition ? x : x.negate();
        if (x.numerator == 0) return this;
        BigInteger a1, a2;
        int common = ExactIntMath.gcd(this.denominator, x.denominator);
        if (common == 1) {
            int a = ExactIntMath.multiply(this.numerator, x.denominator);
            int b = ExactIntMath.multiply(x.numerator, this.denominator);
            return new Multiplier(
                    isAddition ? ExactIntMath.add(a, b) : ExactIntMath.subtract(a, b),
                    ExactIntMath.multiply(this.denominator, x.denominator));
        } else {
            a1 = BigInteger.valueOf(this.numerator).multiply(
                    BigInteger.valueOf(x.denominator / common));
            a2 = BigInteger.valueOf(x.numerator).multiply(
                    BigInteger.valueOf(this.denominator / common));
            BigInteger sum = (isAddition ? a1.add(a2) : a1.subtract(a2));
            // BigInteger.mod is never negative, so negative sums from subtraction also yield a
            // usable remainder.
            int mod = sum.mod(BigInteger.valueOf(common)).intValue();
            int denominator2;
            if (mod == 0) {
                denominator2 = common;
            } else {
                denominator2 = ExactIntMath.gcd(mod, common);
            }
            // final reduction
            BigInteger numer = sum.divide(BigInteger.valueOf(denominator2));
            // the reduced numerator has to fit into an int
            if (numer.bitLength() > 31)
                throw new RuntimeException("NUMERATOR_OVERFLOW_AFTER_MULTIPLY " + numer);
            return new Multiplier(numer.intValue(),
                    ExactIntMath.multiply(this.denominator / common, x.denominator / denominator2));
        }
    }

    public Multiplier add(Multiplier x) {
        return addOrSubtract(x, true);
    }

    /**
     * Writes x over the same denominator and lets the constructor reduce: 1/3 plus 2 gives (1 +
     * 2*3)/3 = 7/3.
     */
    public Multiplier addInteger(int x) {
        return new Multiplier(this.numerator + (x * this.denominator), this.denominator);
    }

    /**
     * Casts without checking, so an argument that is not a Multiplier throws ClassCastException.
     */
    @Override
    public int compareTo(Object o) {
        return compareValue((Multiplier) o);
    }

    /**
     * Products of two ints always fit in a long, and both denominators are positive, so
     * cross-multiplying keeps the order: 1/3 against 2/5 compares 5 with 6 and returns -1.
     */
    public int compareValue(Multiplier m) {
        long a = ((long) this.numerator) * m.denominator;
        long b = ((long) this.denominator) * m.numerator;
        return a < b ? -1 : (a > b ? 1 : 0);
    }

    /**
     * Comparing fields is enough because every instance is stored reduced with a positive
     * denominator.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj instanceof Multiplier) {
            Multiplier other = (Multiplier) obj;
            return this.numerator == other.numerator && this.denominator == other.denominator;
        } else {
            return false;
        }
    }

    @Override
    public double doubleValue() {
        return (double) numerator / (double) denominator;
    }

    @Override
    public float floatValue() {
        return (float) doubleValue();
    }

    /**
     * Rejects a zero divisor here, before reciprocal would try to build a fraction with a zero
     * denominator.
     */
    public Multiplier divide(Multiplier y) {
        if (y == null) throw new RuntimeException("divide");
        if (y.numerator == 0) throw new RuntimeException(
                "ZERO_FRACTION_TO_DIVIDE_BY " + y.numerator + "," + y.denominator);
        return multiply2(y.reciprocal());
    }

    public Multiplier divideByInteger(int x) {
        return divide(new Multiplier(x));
    }

    /**
     * Uses the same two normalised fields as equals, so equal values give equal hashes.
     */
    @Override
    public int hashCode() {
        int result = 17;
        result = 37 * result + numerator;
        result = 37 * result + denominator;
        return result;
    }

    /**
     * Truncates toward zero through the double value: -7/2 becomes -3.5 and then -3.
     */
    @Override
    public int intValue() {
        return (int) doubleValue();
    }

    @Override
    public long longValue() {
        return (long) doubleValue();
    }

    /**
     * Cancels crosswise first to keep the intermediate values small: 2/3 times 9/4 divides by
     * gcd(2, 4) = 2 and gcd(9, 3) = 3, giving of(3, 2) = 3/2.
     */
    public Multiplier multiply2(Multiplier x) {
        if (x == null) throw new RuntimeException("FRACTION");
        if (this.numerator == 0 || x.numerator == 0) {
            // optimization, although calculating below will give Fraction(0, 1)
            return ZERO;
        } else {
            int a = ExactIntMath.gcd(this.numerator, x.denominator);
            int b = ExactIntMath.gcd(x.numerator, this.denominator);
            return of(ExactIntMath.multiply(this.numerator / a, x.numerator / b),
                    ExactIntMath.multiply(this.denominator / b, x.denominator / a));
        }
    }

    public Multiplier multiplyByInteger(int x) {
        return multiply2(new Multiplier(x));
    }

    /**
     * -MIN_VALUE does not fit in an int, so that numerator is rejected instead of wrapping around.
     */
    public Multiplier negate() {
        if (this.numerator == Integer.MIN_VALUE)
            throw new RuntimeException("OVERFLOW_IN_FRACTION " + numerator + "," + denominator);
        return new Multiplier(-this.numerator, this.denominator);
    }

    /**
     * The constructor moves the sign back onto the numerator: the reciprocal of -2/3 becomes 3/-2
     * and then -3/2.
     */
    public Multiplier reciprocal() {
        return new Multiplier(denominator, numerator);
    }

    public Multiplier subtract(Multiplier x) {
        return addOrSubtract(x, false);
    }

    /**
     * Shows both fields around " / ", for example "3 / 2".
     */
    @Override
    public String toString() {
        return numerator + " / " + denominator;
    }
}
