/*
 * Defines one shared Chord object per supported chord type, each built from the intervals above an
 * implied root. A static initializer then gives every chord a short text label in NAMES and
 * records the chords in two ordered lists. The maps and lists are filled once, when the class
 * loads, and the same Chord objects serve as keys and entries everywhere.
 */
package music;

import java.util.ArrayList;
import java.util.HashMap;

// contains one-instance of every chord we support
abstract public class ChordCatalog {
    /**
     * Each chord lists only the intervals above the root; the root itself is not part of the
     * array.
     */
    static public final Chord MAJOR = new Chord(notes(Interval.thirdMajor, Interval.fifthPerfect));
    static public final Chord MINOR = new Chord(notes(Interval.thirdMinor, Interval.fifthPerfect));
    static public final Chord AUGMENTED = new Chord(notes(Interval.thirdMajor, Interval.fifthAugmented));
    static public final Chord DIMINISHED = new Chord(notes(Interval.thirdMinor, Interval.fifthDiminished));
    static public final Chord DOMINANT7 = new Chord(notes(Interval.thirdMajor, Interval.fifthPerfect, Interval.seventhMinor));
    static public final Chord MAJOR7 = new Chord(notes(Interval.thirdMajor, Interval.fifthPerfect, Interval.seventhMajor));
    static public final Chord MINOR7 = new Chord(notes(Interval.thirdMinor, Interval.fifthPerfect, Interval.seventhMinor));
    static public final Chord MINOR_MAJOR7 = new Chord(notes(Interval.thirdMinor, Interval.fifthPerfect, Interval.seventhMajor));
    static public final Chord SEVEN_SHARP5 = new Chord(notes(Interval.thirdMajor, Interval.fifthAugmented, Interval.seventhMinor));
    static public final Chord MAJOR7_SHARP5 = new Chord(notes(Interval.thirdMajor, Interval.fifthAugmented, Interval.seventhMajor));
    static public final Chord MINOR7_FLAT5 = new Chord(notes(Interval.thirdMinor, Interval.fifthDiminished, Interval.seventhMinor));
    static public final Chord DIMINISHED7 = new Chord(notes(Interval.thirdMinor, Interval.fifthDiminished, Interval.seventhDiminished));
    static public final Chord MINOR_MAJOR7_FLAT5 = new Chord(notes(Interval.thirdMinor, Interval.fifthDiminished, Interval.seventhMajor));
    static public final Chord SEVEN_FLAT5 = new Chord(notes(Interval.thirdMajor, Interval.fifthDiminished, Interval.seventhMinor));
    static public final Chord MAJOR6 = new Chord(notes(Interval.thirdMajor, Interval.fifthPerfect, Interval.sixthMajor));
    static public final Chord MINOR6 = new Chord(notes(Interval.thirdMinor, Interval.fifthPerfect, Interval.sixthMajor));
    static public final Chord SUS2 = new Chord(notes(Interval.secondMajor, Interval.fifthPerfect));
    static public final Chord SUS4 = new Chord(notes(Interval.fourthPerfect, Interval.fifthPerfect));

    /**
     * Turns a varargs list into an Interval array so each chord definition can be written inline;
     * the array is returned exactly as passed.
     */
    static private Interval[] notes(Interval... notes) {
        return notes;
    }

    /**
     * Keyed by the Chord constants above. A lookup with any other Chord object finds a label only
     * if Chord's equals and hashCode treat it as equal to a constant.
     */
    static public final HashMap NAMES = new HashMap();
    /**
     * Holds the eighteen chords in declaration order, so an index into this list is stable as long
     * as the add calls keep their order.
     */
    static public final ArrayList ALL = new ArrayList();
    /**
     * Holds nine seventh chords, from DOMINANT7 through MINOR_MAJOR7_FLAT5, in declaration order.
     */
    static private final ArrayList SEVENTHS = new ArrayList();

    static {
        // This block runs after the constants and collections declared above it, so none of them
        // is null here. Moving it above those fields would leave them null when it runs.
        NAMES.put(MAJOR, "maj");
        NAMES.put(MINOR, "min");
        NAMES.put(AUGMENTED, "aug");
        NAMES.put(DIMINISHED, "dim");
        NAMES.put(DOMINANT7, "dom7");
        NAMES.put(MAJOR7, "maj7");
        NAMES.put(MINOR7, "min7");
        NAMES.put(MINOR_MAJOR7, "mmaj7");
        NAMES.put(SEVEN_SHARP5, "7(#5)");
        NAMES.put(MAJOR7_SHARP5, "maj7(#5)");
        NAMES.put(MINOR7_FLAT5, "m7(b5)");
        NAMES.put(DIMINISHED7, "dim7");
        NAMES.put(MINOR_MAJOR7_FLAT5, "mmaj7(b5)");
        NAMES.put(SEVEN_FLAT5, "7(b5)");
        NAMES.put(MAJOR6, "maj6");
        NAMES.put(MINOR6, "min6");
        NAMES.put(SUS2, "sus2");
        NAMES.put(SUS4, "sus4");


        ALL.add(MAJOR);
        ALL.add(MINOR);
        ALL.add(AUGMENTED);
        ALL.add(DIMINISHED);
        ALL.add(DOMINANT7);
        ALL.add(MAJOR7);
        ALL.add(MINOR7);
        ALL.add(MINOR_MAJOR7);
        ALL.add(SEVEN_SHARP5);
        ALL.add(MAJOR7_SHARP5);
        ALL.add(MINOR7_FLAT5);
        ALL.add(DIMINISHED7);
        ALL.add(MINOR_MAJOR7_FLAT5);
        ALL.add(SEVEN_FLAT5);
        ALL.add(MAJOR6);
        ALL.add(MINOR6);
        ALL.add(SUS2);
        ALL.add(SUS4);

        SEVENTHS.add(DOMINANT7);
        SEVENTHS.add(MAJOR7);
        SEVENTHS.add(MINOR7);
        SEVENTHS.add(MINOR_MAJOR7);
        SEVENTHS.add(SEVEN_SHARP5);
        SEVENTHS.add(MAJOR7_SHARP5);
        SEVENTHS.add(MINOR7_FLAT5);
        SEVENTHS.add(DIMINISHED7);
        SEVENTHS.add(MINOR_MAJOR7_FLAT5);
    }
}
