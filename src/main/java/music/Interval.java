/*
 * Models a musical interval as an immutable triple of number (diatonic size from UNISON up to 49
 * steps), quality and direction, and converts it to and from semitone counts, text and pitches.
 * parse, parseSimple and format share one text form: an optional sign, a one-character quality
 * symbol and a 1-based number, so "+M3" maps to an ascending major third and back. getSemitones
 * builds a size from the simple number's major or perfect base, plus 12 per octave and a quality
 * offset; ofNumber works the other way by shifting quality away from that base until the count
 * matches. noteAbove, nextStep and moveBy build on getSemitones and on the ordinal arithmetic of
 * IntervalNumber, while the Quality and IntervalNumber enums hold Android string resource ids for
 * display names. Equality and hashing include the direction.
 */
package music;

import android.content.Context;

import com.calrilia.eartrainingpro.R;

import java.io.Serializable;
import java.util.Locale;

/**
 * All three fields are final and every operation that changes an interval returns a new instance,
 * so instances, including the public constants below, can be passed around without copying.
 */
public class Interval implements Serializable {

    /**
     * Constants run in ascending order of size from four times diminished to four times augmented,
     * and raise, lower and nameResIds all depend on that ordinal order; MINOR, PERFECT and MAJOR
     * sit side by side, so a plain ordinal step is only valid away from them.
     */
    public enum Quality {

        /**
         * The first argument is the single-character symbol used by parse, parseSimple and format;
         * the second is the resource that Interval.getName shows through getNameResId.
         */
        QUADRUPLY_DIMINISHED("g", R.string.interval_quality_shortname_dddd),
        TRIPLY_DIMINISHED("f", R.string.interval_quality_shortname_ddd),
        DOUBLY_DIMINISHED("e", R.string.interval_quality_shortname_dd),
        DIMINISHED("d", R.string.interval_quality_shortname_d),
        MINOR("m", R.string.interval_quality_shortname_m),
        PERFECT("P", R.string.interval_quality_shortname_P),
        MAJOR("M", R.string.interval_quality_shortname_M),
        AUGMENTED("A", R.string.interval_quality_shortname_A),
        DOUBLY_AUGMENTED("E", R.string.interval_quality_shortname_AA),
        TRIPLY_AUGMENTED("F", R.string.interval_quality_shortname_AAA),
        QUADRUPLY_AUGMENTED("G", R.string.interval_quality_shortname_AAAA);

        /**
         * Full display names indexed by ordinal, so entries must stay in the same order as the
         * constants above; Quality.getName reads from here, while nameResId holds the other
         * resource.
         */
        private static final int[] nameResIds = new int[]{
                R.string.interval_quality_dddd,
                R.string.interval_quality_ddd,
                R.string.interval_quality_dd,
                R.string.interval_quality_d,
                R.string.interval_quality_m,
                R.string.interval_quality_P,
                R.string.interval_quality_M,
                R.string.interval_quality_A,
                R.string.interval_quality_AA,
                R.string.interval_quality_AAA,
                R.string.interval_quality_AAAA
        };
        private final int nameResId;
        /**
         * Matched case-sensitively by fromShortName, so "m" (MINOR) and "M" (MAJOR) are distinct;
         * symbols must stay unique for the lookup to be unambiguous.
         */
        public final String shortName;

        /**
         * Static accessor for the private nameResId, used by Interval.getName.
         */
        static int getNameResId(Quality q) {
            return q.nameResId;
        }

        Quality(String shortName, int nameResId) {
            this.shortName = shortName;
            this.nameResId = nameResId;
        }

        /**
         * Applies |step| single raises when step is positive or lowers when it is negative; step 0
         * returns this. m says whether the number is perfectable and picks the PERFECT path
         * between DIMINISHED and AUGMENTED; ofNumber passes number.isPerfectable(). Example: MAJOR
         * shifted by -2 with m false goes MAJOR, MINOR, DIMINISHED.
         */
        public Quality shift(int step, boolean m) {

            Quality q = this;
            for (int i = 0; i < Math.abs(step); ++i) {
                if (step > 0) {
                    q = q.raise(m);
                } else {
                    q = q.lower(m);
                }
            }


            return q;
        }

        /**
         * One quality step smaller. MAJOR always goes to MINOR and PERFECT to DIMINISHED, skipping
         * the neighbour from the other family; AUGMENTED goes to PERFECT only when m is true,
         * otherwise the ordinal step reaches MAJOR. Lowering QUADRUPLY_DIMINISHED indexes -1 and
         * throws ArrayIndexOutOfBoundsException.
         */
        private Quality lower(boolean m) {

            if (this == AUGMENTED && m) {
                return PERFECT;
            } else if (this == MAJOR) {
                return MINOR;
            } else if (this == Quality.PERFECT) {
                return DIMINISHED;
            } else {
                return Quality.values()[this.ordinal() - 1];
            }
        }

        /**
         * Mirror of lower: MINOR always goes to MAJOR and PERFECT to AUGMENTED, while DIMINISHED
         * goes to PERFECT only when m is true and to MINOR otherwise. Raising QUADRUPLY_AUGMENTED
         * indexes past the last constant and throws ArrayIndexOutOfBoundsException.
         */
        private Quality raise(boolean m) {

            if (this == DIMINISHED && m) {
                return PERFECT;
            } else if (this == MINOR) {
                return MAJOR;
            } else if (this == Quality.PERFECT) {
                return AUGMENTED;
            } else {
                return Quality.values()[this.ordinal() + 1];
            }

        }


