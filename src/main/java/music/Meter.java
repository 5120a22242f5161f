/*
 * A time signature held as numerator over denominator, compared by both fields and turned into a
 * Multiplier fraction for time arithmetic.
 */
package music;

import java.io.Serializable;

import app.math.Multiplier;

public class Meter implements Serializable {
    public final int numerator;
    public final int denominator;

    public Meter(int n, int d) {
        this.numerator = n;
        this.denominator = d;
    }

    public Multiplier toFraction() {
        return new Multiplier(numerator, denominator);
    }

    public String text() {
        return numerator + "/" + denominator;
    }

    public String label() {
        return numerator + "/" + denominator;
    }

    public boolean equals(Object o) {
        if (o instanceof Meter) {
        	Meter m = (Meter)o;
            return numerator == m.numerator
                    && denominator == m.denominator;
        }
        return false;
    }

    /**
     * Sums the fields, so 2/4 and 3/3 share a hash; equals still tells them apart.
     */
    public int hashCode() {
        return ((Integer)(numerator + denominator)).hashCode();
    }
}
