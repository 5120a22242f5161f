/*
 * Defines a fixed set of chord shapes as shared constants, each built from semitone offsets above
 * the root, and registers them at class load into two lookup maps and two ordered lists. Both maps
 * go from a Chord to an Android string resource id: one holds the displayed label and the other
 * the spoken accessibility label. getChordName picks one of the maps, looks the chord up and turns
 * the id into text through the Context's resources. Java runs the field initializers in textual
 * order before the static block, so every constant exists by the time the block registers it.
 */
package music;

import android.content.Context;

import com.calrilia.eartrainingpro.R;

import answer.Chord;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A class that encapsulates chord types and their names in different languages.
 */
public abstract class ChordTypes {

    /**
     * Each offset list names the chord tones above the root, in semitones, without the root
     * itself; e.g. 4, 7 is the major third and perfect fifth. The offsets pass through toIntervals
     * before they reach the Chord constructor.
     */
    public static final Chord majorTriad = new Chord(toIntervals(4, 7));
    public static final Chord minorTriad = new Chord(toIntervals(3, 7));
    public static final Chord augmentedTriad = new Chord(toIntervals(4, 8));
    public static final Chord diminishedTriad = new Chord(toIntervals(3, 6));

    public static final Chord dominantSeventh = new Chord(toIntervals(4, 7, 10));
    public static final Chord majorSeventh = new Chord(toIntervals(4, 7, 11));
    public static final Chord minorSeventh = new Chord(toIntervals(3, 7, 10));
    public static final Chord minorMajorSeventh = new Chord(toIntervals(3, 7, 11));

    public static final Chord dominantSeventhSharpFive = new Chord(toIntervals(4, 8, 10));
    public static final Chord majorSeventhSharpFive = new Chord(toIntervals(4, 8, 11));
    public static final Chord minorSeventhFlatFive = new Chord(toIntervals(3, 6, 10));
    public static final Chord diminishedSeventh = new Chord(toIntervals(3, 6, 9));

    public static final Chord minorMajorSeventhFlatFive = new Chord(toIntervals(3, 6, 11));
    public static final Chord dominantSeventhFlatFive= new Chord(toIntervals(4, 6, 10));

    public static final Chord majorSixth = new Chord(toIntervals(4, 7, 9));
    public static final Chord minorSixth = new Chord(toIntervals(3, 7, 9));

    public static final Chord suspendedSecond = new Chord(toIntervals(2, 7));
    public static final Chord suspendedFourth = new Chord(toIntervals(5, 7));
    /**
     * The six-nine shapes reach past the octave: 14 semitones is an octave plus a whole step. They
     * are named in both maps but are not added to chordTypeList or seventhChordTypeList.
     */
    public static final Chord sixNine = new Chord(toIntervals(4, 7, 9, 14));
    public static final Chord minorSixNine = new Chord(toIntervals(3, 7, 9, 14));

    /**
     * Raw map from Chord to a boxed string resource id. Lookups go through Chord's equals and
     * hashCode, so a Chord built elsewhere with the same intervals finds its label only if Chord
     * defines equality by content.
     */
    public static final HashMap chordNames = new HashMap();
    /**
     * Holds the same 20 keys as chordNames, so switching isForAccessibility never changes whether
     * a chord gets a name, only which string comes back.
     */
    public static final HashMap chordAccessibilityNames = new HashMap();
    /**
     * Ordered list of 18 chords. Unlike the maps it keeps insertion order, so the placement below,
     * such as the flat-five dominant right after the sharp-five, is the order in which callers
     * iterate.
     */
    public static final ArrayList chordTypeList = new ArrayList();
    /**
     * The ten seventh chords with four notes, a subset of chordTypeList kept in the same relative
     * order.
     */
    public static final ArrayList seventhChordTypeList = new ArrayList();

