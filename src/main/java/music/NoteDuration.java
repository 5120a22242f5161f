/*
 * Models a note length as a base NoteValue plus a count of augmentation dots. It converts between
 * a short text code, a fraction of a whole note, and localized or debug names. Instances are
 * immutable and compared by value, so the shared constants and freshly parsed durations are
 * interchangeable.
 */
package music;

import android.content.Context;

import com.calrilia.eartrainingpro.R;

import java.io.Serializable;

import app.math.Multiplier;

public class NoteDuration implements Serializable {
    public final NoteValue noteValue;
    public final int dots;

    public NoteDuration(NoteValue noteValue, int dots) {
        this.noteValue = noteValue;
        this.dots = dots;
    }

    public static final NoteDuration WHOLE = new NoteDuration(NoteValue.WHOLE, 0);
    public static final NoteDuration HALF = new NoteDuration(NoteValue.HALF, 0);
    public static final NoteDuration QUARTER = new NoteDuration(NoteValue.QUARTER, 0);
    public static final NoteDuration EIGHTH = new NoteDuration(NoteValue.EIGHTH, 0);
    public static final NoteDuration SIXTEENTH = new NoteDuration(NoteValue.SIXTEENTH, 0);
    public static final NoteDuration THIRTY_SECOND = new NoteDuration(NoteValue.THIRTYSECOND, 0);

    /**
     * The first character selects the value and every further character counts as one dot,
     * whatever it is, so "q.." gives a quarter with two dots. An empty code fails in substring,
     * and an unknown letter yields a null noteValue.
     */
    public static NoteDuration fromCode(String code) {
        NoteValue noteValue1 = NoteValue.fromCode(code.substring(0, 1));
        int dots1 = code.length() - 1;
        return new NoteDuration(noteValue1, dots1);
    }

    /**
     * Scales the base length by 2 − 1/2^dots. A quarter with one dot gives 1/4 × (2 − 1/2) = 3/8,
     * and with two dots 1/4 × 7/4 = 7/16.
     */
    public Multiplier toFraction() {
        Multiplier r = noteValue.toFraction();
        if (dots > 0) {
            Multiplier toAdd = Multiplier.ONE.divideByInteger((int) Math.pow(2, dots));
            r = r.multiply2(Multiplier.TWO.subtract(toAdd));
        }
        return r;
    }

    public String toCode() {
        String r = noteValue.toCode();
        for (int i = 0; i < dots; i++)
            r += ".";
        return r;
    }

    /**
     * One to three dots use dedicated format strings wrapping the base name, and more dots pass
     * the count to a generic format. Zero or negative counts return the bare name.
     */
    public String getDisplayName(Context context) {
        String r = noteValue.getDisplayName(context);
        if (dots == 1) {
            return context.getResources().getString(R.string.note_duration_dot_1, r);
        } else if (dots == 2) {
            return context.getResources().getString(R.string.note_duration_dot_2, r);
        } else if (dots == 3) {
            return context.getResources().getString(R.string.note_duration_dot_3, r);
        } else if (dots > 0) {
            return context.getResources().getString(R.string.note_duration_dot_x, dots, r);
        } else {
            return r;
        }
    }

    @Override
    public boolean equals(Object a) {
        if (a instanceof NoteDuration) {
            NoteDuration b = (NoteDuration) a;
            if (b.noteValue != noteValue)
                return false;
            else if (b.dots != dots)
                return false;
            else
                return true;
        } else return false;
    }

    @Override
    public int hashCode() {
        // Ordinal plus 100 per dot, so a quarter (ordinal 5) with one dot hashes from 105; it uses
        // only the fields equals compares.
        return Integer.valueOf(noteValue.ordinal() + dots * 100).hashCode();
    }

    @Override
    public String toString() {
        String r = noteValue.toString();
        for (int i = 0; i < dots; i++) {
            r += " dot ";
        }
        return r;
    }
}
