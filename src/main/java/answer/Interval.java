/*
 * Represents an interval as an unsigned semitone count plus a direction sign, and turns it into
 * codes, localized names and transposed pitches. A signed integer code enters through parse or the
 * one-argument constructor, which splits it into magnitude and sign, and getCode and hashCode
 * multiply the two back together. The static TYPES_BY_HALFTONES table links each count from 0 to
 * 24 to a music.Interval quality. getQuality reads that table, and transpose and getNotes build on
 * it. describe and getShortName pick a string resource by the same count, then add a direction or
 * harmonic suffix.
 */
package answer;

import android.content.Context;

import com.calrilia.eartrainingpro.R;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import exercise.IntervalExercise;
import music.Intervals;
import music.Pitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Immutable class for semitone intervals.
 */
public final class Interval extends TrainingItem {

    /**
     * The one-argument constructor gives unison a direction of 1.
     */
    public static final Interval UNISON = new Interval(0);
    /**
     * The two-argument constructor stores the direction argument unchanged, here 0, without the
     * sign handling of the one-argument form.
     */
    public static final Interval MINOR_SECOND = new Interval(1, 0);
    public static final Interval MAJOR_SECOND = new Interval(2, 0);
    public static final Interval MINOR_THIRD = new Interval(3, 0);
    public static final Interval MAJOR_THIRD = new Interval(4, 0);
    public static final Interval PERFECT_FOURTH = new Interval(5, 0);
    public static final Interval TRITONE = new Interval(6, 0);
    public static final Interval PERFECT_FIFTH = new Interval(7, 0);
    public static final Interval MINOR_SIXTH = new Interval(8, 0);
    public static final Interval MAJOR_SIXTH = new Interval(9, 0);
    public static final Interval MINOR_SEVENTH = new Interval(10, 0);
    public static final Interval MAJOR_SEVENTH = new Interval(11, 0);
    public static final Interval OCTAVE = new Interval(12, 0);

    /**
     * Keys are Integer semitone counts from 0 to 24, two octaves, and values are music.Interval
     * qualities. The map is raw-typed, so readers cast the result, and a count outside that range
     * gets null.
     */
    public static Map TYPES_BY_HALFTONES = new HashMap();
    static
    {
        TYPES_BY_HALFTONES.put(0, music.Interval.unisonPerfect);
        TYPES_BY_HALFTONES.put(1, music.Interval.secondMinor);
        TYPES_BY_HALFTONES.put(2, music.Interval.secondMajor);
        TYPES_BY_HALFTONES.put(3, music.Interval.thirdMinor);
        TYPES_BY_HALFTONES.put(4, music.Interval.thirdMajor);
        TYPES_BY_HALFTONES.put(5, music.Interval.fourthPerfect);
        // Six semitones map to the augmented fourth quality, while describe names the same count
        // with the tritone resource.
        TYPES_BY_HALFTONES.put(6, music.Interval.fourthAugmented);
        TYPES_BY_HALFTONES.put(7, music.Interval.fifthPerfect);
        TYPES_BY_HALFTONES.put(8, music.Interval.sixthMinor);
        TYPES_BY_HALFTONES.put(9, music.Interval.sixthMajor);
        TYPES_BY_HALFTONES.put(10, music.Interval.seventhMinor);
        TYPES_BY_HALFTONES.put(11, music.Interval.seventhMajor);
        TYPES_BY_HALFTONES.put(12, music.Interval.octavePerfect);
        TYPES_BY_HALFTONES.put(13, music.Interval.ninthMinor);
        TYPES_BY_HALFTONES.put(14, music.Interval.ninthMajor);
        TYPES_BY_HALFTONES.put(15, music.Interval.tenthMinor);
        TYPES_BY_HALFTONES.put(16, music.Interval.tenthMajor);
        TYPES_BY_HALFTONES.put(17, music.Interval.eleventhPerfect);
        TYPES_BY_HALFTONES.put(18, music.Interval.eleventhAugmented);
        TYPES_BY_HALFTONES.put(19, music.Interval.twelfthPerfect);
        TYPES_BY_HALFTONES.put(20, music.Interval.thirteenthMinor);
        TYPES_BY_HALFTONES.put(21, music.Interval.thirteenthMajor);
        TYPES_BY_HALFTONES.put(22, music.Interval.fourteenthMinor);
        TYPES_BY_HALFTONES.put(23, music.Interval.fourteenthMajor);
        TYPES_BY_HALFTONES.put(24, music.Interval.fifteenthPerfect);
    }

    /**
     * Unsigned size in semitones; the sign is kept separately in direction.
     */
    final int halftones;
    /**
     * -1 marks descending in getQuality, and any value not above 0 reads as DESCENDING in
     * getKeyType.
     */
    final int direction;

