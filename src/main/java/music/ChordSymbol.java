/*
 * Pairs a root interval with an interval stack, and renders the pair either as a raw "root/spec"
 * string or as a Roman-numeral chord name for a scale. The string constructor reads the same
 * "root/spec" shape that formatSymbol writes. Instances compare equal on both fields.
 */
package music;

import answer.ScaleAnswer;

import java.io.Serializable;

public class ChordSymbol implements Serializable {
    public Interval root;
    public IntervalStack spec;
    public ChordSymbol(Interval root, IntervalStack spec) {
        this.root = root;
        this.spec = spec;
    }

    /**
     * Valid for 1 to 8 only; the value indexes the array at number - 1, so 0 or 9 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String romanNumeral(int number) {
        String[] dictionary = {"I", "II", "III", "IV", "V", "VI", "VII", "VIII"};
        return dictionary[number - 1];
    }

    public String formatSymbol(boolean longFormat) {
        String result = root.format(false) + "/";
        result += spec.format(longFormat);
        return result;
    }

    public String formatFor(ScaleAnswer scale) {
        return formatChord(scale, false);
    }

    /**
     * The output is built as a flat prefix, then a numeral, then suffixes. The prefix is added for
     * a minor root interval or a diminished fifth. The numeral is lower-cased when the stack has a
     * minor third. Example: a minor third root with a minor third and a minor seventh in the spec
     * gives "b", then "iii", then "7", which makes "biii7". The long format writes the plain
     * number and adds no suffixes after it.
     */
    public String formatChord(ScaleAnswer scale, boolean longFormat) {
        String result = "";
        if (root.quality == Interval.Quality.MINOR || (root.quality == Interval.Quality.DIMINISHED && root.number == Interval.IntervalNumber.FIFTH)) {
            result += (!longFormat ? "b" : "flat ");
        }
        if (!longFormat) {
            String romanNumber = romanNumeral(root.getNumber());
            if (spec.hasMinorThird())
                romanNumber = romanNumber.toLowerCase();
            result += romanNumber;
        }
        else {
            result += root.getNumber();
        }
        // A two-interval stack that passes isDiminishedTriad is labelled diminished and returns
        // early, so no seventh or fifth suffix is added.
        if (spec.intervals.size() == 2 && spec.isDiminishedTriad()) {
            // diminished
            result += (longFormat ? " diminished" : "o");
            return result;
        }
        // The suffixes are checked in a fixed order: 7, then M7, then b5, then #5. A stack that
        // matches several of them gets each suffix in that order.
        if (spec.hasMinorSeventh()) {
            result += (longFormat ? "" : "7");
        }
        if (spec.hasMajorSeventh()) {
            result += (longFormat ? "" : "M7");
        }
        if (spec.isDiminishedTriad()) {
            result += (longFormat ? "" : "b5");
        }
        if (spec.hasAugmentedFifth()) {
            result += (longFormat ? "" : "#5");
        }
        return result;
    }

    public boolean equals(Object object) {
        if (object instanceof ChordSymbol) {
            ChordSymbol o = (ChordSymbol) object;
            if (!o.spec.equals(spec))
                return false;
            if (!o.root.equals(root))
                return false;
            return true;
        }
        return false;
    }

    public int hashCode() {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    /**
     * Splits on "/" and expects two parts. A string without "/" throws
     * ArrayIndexOutOfBoundsException on parts[1]. The root is always parsed as ascending.
     */
    public ChordSymbol(String encoded, boolean onlySixthsAndSevenths) {
        // encoded as "<root>/<spec>"
        String[] parts = encoded.split("/");
        root = Interval.parse(parts[0], Interval.Direction.ASCENDING);
        spec = new IntervalStack(parts[1], onlySixthsAndSevenths);
    }

}