        /**
         * Linear scan over all constants with an exact, case-sensitive match; returns null when
         * nothing matches, including for a null argument, so callers must check, as parse does.
         */
        public static Quality fromShortName(String s) {

            for (Quality q : Quality.values()) {
                if (q.shortName.equals(s)) {
                    return q;
                }
            }
            return null;

        }

        /**
         * Uses the ordinal-indexed nameResIds array and needs a Context to resolve the resource.
         */
        public String getName(Context context) {
            return context.getString(nameResIds[this.ordinal()]);
        }
    }

    /**
     * The ordinal is the diatonic distance in steps, so UNISON is 0, OCTAVE 7 and IN49 48;
     * getNumber, parse and format add or subtract 1 to get the usual 1-based number. getSemitones,
     * shiftOctaves and nextStep rely on each compound number sitting exactly 7 ordinals above its
     * simple counterpart.
     */
    public enum IntervalNumber {

        UNISON,
        SECOND,
        THIRD,
        FOURTH,
        FIFTH,
        SIXTH,
        SEVENTH,
        OCTAVE,
        NINTH,
        TENTH,
        ELEVENTH,
        TWELFTH,
        THIRTEENTH,
        FOURTEENTH,
        FIFTEENTH,
        SIXTEENTH,
        SEVENTEENTH,
        EIGHTEENTH,
        NINETEENTH,
        TWENTYTH,
        TWENTYFIRST,
        TWENTYSECOND,
        IN23,
        IN24,
        IN25,
        IN26,
        IN27,
        IN28,
        IN29,
        IN30,
        IN31,
        IN32,
        IN33,
        IN34,
        IN35,
        IN36,
        IN37,
        IN38,
        IN39,
        IN40,
        IN41,
        IN42,
        IN43,
        IN44,
        IN45,
        IN46,
        IN47,
        IN48,
        IN49;

        /**
         * Only 15 names exist, covering UNISON through FIFTEENTH; getName on any later constant
         * throws ArrayIndexOutOfBoundsException.
         */
        private static final int[] nameResIds = new int[]{
                R.string.interval_number_1,
                R.string.interval_number_2,
                R.string.interval_number_3,
                R.string.interval_number_4,
                R.string.interval_number_5,
                R.string.interval_number_6,
                R.string.interval_number_7,
                R.string.interval_number_8,
                R.string.interval_number_9,
                R.string.interval_number_10,
                R.string.interval_number_11,
                R.string.interval_number_12,
                R.string.interval_number_13,
                R.string.interval_number_14,
                R.string.interval_number_15
        };

        public String getName(Context context) {
            return context.getString(nameResIds[this.ordinal()]);
        }

        /**
         * True for ordinals 0, 3, 4, 7, 10, 11 and 14, the unison, fourth, fifth and their
         * compounds up to FIFTEENTH; later numbers throw a RuntimeException, which also makes
         * ofNumber fail for them.
         */
        public boolean isPerfectable() {
            if (this.ordinal() > FIFTEENTH.ordinal()) {
                throw new RuntimeException("NOT IMPLEMENTED");
            }

            return this == IntervalNumber.UNISON || this == IntervalNumber.FOURTH
                    || this == IntervalNumber.FIFTH | this == IntervalNumber.OCTAVE
                    || this == IntervalNumber.ELEVENTH || this == IntervalNumber.TWELFTH
                    || this == IntervalNumber.FIFTEENTH;
        }
    }

    public final IntervalNumber number;
    public final Quality quality;
    /**
     * UNDEFINED is what the two-argument constructor sets; getSignedSemitones, noteAbove and
     * nextStep treat it like ASCENDING, except that nextStep keeps it UNDEFINED, and format never
     * writes a sign for it.
     */
    public final Direction direction;

    public enum Direction {
        ASCENDING,
        DESCENDING,
        UNDEFINED
    }

    /**
     * Leaves the direction UNDEFINED, so the result is not equal to the same number and quality
     * built with ASCENDING.
     */
    public Interval(IntervalNumber number, Quality quality ) {
        this(number, quality, Direction.UNDEFINED);
    }


    public Interval(IntervalNumber number, Quality quality, Direction direction ) {

        this.number = number;
        this.quality = quality;
        this.direction = direction;
    }

    /**
     * Returns a new instance and leaves the receiver unchanged.
     */
    public Interval withDirection(Direction newDirection) {
        return new Interval(this.number, this.quality, newDirection);
    }