    static {
        // Each constant is mapped to its display label id here. The accessibility map below
        // repeats exactly this key set with the matching spoken-label ids.
        chordNames.put(majorTriad, R.string.chord_name_maj);
        chordNames.put(minorTriad, R.string.chord_name_min);
        chordNames.put(augmentedTriad, R.string.chord_name_aug);
        chordNames.put(diminishedTriad, R.string.chord_name_dim);

        chordNames.put(dominantSeventh, R.string.chord_name_dom7);
        chordNames.put(majorSeventh, R.string.chord_name_maj7);
        chordNames.put(minorSeventh, R.string.chord_name_min7);
        chordNames.put(minorMajorSeventh, R.string.chord_name_mmaj7);

        chordNames.put(dominantSeventhSharpFive, R.string.chord_name_7_s5);
        chordNames.put(majorSeventhSharpFive, R.string.chord_name_maj7_s5);
        chordNames.put(minorSeventhFlatFive, R.string.chord_name_m7_b5);
        chordNames.put(diminishedSeventh, R.string.chord_name_dim7);

        chordNames.put(minorMajorSeventhFlatFive, R.string.chord_name_mmaj7_b5);
        chordNames.put(dominantSeventhFlatFive, R.string.chord_name_7_b5);

        chordNames.put(sixNine, R.string.chord_name_69);
        chordNames.put(minorSixNine, R.string.chord_name_min69);

        chordNames.put(majorSixth, R.string.chord_name_maj6);
        chordNames.put(minorSixth, R.string.chord_name_min6);

        chordNames.put(suspendedSecond, R.string.chord_name_sus2);
        chordNames.put(suspendedFourth, R.string.chord_name_sus4);

        chordAccessibilityNames.put(majorTriad, R.string.chord_name_accessibility_maj);
        chordAccessibilityNames.put(minorTriad, R.string.chord_name_accessibility_min);
        chordAccessibilityNames.put(augmentedTriad, R.string.chord_name_accessibility_aug);
        chordAccessibilityNames.put(diminishedTriad, R.string.chord_name_accessibility_dim);

        chordAccessibilityNames.put(dominantSeventh, R.string.chord_name_accessibility_dom7);
        chordAccessibilityNames.put(majorSeventh, R.string.chord_name_accessibility_maj7);
        chordAccessibilityNames.put(minorSeventh, R.string.chord_name_accessibility_min7);
        chordAccessibilityNames.put(minorMajorSeventh, R.string.chord_name_accessibility_mmaj7);

        chordAccessibilityNames.put(dominantSeventhSharpFive, R.string.chord_name_accessibility_7_s5);
        chordAccessibilityNames.put(majorSeventhSharpFive, R.string.chord_name_accessibility_maj7_s5);
        chordAccessibilityNames.put(minorSeventhFlatFive, R.string.chord_name_accessibility_m7_b5);
        chordAccessibilityNames.put(diminishedSeventh, R.string.chord_name_accessibility_dim7);

        chordAccessibilityNames.put(minorMajorSeventhFlatFive, R.string.chord_name_accessibility_mmaj7_b5);
        chordAccessibilityNames.put(dominantSeventhFlatFive, R.string.chord_name_accessibility_7_b5);

        chordAccessibilityNames.put(sixNine, R.string.chord_name_accessibility_69);
        chordAccessibilityNames.put(minorSixNine, R.string.chord_name_accessibility_min69);

        chordAccessibilityNames.put(majorSixth, R.string.chord_name_accessibility_maj6);
        chordAccessibilityNames.put(minorSixth, R.string.chord_name_accessibility_min6);

        chordAccessibilityNames.put(suspendedSecond, R.string.chord_name_accessibility_sus2);
        chordAccessibilityNames.put(suspendedFourth, R.string.chord_name_accessibility_sus4);

        chordTypeList.add(majorTriad);
        chordTypeList.add(minorTriad);
        chordTypeList.add(augmentedTriad);
        chordTypeList.add(diminishedTriad);

        chordTypeList.add(dominantSeventh);
        chordTypeList.add(majorSeventh);
        chordTypeList.add(minorSeventh);
        chordTypeList.add(minorMajorSeventh);

        chordTypeList.add(dominantSeventhSharpFive);
        chordTypeList.add(dominantSeventhFlatFive);
        chordTypeList.add(majorSeventhSharpFive);
        chordTypeList.add(minorSeventhFlatFive);

        chordTypeList.add(diminishedSeventh);
        chordTypeList.add(minorMajorSeventhFlatFive);

        chordTypeList.add(majorSixth);
        chordTypeList.add(minorSixth);

        chordTypeList.add(suspendedSecond);
        chordTypeList.add(suspendedFourth);

        seventhChordTypeList.add(dominantSeventh);
        seventhChordTypeList.add(majorSeventh);
        seventhChordTypeList.add(minorSeventh);
        seventhChordTypeList.add(minorMajorSeventh);

        seventhChordTypeList.add(dominantSeventhSharpFive);
        seventhChordTypeList.add(dominantSeventhFlatFive);
        seventhChordTypeList.add(majorSeventhSharpFive);
        seventhChordTypeList.add(minorSeventhFlatFive);

        seventhChordTypeList.add(diminishedSeventh);
        seventhChordTypeList.add(minorMajorSeventhFlatFive);
    }

    /**
     * Chooses the accessibility map or the display map, looks the chord up and resolves the id to
     * a localized string through the Context's resources. Returns null when the chord is absent
     * from the chosen map, a null chord included, because HashMap.get returns null for a missing
     * key. A six-nine chord still gets a name even though neither list contains it.
     */
    public static String getChordName(Context ctx, Chord chord, boolean isForAccessibility) {
        String chordName = null;
        // The cast is needed because the maps are raw. The Integer then unboxes to the int id that
        // getString takes, and only after the null check below.
        Integer resourceId = (Integer) (isForAccessibility ? chordAccessibilityNames : chordNames).get(chord);
        if (resourceId != null)
            chordName = ctx.getResources().getString(resourceId);

        return chordName;
    }

    /**
     * Only hands the offsets to Intervals.differences. The callers above pass chord tones with no
     * leading 0 for the root.
     */
    private static int[] toIntervals(int ... semitones) {
        return Intervals.differences(semitones);
    }

}