    /**
     * Splits a signed count: -7 becomes halftones 7 with direction -1, while 0 and positive values
     * get direction 1.
     */
    public Interval(int halfTones) {
        if (halfTones < 0) {
            halftones = -halfTones;
            direction = -1;
        } else {
            halftones = halfTones;
            direction = 1;
        }
    }

    /**
     * Looks up the quality for an unsigned count; HashMap.get gives null for counts outside 0..24.
     */
    public static music.Interval findType(int halftones) {
        return (music.Interval) TYPES_BY_HALFTONES.get(halftones);
    }

    /**
     * Stores both values as given with no normalisation, so a negative halftones1 or a direction
     * other than plus or minus 1 is kept verbatim.
     */
    public Interval(int halftones1, int dir) {
        this.halftones = halftones1;
        this.direction = dir;
    }

    /**
     * Inverse of getCode for signed codes: "-7" gives a descending interval of 7 semitones.
     * Integer.parseInt throws NumberFormatException on non-numeric text.
     */
    public static Interval parse(String code) {
        return new Interval(Integer.parseInt(code));
    }

    @Override
    public Intervals.Direction getKeyType() {
        return direction > 0 ? Intervals.Direction.ASCENDING : Intervals.Direction.DESCENDING;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof Interval) {
            Interval a1 = (Interval) o;
            // Both size and sign must match, so ascending and descending fifths differ; hashCode
            // uses the product halftones*direction, which is the same for any equal pair.
            if ((a1.halftones == halftones) && (a1.direction == direction)) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    @Override
    public String format(Context c, Exercise exercise, ExerciseReport.Mode displayMode) {
        // Unison never gets a direction suffix, and neither does anything formatted without a
        // display mode.
        boolean withDirection = halftones != 0 && displayMode != null;
        boolean harmonic = false;
        // Harmonic mode comes only from an IntervalExercise, and only when a direction would
        // otherwise show; describe then replaces the direction with the harmonic marker.
        if (withDirection && exercise instanceof IntervalExercise)
            harmonic = ((IntervalExercise)exercise).isHarmonic();
        // Always requests the long name.
        return describe(c, true, withDirection, harmonic);
    }

    @Override
    public List getNotes(Pitch root, Exercise exercise) {
        // Two-note list: the root first, then the pitch that transpose derives from it.
        List notes = new ArrayList();
        notes.add(root);
        notes.add(transpose(root));
        return notes;
    }

    @Override
    public String getCode() {
        // Signed form: halftones 7 with direction -1 gives "-7", which parse reads back into an
        // equal Interval.
        return String.valueOf(halftones * direction);
    }

    @Override
    public int hashCode() {
        return Integer.valueOf(halftones * direction).hashCode();
    }

    public int getHalftones() {
        return halftones;
    }

    public String describe(Context c, boolean longName, boolean withDirection,
                           boolean harmonic) {
        String name = "";

        // Counts 0 to 24 each have a localized resource; any other count falls to default, which
        // prints the signed code instead.
        switch(halftones) {
            case 0: name += c.getResources().getString(R.string.intervals_P1); break;
            case 12: name += c.getResources().getString(R.string.intervals_P8); break;
            case 1: name += c.getResources().getString(R.string.intervals_m2); break;
            case 2: name += c.getResources().getString(R.string.intervals_M2); break;
            case 3: name += c.getResources().getString(R.string.intervals_m3); break;
            case 4: name += c.getResources().getString(R.string.intervals_M3); break;
            case 5: name += c.getResources().getString(R.string.intervals_P4); break;
            case 6: name += c.getResources().getString(R.string.intervals_TT); break;
            case 7: name += c.getResources().getString(R.string.intervals_P5); break;
            case 8: name += c.getResources().getString(R.string.intervals_m6); break;
            case 9: name += c.getResources().getString(R.string.intervals_M6); break;
            case 10: name += c.getResources().getString(R.string.intervals_m7); break;
            case 11: name += c.getResources().getString(R.string.intervals_M7); break;

            case 13: name += c.getResources().getString(R.string.intervals_m9); break;
            case 14: name += c.getResources().getString(R.string.intervals_M9); break;
            case 15: name += c.getResources().getString(R.string.intervals_m10); break;
            case 16: name += c.getResources().getString(R.string.intervals_M10); break;
            case 17: name += c.getResources().getString(R.string.intervals_P11); break;
            case 18: name += c.getResources().getString(R.string.intervals_A11); break;
            case 19: name += c.getResources().getString(R.string.intervals_P12); break;
            case 20: name += c.getResources().getString(R.string.intervals_m13); break;
            case 21: name += c.getResources().getString(R.string.intervals_M13); break;
            case 22: name += c.getResources().getString(R.string.intervals_m14); break;
            case 23: name += c.getResources().getString(R.string.intervals_M14); break;
            case 24: name += c.getResources().getString(R.string.intervals_P15); break;

            default:
                name += getCode();

        }

        // A harmonic interval shows no direction, so the marker replaces the direction suffix even
        // when the caller asked for one.
        if (harmonic) {
            name += " harm.";
            withDirection = false;
        }

        if (withDirection) {
            if (this.direction < 0) {
                // longName true appends the interval_*_short resource and false appends the *_long
                // one; format always passes true.
                if (longName) {
                    name += " " + c.getResources().getString(R.string.interval_descending_short);
                } else {
                    name += " " + c.getResources().getString(R.string.interval_descending_long);
                }
            } else {
                if (longName) {
                    name += " " + c.getResources().getString(R.string.interval_ascending_short);
                } else {
                    name += " " + c.getResources().getString(R.string.interval_ascending_long);
                }
            }
        }

        return name;
    }

    public music.Interval getQuality() {
        // Same lookup as findType. For direction -1 the quality is switched to DESCENDING through
        // withDirection, and every other direction keeps the map value.
        music.Interval type = (music.Interval) TYPES_BY_HALFTONES.get(halftones);
        if (direction == -1)
            type = type.withDirection(music.Interval.Direction.DESCENDING);
        return type;
    }

    public Pitch transpose(Pitch n) {
        // Moves a pitch by this interval through the noteAbove method of the quality from
        // getQuality.
        return getQuality().noteAbove(n);
    }

    public String getShortName(Context c, boolean withDirection) {
        String name = "";

        // Same counts as describe but with the short resources; the default reports the unsigned
        // count, so 30 gives "30 halftones" with no sign.
        switch(halftones) {
            case 0: name += c.getResources().getString(R.string.intervals_short_P1); break;
            case 12: name += c.getResources().getString(R.string.intervals_short_P8); break;
            case 1: name += c.getResources().getString(R.string.intervals_short_m2); break;
            case 2: name += c.getResources().getString(R.string.intervals_short_M2); break;
            case 3: name += c.getResources().getString(R.string.intervals_short_m3); break;
            case 4: name += c.getResources().getString(R.string.intervals_short_M3); break;
            case 5: name += c.getResources().getString(R.string.intervals_short_P4); break;
            case 6: name += c.getResources().getString(R.string.intervals_short_TT); break;
            case 7: name += c.getResources().getString(R.string.intervals_short_P5); break;
            case 8: name += c.getResources().getString(R.string.intervals_short_m6); break;
            case 9: name += c.getResources().getString(R.string.intervals_short_M6); break;
            case 10: name += c.getResources().getString(R.string.intervals_short_m7); break;
            case 11: name += c.getResources().getString(R.string.intervals_short_M7); break;

            case 13: name += c.getResources().getString(R.string.intervals_short_m9); break;
            case 14: name += c.getResources().getString(R.string.intervals_short_M9); break;
            case 15: name += c.getResources().getString(R.string.intervals_short_m10); break;
            case 16: name += c.getResources().getString(R.string.intervals_short_M10); break;
            case 17: name += c.getResources().getString(R.string.intervals_short_P11); break;
            case 18: name += c.getResources().getString(R.string.intervals_short_A11); break;
            case 19: name += c.getResources().getString(R.string.intervals_short_P12); break;
            case 20: name += c.getResources().getString(R.string.intervals_short_m13); break;
            case 21: name += c.getResources().getString(R.string.intervals_short_M13); break;
            case 22: name += c.getResources().getString(R.string.intervals_short_m14); break;
            case 23: name += c.getResources().getString(R.string.intervals_short_M14); break;
            case 24: name += c.getResources().getString(R.string.intervals_short_P15); break;

            default:
                name += halftones + " halftones";

        }

        // Text between the first two carets becomes a small superscript: "a^b^c" turns into
        // "a<sup><small>b</small></sup>c". Only the first pair is converted. Carets must come in
        // pairs, because a lone one leaves p2 at -1 and substring throws.
        if (name.contains("^")) {
            int p = name.indexOf("^");
            int p2 = name.indexOf("^", p+1);
            name = name.substring(0, p) + "<sup><small>" +
                   name.substring(p+1, p2) + "</small></sup>"
                   + name.substring(p2+1);
        }

        // Uses the ascending_short and descending_short resources rather than the interval_* ones
        // that describe uses.
        if (withDirection) {
            if (this.direction < 0) {
                name += " " + c.getResources().getString(R.string.descending_short);
            } else {
                name += " " + c.getResources().getString(R.string.ascending_short);
            }
        }

        return name;
    }

    @Override
    public String toString() {
        // Same signed code as getCode, so printing an Interval shows for example "-7".
        return getCode();
    }



}