    /**
     * Reads an optional sign, one quality symbol and a 1-based number. A non-null dir always wins
     * over the sign; with dir null the sign picks ASCENDING or DESCENDING and no sign gives
     * UNDEFINED. Example: parse("-P5", null) gives a descending perfect fifth, while parse("-P5",
     * Direction.ASCENDING) gives an ascending one.
     */
    public static Interval parse(final String s, Direction dir ) {

        int i = 0;
        if(s.charAt(0) == '+') {
            i = 1;
            if(dir == null) {
                dir = Direction.ASCENDING;
            }
        } else if( s.charAt(0) == '-') {
            i = 1;
            if( dir == null) {
                dir = Direction.DESCENDING;
            }
        } else {
            if( dir == null) {
                dir = Direction.UNDEFINED;
            }
        }


        // The quality symbol is exactly one character and the rest must be digits: an empty string
        // fails at charAt(0), and other characters after the symbol raise NumberFormatException.
        String sym = s.substring(i, i+1);
        int numberValue = Integer.parseInt(s.substring(i + 1));

        Quality q = Quality.fromShortName(sym);
        if (q != null) {
            // numberValue - 1 turns the 1-based number into an ordinal; values outside 1..49 throw
            // ArrayIndexOutOfBoundsException.
            return new Interval(IntervalNumber.values()[numberValue - 1], q, dir);
        } else {
            // An unknown quality symbol is rejected here rather than producing an interval without
            // a quality.
            throw new RuntimeException("convertToInterval " + s);
        }
    }

    /**
     * Starts from the perfect or major quality of the given number and shifts one quality step per
     * semitone of difference. Example: THIRD with 3 semitones starts at MAJOR (4), t = -1, and one
     * lower gives MINOR; FIFTH with 6 starts at PERFECT (7) and ends at DIMINISHED. dir is only
     * stored in the result and plays no part in the count.
     */
    public static Interval ofNumber(IntervalNumber number, int semitones, Direction dir) {

        Quality q;

        if (number.isPerfectable()) {
            q = Quality.PERFECT;
        } else {
            q = Quality.MAJOR;
        }

        /** t var is number of steps required to shift quality so the resulting interval of given
         * number has the requested number of semitones */
        int t = semitones - new Interval(number, q, Direction.ASCENDING).getSemitones();

        // A difference of more than four steps above the base, or more than four below PERFECT or
        // five below MAJOR, runs off the Quality array and throws ArrayIndexOutOfBoundsException;
        // t = 0 keeps the base quality.
        q = q.shift(t, number.isPerfectable());

        return new Interval(number, q, dir);
    }

    /**
     * Moves the number by whole octaves, 7 ordinals per step, keeping quality and direction; THIRD
     * (ordinal 2) with steps 1 becomes TENTH (9). Results below UNISON or past IN49 throw
     * ArrayIndexOutOfBoundsException.
     */
    private Interval shiftOctaves(int steps) {
        return new Interval(IntervalNumber.values()[number.ordinal() + 7 * steps], quality, direction);
    }

    /**
     * Same text form as parse, but the direction comes only from the sign, and an unknown quality
     * symbol is not rejected: fromShortName returns null and the Interval is built with a null
     * quality.
     */
    public static Interval parseSimple(final String s) {

        Direction dir = Direction.UNDEFINED;
        int offset = 0;
        if( s.charAt(0) == '+') {
            dir = Direction.ASCENDING;
            offset = 1;
        } else if( s.charAt(0) == '-') {
            dir = Direction.DESCENDING;
            offset = 1;
        }

        // t is the text without the sign, so its first character is the quality symbol and the
        // rest the 1-based number.
        String t = s;
        if( offset != 0 ) {
            t = s.substring(offset);
        }

        Quality quality = Interval.Quality.fromShortName(t.substring(0, 1));
        int number = Integer.parseInt(t.substring(1));
        Interval.IntervalNumber intervalNumber = Interval.IntervalNumber.values()[number - 1];
        return  new Interval(intervalNumber, quality, dir);
    }



    @Override
    public String toString() {
        // Locale.ENGLISH keeps the lowercasing of enum names independent of the default locale; a
        // MAJOR THIRD prints as "major third". getSemitones and noteAbove put this text into their
        // exception messages.
        return "" + quality.name().toLowerCase( Locale.ENGLISH )
                + " " + number.name().toLowerCase( Locale.ENGLISH);
    }

    /**
     * Word order depends only on the language code: "es" puts the number name first, any other
     * language puts the quality first. Both names are resolved through the context's resources, so
     * locale chooses the order, not the language of the strings; numbers past FIFTEENTH fail in
     * IntervalNumber.getName.
     */
    public String describe(Context context, Locale locale) {

        boolean englishName = !locale.getLanguage().toLowerCase(Locale.ENGLISH).equals("es");

        if( englishName ) {
            return quality.getName(context) + " " + number.getName(context);
        } else {
            return number.getName(context) + " " + quality.getName(context);
        }


    }

    public int getNumber() {
        // 1-based number: UNISON gives 1 and OCTAVE 8; format writes this value and parse reads it
        // back.
        return number.ordinal() + 1;
    }

    /**
     * Compares quality, number and direction by identity, which is exact for enum constants;
     * because direction counts, an UNDEFINED and an ASCENDING interval of the same size and
     * quality are different.
     */
    @Override
    public boolean equals(Object o) {

        if (o instanceof Interval) {
            Interval i = (Interval) o;
            if (this.quality != i.quality) {
                return false;
            }
            if (this.number != i.number) {
                return false;
            }
            if(this.direction != i.direction) {
                return false;
            }

            return true;
        }

        return false;
    }

    /**
     * Every constant from here down to unisonPerfect uses the two-argument constructor and so has
     * UNDEFINED direction.
     */
    public static final Interval secondDiminished = new Interval(IntervalNumber.SECOND, Quality.DIMINISHED);
    public static final Interval secondMinor = new Interval(IntervalNumber.SECOND, Quality.MINOR);
    public static final Interval secondMajor = new Interval(IntervalNumber.SECOND, Quality.MAJOR);
    public static final Interval secondAugmented = new Interval(IntervalNumber.SECOND, Quality.AUGMENTED);

    public static final Interval thirdDiminished = new Interval(IntervalNumber.THIRD, Quality.DIMINISHED);
    public static final Interval thirdMinor = new Interval(IntervalNumber.THIRD, Quality.MINOR);
    public static final Interval thirdMajor = new Interval(IntervalNumber.THIRD, Quality.MAJOR);
    public static final Interval thirdAugmented = new Interval(IntervalNumber.THIRD, Quality.AUGMENTED);

    public static final Interval fourthDiminished = new Interval(IntervalNumber.FOURTH, Quality.DIMINISHED);
    public static final Interval fourthPerfect = new Interval(IntervalNumber.FOURTH, Quality.PERFECT);
    public static final Interval fourthAugmented = new Interval(IntervalNumber.FOURTH, Quality.AUGMENTED);

    public static final Interval fifthDiminished = new Interval(IntervalNumber.FIFTH, Quality.DIMINISHED);
    public static final Interval fifthPerfect = new Interval(IntervalNumber.FIFTH, Quality.PERFECT);
    public static final Interval fifthAugmented = new Interval(IntervalNumber.FIFTH, Quality.AUGMENTED);

    public static final Interval sixthDiminished = new Interval(IntervalNumber.SIXTH, Quality.DIMINISHED);
    public static final Interval sixthMinor = new Interval(IntervalNumber.SIXTH, Quality.MINOR);
    public static final Interval sixthMajor = new Interval(IntervalNumber.SIXTH, Quality.MAJOR);
    public static final Interval sixthAugmented = new Interval(IntervalNumber.SIXTH, Quality.AUGMENTED);

    public static final Interval seventhDiminished = new Interval(IntervalNumber.SEVENTH, Quality.DIMINISHED);
    public static final Interval seventhMinor = new Interval(IntervalNumber.SEVENTH, Quality.MINOR);
    public static final Interval seventhMajor = new Interval(IntervalNumber.SEVENTH, Quality.MAJOR);
    public static final Interval seventhAugmented = new Interval(IntervalNumber.SEVENTH, Quality.AUGMENTED);

    public static final Interval octaveDiminished = new Interval(IntervalNumber.OCTAVE, Quality.DIMINISHED);
    public static final Interval octavePerfect = new Interval(IntervalNumber.OCTAVE, Quality.PERFECT);
    public static final Interval octaveAugmented = new Interval(IntervalNumber.OCTAVE, Quality.AUGMENTED);


    public static final Interval ninthDiminished = new Interval(IntervalNumber.NINTH, Quality.DIMINISHED);
    public static final Interval ninthMinor = new Interval(IntervalNumber.NINTH, Quality.MINOR);
    public static final Interval ninthMajor = new Interval(IntervalNumber.NINTH, Quality.MAJOR);
    public static final Interval ninthAugmented = new Interval(IntervalNumber.NINTH, Quality.AUGMENTED);

    public static final Interval tenthDiminished = new Interval(IntervalNumber.TENTH, Quality.DIMINISHED);
    public static final Interval tenthMinor = new Interval(IntervalNumber.TENTH, Quality.MINOR);
    public static final Interval tenthMajor = new Interval(IntervalNumber.TENTH, Quality.MAJOR);
    public static final Interval tenthAugmented = new Interval(IntervalNumber.TENTH, Quality.AUGMENTED);


    public static final Interval eleventhDiminished = new Interval(IntervalNumber.ELEVENTH, Quality.DIMINISHED);
    public static final Interval eleventhPerfect = new Interval(IntervalNumber.ELEVENTH, Quality.PERFECT);
    public static final Interval eleventhAugmented = new Interval(IntervalNumber.ELEVENTH, Quality.AUGMENTED);

    public static final Interval twelfthDiminished = new Interval(IntervalNumber.TWELFTH, Quality.DIMINISHED);
    public static final Interval twelfthPerfect = new Interval(IntervalNumber.TWELFTH, Quality.PERFECT);
    public static final Interval twelfthAugmented = new Interval(IntervalNumber.TWELFTH, Quality.AUGMENTED);

    public static final Interval thirteenthDiminished = new Interval(IntervalNumber.THIRTEENTH, Quality.DIMINISHED);
    public static final Interval thirteenthMinor = new Interval(IntervalNumber.THIRTEENTH, Quality.MINOR);
    public static final Interval thirteenthMajor = new Interval(IntervalNumber.THIRTEENTH, Quality.MAJOR);
    public static final Interval thirteenthAugmented = new Interval(IntervalNumber.THIRTEENTH, Quality.AUGMENTED);

    public static final Interval fourteenthDiminished = new Interval(IntervalNumber.FOURTEENTH, Quality.DIMINISHED);
    public static final Interval fourteenthMinor = new Interval(IntervalNumber.FOURTEENTH, Quality.MINOR);
    public static final Interval fourteenthMajor = new Interval(IntervalNumber.FOURTEENTH, Quality.MAJOR);
    public static final Interval fourteenthAugmented = new Interval(IntervalNumber.FOURTEENTH, Quality.AUGMENTED);

    public static final Interval fifteenthDiminished = new Interval(IntervalNumber.FIFTEENTH, Quality.DIMINISHED);
    public static final Interval fifteenthPerfect = new Interval(IntervalNumber.FIFTEENTH, Quality.PERFECT);


    public static final Interval unisonPerfect = new Interval(IntervalNumber.UNISON, Quality.PERFECT);

    /**
     * Ascending counterparts of the constants above; equals and hashCode treat them as different
     * keys from the UNDEFINED ones.
     */
    public static final Interval unisonPerfectAscending = new Interval(IntervalNumber.UNISON, Quality.PERFECT, Direction.ASCENDING);

    public static final Interval secondMinorAscending = new Interval(IntervalNumber.SECOND, Quality.MINOR, Direction.ASCENDING);
    public static final Interval secondMajorAscending = new Interval(IntervalNumber.SECOND, Quality.MAJOR, Direction.ASCENDING);
    public static final Interval secondAugmentedAscending = new Interval(IntervalNumber.SECOND, Quality.AUGMENTED, Direction.ASCENDING);

    public static final Interval thirdDiminishedAscending = new Interval(IntervalNumber.THIRD, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval thirdMinorAscending = new Interval(IntervalNumber.THIRD, Quality.MINOR, Direction.ASCENDING);
    public static final Interval thirdMajorAscending = new Interval(IntervalNumber.THIRD, Quality.MAJOR, Direction.ASCENDING);
    public static final Interval thirdAugmentedAscending = new Interval(IntervalNumber.THIRD, Quality.AUGMENTED, Direction.ASCENDING);

    public static final Interval fourthDiminishedAscending = new Interval(IntervalNumber.FOURTH, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval fourthPerfectAscending = new Interval(IntervalNumber.FOURTH, Quality.PERFECT, Direction.ASCENDING);
    public static final Interval fourthAugmentedAscending = new Interval(IntervalNumber.FOURTH, Quality.AUGMENTED, Direction.ASCENDING);

    public static final Interval fifthDiminishedAscending = new Interval(IntervalNumber.FIFTH, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval fifthPerfectAscending = new Interval(IntervalNumber.FIFTH, Quality.PERFECT, Direction.ASCENDING);
    public static final Interval fifthAugmentedAscending = new Interval(IntervalNumber.FIFTH, Quality.AUGMENTED, Direction.ASCENDING);

    public static final Interval sixthDiminishedAscending = new Interval(IntervalNumber.SIXTH, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval sixthMinorAscending = new Interval(IntervalNumber.SIXTH, Quality.MINOR, Direction.ASCENDING);
    public static final Interval sixthMajorAscending = new Interval(IntervalNumber.SIXTH, Quality.MAJOR, Direction.ASCENDING);
    public static final Interval sixthAugmentedAscending = new Interval(IntervalNumber.SIXTH, Quality.AUGMENTED, Direction.ASCENDING);

    public static final Interval seventhDiminishedAscending = new Interval(IntervalNumber.SEVENTH, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval seventhMinorAscending = new Interval(IntervalNumber.SEVENTH, Quality.MINOR, Direction.ASCENDING);
    public static final Interval seventhMajorAscending = new Interval(IntervalNumber.SEVENTH, Quality.MAJOR, Direction.ASCENDING);
    public static final Interval seventhAugmentedAscending = new Interval(IntervalNumber.SEVENTH, Quality.AUGMENTED, Direction.ASCENDING);

    public static final Interval octaveDiminishedAscending = new Interval(IntervalNumber.OCTAVE, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval octavePerfectAscending = new Interval(IntervalNumber.OCTAVE, Quality.PERFECT, Direction.ASCENDING);
    public static final Interval octaveAugmentedAscending = new Interval(IntervalNumber.OCTAVE, Quality.AUGMENTED, Direction.ASCENDING);


    public static final Interval ninthDiminishedAscending = new Interval(IntervalNumber.NINTH, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval ninthMinorAscending = new Interval(IntervalNumber.NINTH, Quality.MINOR, Direction.ASCENDING);
    public static final Interval ninthMajorAscending = new Interval(IntervalNumber.NINTH, Quality.MAJOR, Direction.ASCENDING);
    public static final Interval ninthAugmentedAscending = new Interval(IntervalNumber.NINTH, Quality.AUGMENTED, Direction.ASCENDING);

    public static final Interval tenthDiminishedAscending = new Interval(IntervalNumber.TENTH, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval tenthMinorAscending = new Interval(IntervalNumber.TENTH, Quality.MINOR, Direction.ASCENDING);
    public static final Interval tenthMajorAscending = new Interval(IntervalNumber.TENTH, Quality.MAJOR, Direction.ASCENDING);
    public static final Interval tenthAugmentedAscending = new Interval(IntervalNumber.TENTH, Quality.AUGMENTED, Direction.ASCENDING);


    public static final Interval eleventhDiminishedAscending = new Interval(IntervalNumber.ELEVENTH, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval eleventhPerfectAscending = new Interval(IntervalNumber.ELEVENTH, Quality.PERFECT, Direction.ASCENDING);
    public static final Interval eleventhAugmentedAscending = new Interval(IntervalNumber.ELEVENTH, Quality.AUGMENTED, Direction.ASCENDING);

    public static final Interval twelfthDiminishedAscending = new Interval(IntervalNumber.TWELFTH, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval twelfthPerfectAscending = new Interval(IntervalNumber.TWELFTH, Quality.PERFECT, Direction.ASCENDING);
    public static final Interval twelfthAugmentedAscending = new Interval(IntervalNumber.TWELFTH, Quality.AUGMENTED, Direction.ASCENDING);

    public static final Interval thirteenthDiminishedAscending = new Interval(IntervalNumber.THIRTEENTH, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval thirteenthMinorAscending = new Interval(IntervalNumber.THIRTEENTH, Quality.MINOR, Direction.ASCENDING);
    public static final Interval thirteenthMajorAscending = new Interval(IntervalNumber.THIRTEENTH, Quality.MAJOR, Direction.ASCENDING);
    public static final Interval thirteenthAugmentedAscending = new Interval(IntervalNumber.THIRTEENTH, Quality.AUGMENTED, Direction.ASCENDING);

    public static final Interval fourteenthDiminishedAscending = new Interval(IntervalNumber.FOURTEENTH, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval fourteenthMinorAscending = new Interval(IntervalNumber.FOURTEENTH, Quality.MINOR, Direction.ASCENDING);
    public static final Interval fourteenthMajorAscending = new Interval(IntervalNumber.FOURTEENTH, Quality.MAJOR, Direction.ASCENDING);
    public static final Interval fourteenthAugmentedAscending = new Interval(IntervalNumber.FOURTEENTH, Quality.AUGMENTED, Direction.ASCENDING);

    public static final Interval fifteenthDiminishedAscending = new Interval(IntervalNumber.FIFTEENTH, Quality.DIMINISHED, Direction.ASCENDING);
    public static final Interval fifteenthPerfectAscending = new Interval(IntervalNumber.FIFTEENTH, Quality.PERFECT, Direction.ASCENDING);

    /**
     * Splits the number into a simple number (ordinal % 7) and whole octaves (ordinal / 7), starts
     * from the simple number's major or perfect size, adds 12 per octave and then a quality
     * offset. Example: a minor TENTH has ordinal 9, so the simple THIRD's 4 semitones plus 12 give
     * 16, and MINOR subtracts 1 for 15. OCTAVE counts as a compound unison, 0 + 12.
     */
    public int getSemitones() {

        int immediateInterval = number.ordinal() % 7;
        IntervalNumber immIntervalNumber = null;
        // ordinal % 7 is always 0..6, so one branch always matches and immIntervalNumber is never
        // left null.
        if (immediateInterval == IntervalNumber.UNISON.ordinal()) {
            immIntervalNumber = IntervalNumber.UNISON;
        } else if (immediateInterval == IntervalNumber.SECOND.ordinal()) {
            immIntervalNumber = IntervalNumber.SECOND;
        } else if (immediateInterval == IntervalNumber.THIRD.ordinal()) {
            immIntervalNumber = IntervalNumber.THIRD;
        } else if (immediateInterval == IntervalNumber.FOURTH.ordinal()) {
            immIntervalNumber = IntervalNumber.FOURTH;
        } else if (immediateInterval == IntervalNumber.FIFTH.ordinal()) {
            immIntervalNumber = IntervalNumber.FIFTH;
        } else if (immediateInterval == IntervalNumber.SIXTH.ordinal()) {
            immIntervalNumber = IntervalNumber.SIXTH;
        } else if (immediateInterval == IntervalNumber.SEVENTH.ordinal()) {
            immIntervalNumber = IntervalNumber.SEVENTH;
        }

        // Sizes of the major or perfect simple intervals, before octaves and quality are applied.
        int semitones = 0;

        switch (immIntervalNumber) {
            case UNISON:
                semitones = 0;
                break;
            case SECOND:
                semitones = 2;
                break;
            case THIRD:
                semitones = 4;
                break;
            case FOURTH:
                semitones = 5;
                break;
            case FIFTH:
                semitones = 7;
                break;
            case SIXTH:
                semitones = 9;
                break;
            case SEVENTH:
                semitones = 11;
                break;
        }

        semitones += 12 * (number.ordinal() / 7);

        // Imperfect numbers measure quality from MAJOR, so DIMINISHED is two below and MINOR one
        // below; perfect numbers measure from PERFECT, where DIMINISHED is only one below.
        switch (immIntervalNumber) {

            case SECOND:

                switch (quality) {
                    case DIMINISHED:
                        return semitones - 2;
                    case MINOR:
                        return semitones - 1;
                    case MAJOR:
                        return semitones;
                    case AUGMENTED:
                        return semitones + 1;
                    case DOUBLY_AUGMENTED:
                        return semitones + 2;
                    case TRIPLY_AUGMENTED:
                        return semitones + 3;
                    case QUADRUPLY_AUGMENTED:
                        return semitones + 4;

                    case TRIPLY_DIMINISHED:
                        return semitones - 4;
                    case DOUBLY_DIMINISHED:
                        return semitones - 3;
                    case QUADRUPLY_DIMINISHED:
                        return semitones - 5;
                }
                break;
            case THIRD:

                switch (quality) {
                    case DIMINISHED:
                        return semitones - 2;
                    case MINOR:
                        return semitones - 1;
                    case MAJOR:
                        return semitones;
                    case AUGMENTED:
                        return semitones + 1;
                    case DOUBLY_AUGMENTED:
                        return semitones + 2;
                    case TRIPLY_AUGMENTED:
                        return semitones + 3;
                    case QUADRUPLY_AUGMENTED:
                        return semitones + 4;

                    case TRIPLY_DIMINISHED:
                        return semitones - 4;
                    case DOUBLY_DIMINISHED:
                        return semitones - 3;
                    case QUADRUPLY_DIMINISHED:
                        return semitones - 5;
                }
                break;
            case SIXTH:

                switch (quality) {
                    case DIMINISHED:
                        return semitones - 2;
                    case MINOR:
                        return semitones - 1;
                    case MAJOR:
                        return semitones;
                    case AUGMENTED:
                        return semitones + 1;
                    case DOUBLY_AUGMENTED:
                        return semitones + 2;
                    case TRIPLY_AUGMENTED:
                        return semitones + 3;
                    case QUADRUPLY_AUGMENTED:
                        return semitones + 4;

                    case TRIPLY_DIMINISHED:
                        return semitones - 4;
                    case DOUBLY_DIMINISHED:
                        return semitones - 3;
                    case QUADRUPLY_DIMINISHED:
                        return semitones - 5;
                }
                break;
            case SEVENTH:

                switch (quality) {
                    case DIMINISHED:
                        return semitones - 2;
                    case MINOR:
                        return semitones - 1;
                    case MAJOR:
                        return semitones;
                    case AUGMENTED:
                        return semitones + 1;
                    case DOUBLY_AUGMENTED:
                        return semitones + 2;
                    case TRIPLY_AUGMENTED:
                        return semitones + 3;
                    case QUADRUPLY_AUGMENTED:
                        return semitones + 4;

                    case TRIPLY_DIMINISHED:
                        return semitones - 4;
                    case DOUBLY_DIMINISHED:
                        return semitones - 3;
                    case QUADRUPLY_DIMINISHED:
                        return semitones - 5;
                }
                break;
            // Perfectable numbers have no case for MINOR or MAJOR, just as the branches above have
            // none for PERFECT.
            case FOURTH:
            case FIFTH:
            case UNISON:
                switch (quality) {
                    case DIMINISHED:
                        return semitones - 1;
                    case PERFECT:
                        return semitones;
                    case AUGMENTED:
                        return semitones + 1;
                    case DOUBLY_AUGMENTED:
                        return semitones + 2;
                    case TRIPLY_AUGMENTED:
                        return semitones + 3;
                    case QUADRUPLY_AUGMENTED:
                        return semitones + 4;

                    case TRIPLY_DIMINISHED:
                        return semitones - 3;
                    case DOUBLY_DIMINISHED:
                        return semitones - 2;
                    case QUADRUPLY_DIMINISHED:
                        return semitones - 4;
                }
                break;
        }
        // Reached when the quality does not belong to the number's family, such as a PERFECT third
        // or a MINOR fifth.
        throw new RuntimeException("wrong interval " + toString());
    }

    /**
     * Negative only for DESCENDING, and UNDEFINED counts as upward; a descending perfect fifth
     * gives -7.
     */
    public int getSignedSemitones() {
        if( direction == Direction.DESCENDING) {
            return - getSemitones();
        } else {
            return getSemitones();
        }
    }

    /**
     * Integer.hashCode is the int value itself, so the hash is the sum of the three ordinals; it
     * agrees with equals because it uses the same three fields, while different intervals may
     * share a sum.
     */
    @Override
    public int hashCode() {

        int hash = 0;
        hash += Integer.valueOf(this.quality.ordinal()).hashCode();
        hash += Integer.valueOf(this.number.ordinal()).hashCode();
        hash += Integer.valueOf(this.direction.ordinal()).hashCode();
        return Integer.valueOf(hash).hashCode();
    }


    /**
     * First makes a diatonic move of number.ordinal() steps from the given pitch, downward for
     * DESCENDING, passing null to withAccidental; it then adds an accidental covering the gap
     * between getSemitones() and the size of that move. UNDEFINED moves upward like ASCENDING.
     */
    public Pitch noteAbove(Pitch pitch) {

        Pitch pitchAbove = pitch.transposeDiatonic( direction == Direction.DESCENDING ? - number.ordinal() : number.ordinal() ).withAccidental(null);
        // After the sign flip below, diatonicSemitones is the unsigned size of the plain diatonic
        // move, comparable with getSemitones().
        int diatonicSemitones = pitchAbove.midiNumber() - pitch.midiNumber();
        if( direction == Direction.DESCENDING ) {
            diatonicSemitones = - diatonicSemitones ;
        }

        // The missing semitones are applied in the direction of travel, hence the second sign
        // flip. Example: if the plain move covers 3 semitones and the interval needs 4,
        // accSemitones is +1 when ascending, and -1 when descending so the lower note moves one
        // semitone further down.
        int accSemitones = getSemitones() - diatonicSemitones;
        if( direction == Direction.DESCENDING ) {
            accSemitones = - accSemitones;
        }

        // With a zero difference the diatonic pitch is returned as is; an IllegalArgumentException
        // inside this block becomes a RuntimeException naming the interval and the start pitch.
        try {
            if( accSemitones != 0 ) {
                return pitchAbove.withAccidental(Accidental.fromSemitones(accSemitones));
            }
        } catch (IllegalArgumentException e) {
            throw new RuntimeException( "Wrong accidental semitones (" + accSemitones + ") for " + this.toString()
                    + ", firstNote=" + pitch);
        }

        return pitchAbove;
    }

    // Example:
    // - +2 - shift +2 step for all ascending intervals and -2 steps for all descending intervals
    public Interval moveBy(int steps) {

        // Even with zero steps a fresh, equal instance is returned rather than this.
        if (steps == 0) {
            return new Interval(this.number, this.quality, this.direction);
        } else if (steps < 0) {

            // Each call to nextStep(-1) may flip the direction and invert the interval when it
            // passes below an octave. Example: an ascending major third moved by -1 becomes a
            // descending minor sixth, 4 semitones turning into -8.
            Interval interval = this;
            for( int not = 0; not < (-steps); ++not) {
                interval = interval.nextStep( -1 );
            }
            return interval;
        } else {

            // For an ascending interval each step adds an octave, so a major third moved by +1
            // becomes a major tenth.
            Interval interval = this;
            for( int not = 0; not < steps; ++not) {
                interval = interval.nextStep( +1 );
            }
            return interval;
        }
    }

    // Example:
    // - +1 - shift +1 step for all ascending intervals and -1 steps for all descending intervals
    public Interval nextStep( int steps ) {
        // Only single steps are handled here; moveBy loops over this method for larger moves.
        if (steps != 1 && steps != -1) {
            throw new RuntimeException("NOT IMPLEMENTED");
        }

        // Below an octave, a step up on a descending interval or a step down on any other is done
        // by inverting within the octave instead of moving the number by an octave. This keeps
        // the number at UNISON or above.
        if( number.ordinal() < 7
                && (direction == Direction.DESCENDING && steps > 0
                    || direction != Direction.DESCENDING && steps < 0)) {

            // The new number is 7 minus the ordinal, so a third (2) becomes a sixth (5) and a
            // unison (0) an octave (7). Qualities swap diminished with augmented at each level and
            // minor with major, while PERFECT stays PERFECT.
            IntervalNumber newNumber = IntervalNumber.values()[7 - number.ordinal()];
            Quality newQuality = null;
            switch (quality) {
                case DIMINISHED:
                    newQuality = Quality.AUGMENTED;
                    break;
                case DOUBLY_DIMINISHED:
                    newQuality = Quality.DOUBLY_AUGMENTED;
                    break;
                case TRIPLY_DIMINISHED:
                    newQuality = Quality.TRIPLY_AUGMENTED;
                    break;
                case QUADRUPLY_DIMINISHED:
                    newQuality = Quality.QUADRUPLY_AUGMENTED;
                    break;
                case AUGMENTED:
                    newQuality = Quality.DIMINISHED;
                    break;
                case DOUBLY_AUGMENTED:
                    newQuality = Quality.DOUBLY_DIMINISHED;
                    break;
                case TRIPLY_AUGMENTED:
                    newQuality = Quality.TRIPLY_DIMINISHED;
                    break;
                case QUADRUPLY_AUGMENTED:
                    newQuality = Quality.QUADRUPLY_DIMINISHED;
                    break;
                case MAJOR:
                    newQuality = Quality.MINOR;
                    break;
                case MINOR:
                    newQuality = Quality.MAJOR;
                    break;
                case PERFECT:
                    newQuality = Quality.PERFECT;
                    break;

            }

            // toggle directions; an undefined direction stays undefined
            Direction newDirection;
            if (direction == Direction.UNDEFINED) {
                newDirection = Direction.UNDEFINED;
            } else if (direction == Direction.DESCENDING) {
                newDirection = Direction.ASCENDING;
            } else {
                newDirection = Direction.DESCENDING;
            }
            // Example: an ascending diminished fifth (6 semitones) stepped down becomes a
            // descending augmented fourth, -6 semitones, which is 12 below the start.
            return new Interval( newNumber, newQuality, newDirection );

        } else {
            // Otherwise the number moves by a whole octave, outward when steps follows the
            // interval's own direction and inward when it does not; a descending tenth with steps
            // +1 becomes a descending third.
            return shiftOctaves(direction == Direction.DESCENDING ? - steps : steps);
        }
    }

    /**
     * Writes sign, quality symbol and 1-based number, such as "+M3" or "-P5"; with signed false,
     * or for UNDEFINED, no sign is written. parse(s, null) reads the output back to an equal
     * interval when signed is true or the direction is UNDEFINED.
     */
    public String format(boolean signed) {

        String s = "";
        if (signed) {
            if (direction == Direction.ASCENDING) {
                s += "+";
            } else if (direction == Direction.DESCENDING) {
                s += "-";
            }
        }

        s += quality.shortName;
        s += getNumber();

        return s;
    }


    /**
     * Unlike describe, pairs the nameResId resource of the quality with the digits of the 1-based
     * number (the MAJOR resource followed by "3" for a major third), so it works for every
     * IntervalNumber, not only the first 15.
     */
    public String getName(Context context) {
        String name = "" + context.getString(Quality.getNameResId(quality));
        name += number.ordinal() + 1;
        return name;
    }

}
