/*
 * Builds the catalogue of predefined training exercises as DBExercise rows and keeps a stored copy
 * of that catalogue current across app upgrades. Each add* method appends rows of one training
 * type to a list the caller supplies. The settings of each row are packed into a params string,
 * either by the shared joinParams/joinDegrees helpers or by the exercise classes' own serializers,
 * and every row is made through newExercise. seedAll chains the add* methods for a fresh install.
 * upgradeDatabase reads a stored catalogue version from TrainingSettings and either inserts the
 * full set or runs each later migration step in ascending order, recording the new version after
 * each step. The clef ranges, interval sets and scale lists are built once at class load and
 * shared by the add* methods.
 */
package app.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import answer.ScaleAnswer;
import answer.TrainingItem;

import app.exercise.Exercise;
import app.exercise.Exercise.TrainingType;
import app.settings.TrainingSettings;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseDao;
import com.calrilia.eartraining.dao.DBExerciseResultDao;

import exercise.ChordExercise;
import exercise.ChordProgressionExercise;
import exercise.ClefRange;
import exercise.IntervalExercise3;
import exercise.IntervalNameExercise;
import exercise.RhythmExercise;
import exercise.ScaleExercise3;

import music.Chord;
import music.ChordCatalog;
import music.ChordTypes;
import music.Clef;
import music.Interval;
import music.NoteValue;
import music.Scale;
import music.ScaleRegistry;
import music.ScaleTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Declared abstract and holding only static members, so callers use it through its static methods
 * rather than through instances.
 */
public abstract class ExerciseSeeder {
    /**
     * Each ClefRange takes two integers and an array of clefs that generated questions may use;
     * these three carry only the treble clef, with the integers set to 0, 1 and 3 in turn.
     */
    public static final ClefRange LEVEL_1 = new ClefRange(0, 0, new Clef[]{Clef.TREBLE});
    public static final ClefRange LEVEL_2 = new ClefRange(1, 1, new Clef[]{Clef.TREBLE});
    public static final ClefRange LEVEL_3 = new ClefRange(3, 3, new Clef[]{Clef.TREBLE});

    /**
     * Bass-only counterparts of the treble ranges above, with the same integer pairs 0, 1 and 3.
     */
    private static final ClefRange LEVEL_1_BASS = new ClefRange(0, 0, new Clef[]{Clef.BASS});
    public static final ClefRange LEVEL_2_BASS = new ClefRange(1, 1, new Clef[]{Clef.BASS});
    public static final ClefRange LEVEL_3_BASS = new ClefRange(3, 3, new Clef[]{Clef.BASS});

    /**
     * Alto-only range. Despite its LEVEL_1 prefix, its integer pair is (1, 1), the same as
     * LEVEL_2, so the prefix does not by itself give the integers.
     */
    public static final ClefRange LEVEL_1_ALT = new ClefRange(1, 1, new Clef[]{Clef.ALTO});
    /**
     * LEVEL_2_MIXED and LEVEL_2_SPLIT draw from the same two clefs but differ in their integer
     * pair: (1, 1) and (2, 2). LEVEL_2_SPLIT is used by the exotic-scale and major/minor-mode
     * identification exercises.
     */
    public static final ClefRange LEVEL_2_MIXED = new ClefRange(1, 1, new Clef[]{Clef.TREBLE, Clef.BASS});
    private static final ClefRange LEVEL_2_SPLIT = new ClefRange(2, 2, new Clef[]{Clef.TREBLE, Clef.BASS});

    /**
     * Treble and bass at integers (3, 3); the seventh-chord and full chord identification
     * exercises use this range.
     */
    public static final ClefRange LEVEL_3_MIXED = new ClefRange(3, 3, new Clef[]{Clef.TREBLE, Clef.BASS});
    public static final ClefRange LEVEL_1_FULL = new ClefRange(1, 1, new Clef[]{Clef.TREBLE, Clef.BASS, Clef.ALTO});

    /**
     * LEVEL_3_SPLIT adds alto to treble and bass and feeds "Scales basic - more clefs".
     * LEVEL_3_ALL lists nine clefs, including SOPRANO but not SUBBASS, and feeds "Advanced
     * intervals II". The local levelAll ranges built in the identification methods use the
     * opposite choice of those two clefs.
     */
    private static final ClefRange LEVEL_3_SPLIT = new ClefRange(3, 3, new Clef[]{Clef.TREBLE, Clef.BASS, Clef.ALTO});
    private static final ClefRange LEVEL_3_ALL = new ClefRange(3, 3, new Clef[]{Clef.TREBLE, Clef.BASS, Clef.ALTO,
            Clef.BARITONE_C, Clef.BARITONE_F, Clef.FRENCH_VIOLIN, Clef.MEZZO_SOPRANO, Clef.SOPRANO, Clef.TENOR});

    /**
     * Interval-number sets passed to IntervalNameExercise.serializeParams. The triad set has two
     * entries, the fourth-chord set four and the full set eight, each listed in ascending size so
     * that the serialized params keep that order.
     */
    private static final Interval.IntervalNumber[] TRIAD_CHORD_INTERVALS = new Interval.IntervalNumber[]{
            Interval.IntervalNumber.SECOND,
            Interval.IntervalNumber.THIRD
    };
    private static final Interval.IntervalNumber[] FOURTH_CHORD_INTERVALS = new Interval.IntervalNumber[]{
            Interval.IntervalNumber.SECOND,
            Interval.IntervalNumber.THIRD,
            Interval.IntervalNumber.FOURTH,
            Interval.IntervalNumber.FIFTH
    };
    public static final Interval.IntervalNumber[] ALL_CHORD_INTERVALS = new Interval.IntervalNumber[]{
            Interval.IntervalNumber.UNISON,
            Interval.IntervalNumber.SECOND,
            Interval.IntervalNumber.THIRD,
            Interval.IntervalNumber.FOURTH,
            Interval.IntervalNumber.FIFTH,
            Interval.IntervalNumber.SIXTH,
            Interval.IntervalNumber.SEVENTH,
            Interval.IntervalNumber.OCTAVE
    };
    /**
     * Six intervals from the minor second up to the perfect fifth; only "Small intervals" uses
     * this set.
     */
    private static final Interval[] SMALL_INTERVAL_SET = new Interval[]{
            Interval.secondMinor,
            Interval.secondMajor,
            Interval.thirdMinor,
            Interval.thirdMajor,
            Interval.fourthPerfect,
            Interval.fifthPerfect
    };
    /**
     * Ten intervals: the small set plus the minor and major sixths and sevenths, used by "Basic
     * intervals".
     */
    public static final Interval[] BASIC_INTERVAL_SET = new Interval[]{
            Interval.secondMinor,
            Interval.secondMajor,
            Interval.thirdMinor,
            Interval.thirdMajor,
            Interval.fourthPerfect,
            Interval.fifthPerfect,
            Interval.sixthMinor,
            Interval.sixthMajor,
            Interval.seventhMinor,
            Interval.seventhMajor
    };
    /**
     * Twenty-one intervals from the second to the seventh, including the augmented and diminished
     * forms. Both "Advanced intervals" exercises share this array, and they differ only in clef
     * range.
     */
    public static final Interval[] ADVANCED_INTERVAL_SET = new Interval[]{
            Interval.secondMinor,
            Interval.secondMajor,
            Interval.secondAugmented,
            Interval.thirdDiminished,
            Interval.thirdMinor,
            Interval.thirdMajor,
            Interval.thirdAugmented,
            Interval.fourthDiminished,
            Interval.fourthPerfect,
            Interval.fourthAugmented,
            Interval.fifthDiminished,
            Interval.fifthPerfect,
            Interval.fifthAugmented,
            Interval.sixthDiminished,
            Interval.sixthMinor,
            Interval.sixthMajor,
            Interval.sixthAugmented,
            Interval.seventhDiminished,
            Interval.seventhMinor,
            Interval.seventhMajor,
            Interval.seventhAugmented
    };
    /**
     * Forty-eight intervals: the advanced set followed by the octave through the fifteenth (27
     * more entries), in the same ascending order.
     */
    private static final Interval[] ALL_INTERVAL_SET = new Interval[]{
            Interval.secondMinor,
            Interval.secondMajor,
            Interval.secondAugmented,
            Interval.thirdDiminished,
            Interval.thirdMinor,
            Interval.thirdMajor,
            Interval.thirdAugmented,
            Interval.fourthDiminished,
            Interval.fourthPerfect,
            Interval.fourthAugmented,
            Interval.fifthDiminished,
            Interval.fifthPerfect,
            Interval.fifthAugmented,
            Interval.sixthDiminished,
            Interval.sixthMinor,
            Interval.sixthMajor,
            Interval.sixthAugmented,
            Interval.seventhDiminished,
            Interval.seventhMinor,
            Interval.seventhMajor,
            Interval.seventhAugmented,
            Interval.octaveDiminished,
            Interval.octavePerfect,
            Interval.octaveAugmented,
            Interval.ninthDiminished,
            Interval.ninthMinor,
            Interval.ninthMajor,
            Interval.ninthAugmented,
            Interval.tenthDiminished,
            Interval.tenthMinor,
            Interval.tenthMajor,
            Interval.tenthAugmented,
            Interval.eleventhDiminished,
            Interval.eleventhPerfect,
            Interval.eleventhAugmented,
            Interval.twelfthDiminished,
            Interval.twelfthPerfect,
            Interval.twelfthAugmented,
            Interval.thirteenthDiminished,
            Interval.thirteenthMinor,
            Interval.thirteenthMajor,
            Interval.thirteenthAugmented,
            Interval.fourteenthDiminished,
            Interval.fourteenthMinor,
            Interval.fourteenthMajor,
            Interval.fourteenthAugmented,
            Interval.fifteenthDiminished,
            Interval.fifteenthPerfect
    };
    /**
     * Scale sets mix named registry scales with picks by index from ScaleRegistry lists. The
     * indices resolve against the registry's list order when this class loads, so reordering those
     * lists silently changes which scales are chosen here. This set holds four scales.
     */
    public static Scale[] SHORT_SCALE_DEGREES = new Scale[]{
            ScaleRegistry.major,
            (Scale) ScaleRegistry.majorScales.get(5),
            ScaleRegistry.melodicMinor,
            ScaleRegistry.harmonicMinor
    };
    /**
     * Eight scales: the four of SHORT_SCALE_DEGREES, two more major-list entries (indices 1 and
     * 4), and the pentatonic scale with entry 4 of its list.
     */
    private static Scale[] MEDIUM_SCALE_DEGREES = new Scale[]{
            ScaleRegistry.major,
            (Scale) ScaleRegistry.majorScales.get(5),
            ScaleRegistry.melodicMinor,
            ScaleRegistry.harmonicMinor,
            (Scale) ScaleRegistry.majorScales.get(1),
            (Scale) ScaleRegistry.majorScales.get(4),
            ScaleRegistry.pentatonic,
            (Scale) ScaleRegistry.pentatonicScales.get(4)
    };
    /**
     * Ten scales: the major scale, entries 1 to 5 of the major list, both minor forms and two
     * pentatonic entries. The two basic scale identification exercises use this set.
     */
    private static Scale[] ALL_SCALE_DEGREES = new Scale[]{
            ScaleRegistry.major,
            (Scale) ScaleRegistry.majorScales.get(1),
            (Scale) ScaleRegistry.majorScales.get(2),
            (Scale) ScaleRegistry.majorScales.get(3),
            (Scale) ScaleRegistry.majorScales.get(4),
            (Scale) ScaleRegistry.majorScales.get(5),
            ScaleRegistry.melodicMinor,
            ScaleRegistry.harmonicMinor,
            ScaleRegistry.pentatonic,
            (Scale) ScaleRegistry.pentatonicScales.get(4)
    };
    /**
     * Raw lists filled in the static block below. addScaleIdentExercises turns them into Scale[]
     * with toArray before serializing.
     */
    private static List EXOTIC_SCALES;
    private static List MAJOR_MINOR_MODES;
    private static List EXOTIC_SCALE_MODES;

    static {
        // Java runs static initializers in source order, so this block runs after the array fields
        // above are set. It reads ScaleRegistry, which must therefore be initialized by then.
        EXOTIC_SCALES = new ArrayList();
        MAJOR_MINOR_MODES = new ArrayList();
        EXOTIC_SCALE_MODES = new ArrayList();

        // Seven named exotic scales, one entry each, added in a fixed order that the serialized
        // params preserve.
        EXOTIC_SCALES.add(ScaleRegistry.neapolitan);
        EXOTIC_SCALES.add(ScaleRegistry.neapolitanMinor);
        EXOTIC_SCALES.add(ScaleRegistry.doubleHarmonic);
        EXOTIC_SCALES.add(ScaleRegistry.harmonicMajor);
        EXOTIC_SCALES.add(ScaleRegistry.hungarian);
        EXOTIC_SCALES.add(ScaleRegistry.wholeTone);
        EXOTIC_SCALES.add(ScaleRegistry.wholeToneHalfTone);

        // The major, melodic-minor and harmonic-minor mode lists joined end to end, so the size is
        // the sum of the three registry list sizes.
        MAJOR_MINOR_MODES.addAll(ScaleRegistry.majorScales);
        MAJOR_MINOR_MODES.addAll(ScaleRegistry.melodicMinorScales);
        MAJOR_MINOR_MODES.addAll(ScaleRegistry.harmonicMinorScales);

        // The pentatonic, Neapolitan, Neapolitan-minor and Hungarian mode lists joined in that
        // order.
        EXOTIC_SCALE_MODES.addAll(ScaleRegistry.pentatonicScales);
        EXOTIC_SCALE_MODES.addAll(ScaleRegistry.neapolitanScales);
        EXOTIC_SCALE_MODES.addAll(ScaleRegistry.neapolitanMinorScales);
        EXOTIC_SCALE_MODES.addAll(ScaleRegistry.hungarianScales);
    }

    /**
     * Appends the whole catalogue in a fixed order, and that order is the order of the returned
     * list. upgradeDatabase inserts this list on a fresh install and records version 18 at once,
     * so any exercise a later upgrade step adds must also be added here, or fresh installs will
     * lack it.
     */
    public static void seedAll(List exercises) {
        addIntervalExercises(exercises);
        addChordExercises(exercises);
        addChordInversionExercises(exercises);
        addScaleExercises(exercises);
        addMelodyExercises(exercises);
        addChordProgressionExercises(exercises);
        addSolfegeNoteExercises(exercises);
        addSolfegeMelodyExercises(exercises);
        addSingingIntervalExercises(exercises);
        addRhythmExercises(exercises);
        // Stage 0 makes addStageExercises append all four stage blocks, learn-mode ids 6 to 44.
        addStageExercises(exercises, 0);
        addTonalMelodyExercises(exercises);
        addIntervalNumberIdentExercises(exercises);
        addIntervalIdentExercises(exercises);
        addChordIdentExercises(exercises);
        addScaleIdentExercises(exercises);
    }

    public static void addChordExercises(List exercises) {
        String majMinInList = joinDegrees("I", ChordTypes.majorTriad, ChordTypes.minorTriad);
        String triadsList = joinDegrees("I", ChordTypes.majorTriad, ChordTypes.minorTriad,
            ChordTypes.augmentedTriad, ChordTypes.diminishedTriad);
        String basicSeventhsList = joinDegrees("I", ChordTypes.dominantSeventh, ChordTypes.majorSeventh,
            ChordTypes.minorSeventh, ChordTypes.diminishedSeventh);
        String advancedSeventhsList = joinDegrees("I", ChordTypes.dominantSeventh, ChordTypes.majorSeventh,
            ChordTypes.minorSeventh, ChordTypes.minorMajorSeventh,
            ChordTypes.dominantSeventhSharpFive, ChordTypes.majorSeventhSharpFive,
            ChordTypes.diminishedSeventh, ChordTypes.minorSeventhFlatFive,
            ChordTypes.minorMajorSeventhFlatFive, ChordTypes.dominantSeventhFlatFive);

        exercises.add(newExercise("Major and minor I", TrainingType.CHORDS, "0;0;" + majMinInList, 1, null));
        exercises.add(newExercise("Major and minor II", TrainingType.CHORDS, "2;1;" + majMinInList, 2, null));
        exercises.add(newExercise("Triads I", TrainingType.CHORDS, "0;0;" + triadsList, 3, null));
        exercises.add(newExercise("Triads II", TrainingType.CHORDS, "2;1;" + triadsList, 4, null));
        exercises.add(newExercise("Basic 7ths I", TrainingType.CHORDS, "0;0;" + basicSeventhsList, 5, null));
        exercises.add(newExercise("Basic 7ths II", TrainingType.CHORDS, "2;1;" + basicSeventhsList, 6, null));
        exercises.add(newExercise("Advanced 7ths I", TrainingType.CHORDS, "0;0;" + advancedSeventhsList, 7, null));
        exercises.add(newExercise("Advanced 7ths II", TrainingType.CHORDS, "2;1;" + advancedSeventhsList, 8, null));
        // The chord entries here are written out directly as comma lists separated by "I", not
        // taken from ChordTypes codes. Upgrade step 13 inserts the same title, params and
        // learn-mode id, so the two places must stay identical.
        exercises.add(newExercise("Extended chords", TrainingType.CHORDS,
                "0;0;4,3,3,5I4,4,2,3I4,3,3,4,7I4,3,3,10I4,3,3,11", 9, null));
    }

    /**
     * Inversion params have a single leading field, "0;" or "1;", then the chord codes. A list
     * with one chord, such as majInversions, holds just that code, because joinParams puts
     * separators only between items.
     */
    public static void addChordInversionExercises(List exercises) {
        String majInversions = joinDegrees("I", ChordTypes.majorTriad);
        String minInversions = joinDegrees("I", ChordTypes.minorTriad);
        String triadsInversions = joinDegrees("I", ChordTypes.majorTriad, ChordTypes.minorTriad,
            ChordTypes.diminishedTriad);
        String seventhsInversions = joinDegrees("I", ChordTypes.dominantSeventh, ChordTypes.majorSeventh,
            ChordTypes.minorSeventh, ChordTypes.minorMajorSeventh,
            ChordTypes.dominantSeventhSharpFive, ChordTypes.majorSeventhSharpFive,
            ChordTypes.minorSeventhFlatFive, ChordTypes.minorMajorSeventhFlatFive);

        exercises.add(newExercise("Major", TrainingType.CHORD_INVERSIONS, "0;" + majInversions, 1, null));
        exercises.add(newExercise("Minor", TrainingType.CHORD_INVERSIONS, "0;" + minInversions, 2, null));
        exercises.add(newExercise("Triads I", TrainingType.CHORD_INVERSIONS, "0;" + triadsInversions, 3, null));
        exercises.add(newExercise("Triads II", TrainingType.CHORD_INVERSIONS, "1;" + triadsInversions, 4, null));
        exercises.add(newExercise("7ths I", TrainingType.CHORD_INVERSIONS, "0;" + seventhsInversions, 5, null));
        exercises.add(newExercise("7ths II", TrainingType.CHORD_INVERSIONS, "1;" + seventhsInversions, 6, null));
    }

    public static void addChordProgressionExercises(List exercises) {
        // The ordinal of the enum constant is stored in the params, so reordering ChordPosition
        // changes how rows already stored are read back.
        ChordProgressionExercise.ChordPosition inversionMode = ChordProgressionExercise.ChordPosition.INVERSIONS_OPEN;
        // With a single item, joinDegrees returns only that item's code, so the "," separator
        // never appears in ionian or aeolian.
        String ionian = joinDegrees(",", ScaleTypes.majorScale);
        String aeolian = joinDegrees(",", (TrainingItem) ScaleTypes.majorScales.get(5));

        // Each progN string is one progression, its chords separated by commas. The exercises
        // below join several progressions with "I", so commas and "I" act as two levels of
        // separation.
        String prog2 = "M2/m3P5" + "," + "P5/M3P5" + "," + "P1/M3P5";
        String prog3 = "P4/M3P5" + "," + "P5/M3P5" + "," + "P1/M3P5";
        String prog4 = "M2/m3P5m7" + "," + "P5/M3P5m7" + "," + "P1/M3P5M7";
        String prog5 = "P4/M3P5M7" + "," + "P5/M3P5m7" + "," + "P1/M3P5M7";
        String prog6 = "m6/M3P5m7" + "," + "P5/M3P5m7" + "," + "P1/M3P5M7";
        String prog7 = "M2/m3P5m7" + "," + "m7/M3P5m7" + "," + "P1/M3P5M7";
        String prog8 = "P4/M3P5M7" + "," + "m7/M3P5m7" + "," + "P1/M3P5M7";

        // Progressions 9 to 17 have four chords each; progressions 2 to 8 above have three.
        String prog9 = "P1/M3P5M7" + "," + "M6/M3P5m7" + "," + "M2/M3P5m7" + "," + "P5/M3P5m7";
        String prog10 = "P1/M3P5M7" + "," + "m3/M3P5m7" + "," + "m6/M3P5m7" + "," + "m2/M3P5m7";
        String prog11 = "P1/M3P5M7" + "," + "m3/M3P5M7" + "," + "m6/M3P5M7" + "," + "m2/M3P5M7";
        String prog12 = "P1/M3P5M7" + "," + "m3/M3P5m7" + "," + "M2/M3P5m7" + "," + "m2/M3P5m7";
        String prog13 = "P1/M3P5M7" + "," + "m3/M3P5m7" + "," + "m6/M3P5M7" + "," + "m2/M3P5m7";
        String prog14 = "P1/M3P5M7" + "," + "P4/M3P5M7" + "," + "M2/m3P5m7" + "," + "P5/M3P5m7";
        String prog15 = "M3/M3P5m7" + "," + "M6/M3P5m7" + "," + "M2/M3P5m7" + "," + "P5/M3P5m7";
        String prog16 = "P1/M3P5M7" + "," + "M6/m3P5m7" + "," + "M2/m3P5m7" + "," + "P5/M3P5m7";
        String prog17 = "P1/M3P5M7" + "," + "m3/m3d5m7" + "," + "M2/m3P5m7" + "," + "P5/M3P5m7";

        // The "X" form is "X" + scale code + ";" + progressions joined by "I" + ";" + position
        // ordinal. Upgrade step 8 treats a leading "X" or "Y" as a sign that the stored
        // progressions are already in this form.
        exercises.add(newExercise("Two simple progressions", TrainingType.CHORD_PROGRESSIONS,
                "X" + ionian + ";" + prog2 +
                        "I" + prog3 +
                        ";" + inversionMode.ordinal(), 1, null));
        // The "Y" form lists single chords separated by "I" rather than whole progressions, and
        // adds a fourth field, ";4", after the position ordinal.
        exercises.add(newExercise("Random basic triads", TrainingType.CHORD_PROGRESSIONS,
                "Y" + ionian + ";" + "P1/M3P5" + "I" + "P4/M3P5" + "I" + "P5/M3P5" +
                        ";" + inversionMode.ordinal() + ";4", 2, null));
        exercises.add(newExercise("Common chord progressions", TrainingType.CHORD_PROGRESSIONS,
                "X" + ionian + ";" +
                        prog6 + "I" + prog7 + "I" + prog8 + "I" + prog4 + "I" + prog5 +
                        ";" + inversionMode.ordinal(), 3, null));
        exercises.add(newExercise("Random triads", TrainingType.CHORD_PROGRESSIONS,
                "Y" + ionian + ";" +
                        "P1/M3P5" + "I" + "M2/m3P5" + "I" + "M3/m3P5" + "I" +
                        "P4/M3P5" + "I" + "P5/M3P5" + "I" + "M6/m3P5" + "I" + "M7/m3d5" +
                        ";" + inversionMode.ordinal() + ";4", 4, null));
        exercises.add(newExercise("Random sevenths", TrainingType.CHORD_PROGRESSIONS,
                "Y" + ionian + ";" +
                        "P1/M3P5M7" + "I" + "M2/m3P5m7" + "I" + "M3/m3P5m7" + "I" +
                        "P4/M3P5M7" + "I" + "P5/M3P5m7" + "I" + "M6/m3P5m7" + "I" + "M7/m3d5m7" +
                        ";" + inversionMode.ordinal() + ";4", 5, null));
        // Uses the aeolian code, taken from entry 5 of ScaleTypes.majorScales, so its chord list
        // is read against that scale rather than against ionian.
        exercises.add(newExercise("Random triads in minor", TrainingType.CHORD_PROGRESSIONS,
                "Y" + aeolian + ";" +
                        "P1/M3P5" + "I" + "M2/m3d5" + "I" + "m3/M3P5" + "I" +
                        "P4/m3P5" + "I" + "P5/m3P5" + "I" + "m6/M3P5" + "I" + "m7/M3P5" +
                        ";" + inversionMode.ordinal() + ";4", 6, null));
        exercises.add(newExercise("Common turnarounds", TrainingType.CHORD_PROGRESSIONS,
                "X" + ionian + ";" +
                        prog9 + "I" + prog10 + "I" + prog11 + "I" + prog12 + "I" +
                        prog13 + "I" + prog14 + "I" + prog15 + "I" + prog16 + "I" + prog17 +
                        ";" + inversionMode.ordinal(), 7, null));
    }

    /**
     * Untitled interval rows with three-field params and learn-mode ids 1 to 12. Upgrade step 7
     * inserts a copy of the row with id 12 using the same params string.
     */
    public static void addIntervalExercises(List exercises) {
        exercises.add(newUntitledExercise(TrainingType.INTERVALS, "1;0;1,2", 1));
        exercises.add(newUntitledExercise(TrainingType.INTERVALS, "-1;0;1,2", 2));
        exercises.add(newUntitledExercise(TrainingType.INTERVALS, "1;0;3,4", 3));
        exercises.add(newUntitledExercise(TrainingType.INTERVALS, "-1;0;3,4", 4));
        exercises.add(newUntitledExercise(TrainingType.INTERVALS, "0;0;1,2,3,4", 5));
        exercises.add(newUntitledExercise(TrainingType.INTERVALS, "0;0;5,6,7", 6));
        exercises.add(newUntitledExercise(TrainingType.INTERVALS, "0;1;1,2,3,4", 7));
        exercises.add(newUntitledExercise(TrainingType.INTERVALS, "0;0;1,2,3,4,5,6,7", 8));
        exercises.add(newUntitledExercise(TrainingType.INTERVALS, "0;1;1,2,3,4,5,6,7", 9));
        exercises.add(newUntitledExercise(TrainingType.INTERVALS, "0;0;1,2,3,4,5,6,7,8,9,10,11,12", 10));
        exercises.add(newUntitledExercise(TrainingType.INTERVALS, "0;1;1,2,3,4,5,6,7,8,9,10,11,12", 11));
        exercises.add(newUntitledExercise(TrainingType.INTERVALS, "0;1;1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24", 12));
    }

    /**
     * All seven melody rows share learn-mode id 2; they differ only in their three params fields.
     */
    public static void addMelodyExercises(List exercises) {
        exercises.add(newUntitledExercise(TrainingType.MELODIES, "2;2;1", 2));
        exercises.add(newUntitledExercise(TrainingType.MELODIES, "2;2;-1", 2));
        exercises.add(newUntitledExercise(TrainingType.MELODIES, "2;5;1", 2));
        exercises.add(newUntitledExercise(TrainingType.MELODIES, "2;5;-1", 2));
        exercises.add(newUntitledExercise(TrainingType.MELODIES, "5;5;1", 2));
        exercises.add(newUntitledExercise(TrainingType.MELODIES, "5;2;0", 2));
        exercises.add(newUntitledExercise(TrainingType.MELODIES, "5;5;0", 2));
    }

    /**
     * Each rhythm row passes two arrays of note-value codes and the three counts below to
     * RhythmExercise.joinParams. The learn-mode ids go up in steps of ten, from 10 to 70.
     */
    public static void addRhythmExercises(List exercises) {
        int barsADay = 2;
        int daysPerWeek = 4;
        int weeksRound = 4;

        // The first row passes an empty second array, while every later row passes a non-empty
        // one.
        exercises.add(newUntitledExercise(TrainingType.RHYTHM_DICTATION,
                RhythmExercise.joinParams(
                        new String[]{
                                NoteValue.HALF.toCode(),
                                NoteValue.QUARTER.toCode(),
                        },
                        new String[]{},
                        barsADay, daysPerWeek, weeksRound
                ), 10));

        exercises.add(newUntitledExercise(TrainingType.RHYTHM_DICTATION,
                RhythmExercise.joinParams(
                        new String[]{
                                NoteValue.HALF.toCode(),
                                NoteValue.QUARTER.toCode(),
                        },
                        new String[]{
                                NoteValue.HALF.toCode(),
                                NoteValue.QUARTER.toCode(),
                        },
                        barsADay, daysPerWeek, weeksRound
                ), 20));

        // A dotted value is written by appending "." to the plain note code, so the dotted half
        // and dotted quarter appear as separate entries in the first array.
        exercises.add(newUntitledExercise(TrainingType.RHYTHM_DICTATION,
                RhythmExercise.joinParams(
                        new String[]{
                                NoteValue.HALF.toCode(),
                                NoteValue.QUARTER.toCode(),
                                NoteValue.HALF.toCode() + ".",
                                NoteValue.QUARTER.toCode() + ".",
                        },
                        new String[]{
                                NoteValue.HALF.toCode(),
                                NoteValue.QUARTER.toCode(),
                        },
                        barsADay, daysPerWeek, weeksRound
                ), 30));

        // barsADay / 2 is integer division, so the last four rows pass 1 bar instead of 2; any odd
        // barsADay would round down.
        exercises.add(newUntitledExercise(TrainingType.RHYTHM_DICTATION,
                RhythmExercise.joinParams(
                        new String[]{
                                NoteValue.QUARTER.toCode(),
                                NoteValue.EIGHTH.toCode(),
                        },
                        new String[]{
                                NoteValue.QUARTER.toCode(),
                                NoteValue.EIGHTH.toCode(),
                        },
                        barsADay / 2, daysPerWeek, weeksRound
                ), 40));

        exercises.add(newUntitledExercise(TrainingType.RHYTHM_DICTATION,
                RhythmExercise.joinParams(
                        new String[]{
                                NoteValue.QUARTER.toCode(),
                                NoteValue.EIGHTH.toCode(),
                                NoteValue.SIXTEENTH.toCode(),
                        },
                        new String[]{
                                NoteValue.QUARTER.toCode(),
                                NoteValue.EIGHTH.toCode(),
                                NoteValue.SIXTEENTH.toCode(),
                        },
                        barsADay / 2, daysPerWeek, weeksRound
                ), 50));

        exercises.add(newUntitledExercise(TrainingType.RHYTHM_DICTATION,
                RhythmExercise.joinParams(
                        new String[]{
                                NoteValue.QUARTER.toCode(),
                                NoteValue.EIGHTH.toCode(),
                                NoteValue.SIXTEENTH.toCode(),
                                NoteValue.QUARTER.toCode() + ".",
                                NoteValue.EIGHTH.toCode() + ".",
                        },
                        new String[]{
                                NoteValue.QUARTER.toCode(),
                                NoteValue.EIGHTH.toCode(),
                                NoteValue.SIXTEENTH.toCode(),
                        },
                        barsADay / 2, daysPerWeek, weeksRound
                ), 60));

        exercises.add(newUntitledExercise(TrainingType.RHYTHM_DICTATION,
                RhythmExercise.joinParams(
                        new String[]{
                                NoteValue.QUARTER.toCode(),
                                NoteValue.EIGHTH.toCode(),
                                NoteValue.SIXTEENTH.toCode(),
                                NoteValue.QUARTER.toCode() + ".",
                                NoteValue.EIGHTH.toCode() + ".",
                        },
                        new String[]{
                                NoteValue.QUARTER.toCode(),
                                NoteValue.EIGHTH.toCode(),
                                NoteValue.SIXTEENTH.toCode(),
                                NoteValue.QUARTER.toCode() + ".",
                                NoteValue.EIGHTH.toCode() + ".",
                        },
                        barsADay / 2, daysPerWeek, weeksRound
                ), 70));
    }

    /**
     * Scale params are "0;" followed by scale codes joined by "I". The learn-mode ids here start
     * at 0, not 1, and run to 4.
     */
    public static void addScaleExercises(List exercises) {
        exercises.add(newExercise("Basic scales", TrainingType.SCALES, "0;" + joinDegrees("I",
                ScaleTypes.majorScale, ScaleTypes.harmonicMinorScale,
                (TrainingItem) ScaleTypes.majorScales.get(5), ScaleTypes.melodicMinorScale,
                ScaleTypes.harmonicMajorScale), 0, null));

        // joinParams walks the whole ScaleTypes mode list, so the codes follow that list's order
        // and size. Every element must be a TrainingItem, or the cast inside joinParams throws a
        // ClassCastException.
        exercises.add(newExercise("Major modes", TrainingType.SCALES,
                "0;" + joinParams("I", ScaleTypes.majorScales), 1, null));
        exercises.add(newExercise("Melodic minor modes", TrainingType.SCALES,
                "0;" + joinParams("I", ScaleTypes.melodicMinorScales), 2, null));
        exercises.add(newExercise("Harmonic minor modes", TrainingType.SCALES,
                "0;" + joinParams("I", ScaleTypes.harmonicMinorScales), 3, null));
        exercises.add(newExercise("Harmonic major modes", TrainingType.SCALES,
                "0;" + joinParams("I", ScaleTypes.harmonicMajorScales), 4, null));
    }

    /**
     * Singing rows use two params fields, "0;" then a comma list, with learn-mode ids 1 to 9.
     * Upgrade step 9 inserts this set only when no SING_INTERVAL row exists yet.
     */
    public static void addSingingIntervalExercises(List exercises) {
        exercises.add(newUntitledExercise(TrainingType.SING_INTERVAL, "0;1,2", 1));
        exercises.add(newUntitledExercise(TrainingType.SING_INTERVAL, "0;3,4", 2));
        exercises.add(newUntitledExercise(TrainingType.SING_INTERVAL, "0;1,2,3,4", 3));
        exercises.add(newUntitledExercise(TrainingType.SING_INTERVAL, "0;5,7", 4));
        exercises.add(newUntitledExercise(TrainingType.SING_INTERVAL, "0;1,2,3,4,5,7", 5));
        exercises.add(newUntitledExercise(TrainingType.SING_INTERVAL, "0;8,9", 6));
        exercises.add(newUntitledExercise(TrainingType.SING_INTERVAL, "0;10,11", 7));
        exercises.add(newUntitledExercise(TrainingType.SING_INTERVAL, "0;6,8,9,10,11", 8));
        exercises.add(newUntitledExercise(TrainingType.SING_INTERVAL, "0;1,2,3,4,5,6,7,8,9,10,11,12", 9));
    }

    /**
     * Solfege melody params are the scale code, a comma list of degree tokens, and a trailing
     * count, separated by ";". The scale and degree pairs match addSolfegeNoteExercises row for
     * row; only the third field is added here.
     */
    public static void addSolfegeMelodyExercises(List exercises) {
        exercises.add(newExercise(null, TrainingType.SOLFEGE_MELODY, joinDegrees("I",
                ScaleTypes.majorScale) + ";" +
                "1,3,5;" + 3
            , 0, null));
        exercises.add(newExercise(null, TrainingType.SOLFEGE_MELODY, joinDegrees("I",
                ScaleTypes.majorScale) + ";" +
                "1,2,3,4,5;" + 3
            , 1, null));
        exercises.add(newExercise(null, TrainingType.SOLFEGE_MELODY, joinDegrees("I",
                ScaleTypes.majorScale) + ";" +
                "1,2,3,4,5,6,7;" + 5
            , 2, null));
        // These rows take their scale code from entry 5 of ScaleTypes.majorScales instead of the
        // major scale, and their degree tokens change to match.
        exercises.add(newExercise(null, TrainingType.SOLFEGE_MELODY, joinDegrees("I",
                (TrainingItem) ScaleTypes.majorScales.get(5)) + ";" +
                "1,3-1,5;" + 3
            , 3, null));
        exercises.add(newExercise(null, TrainingType.SOLFEGE_MELODY, joinDegrees("I",
                (TrainingItem) ScaleTypes.majorScales.get(5)) + ";" +
                "1,2,3-1,4,5;" + 3
            , 4, null));
        exercises.add(newExercise(null, TrainingType.SOLFEGE_MELODY, joinDegrees("I",
                ScaleTypes.majorScale) + ";" +
                "1,1+1,2,2+1,3,4,4+1,5,5+1,6,6+1,7;" + 7
            , 5, null));
        exercises.add(newExercise(null, TrainingType.SOLFEGE_MELODY, joinDegrees("I",
                (TrainingItem) ScaleTypes.majorScales.get(5)) + ";" +
                "1,2,3-1,4,5,6-1,7-1;" + 5
            , 6, null));
    }

    /**
     * Solfege note params have only two fields, scale code and degree list, with learn-mode ids 0
     * to 6. Upgrade step 5 inserts this set without checking for existing rows.
     */
    public static void addSolfegeNoteExercises(List exercises) {
        exercises.add(newExercise(null, TrainingType.SOLFEGE_NOTE, joinDegrees("I",
                ScaleTypes.majorScale) + ";" +
                "1,3,5"
            , 0, null));
        exercises.add(newExercise(null, TrainingType.SOLFEGE_NOTE, joinDegrees("I",
                ScaleTypes.majorScale) + ";" +
                "1,2,3,4,5"
            , 1, null));
        exercises.add(newExercise(null, TrainingType.SOLFEGE_NOTE, joinDegrees("I",
                ScaleTypes.majorScale) + ";" +
                "1,2,3,4,5,6,7"
            , 2, null));
        exercises.add(newExercise(null, TrainingType.SOLFEGE_NOTE, joinDegrees("I",
                (TrainingItem) ScaleTypes.majorScales.get(5)) + ";" +
                "1,3-1,5"
            , 3, null));
        exercises.add(newExercise(null, TrainingType.SOLFEGE_NOTE, joinDegrees("I",
                (TrainingItem) ScaleTypes.majorScales.get(5)) + ";" +
                "1,2,3-1,4,5"
            , 4, null));
        exercises.add(newExercise(null, TrainingType.SOLFEGE_NOTE, joinDegrees("I",
                ScaleTypes.majorScale) + ";" +
                "1,1+1,2,2+1,3,4,4+1,5,5+1,6,6+1,7"
            , 5, null));
        exercises.add(newExercise(null, TrainingType.SOLFEGE_NOTE, joinDegrees("I",
                (TrainingItem) ScaleTypes.majorScales.get(5)) + ";" +
                "1,2,3-1,4,5,6-1,7-1"
            , 6, null));
    }

    public static void addChordIdentExercises(List exercises) {
        // Built anew on each call. Unlike LEVEL_3_ALL, it includes SUBBASS and leaves out SOPRANO.
        // addScaleIdentExercises builds an identical local range of its own.
        ClefRange levelAll = new ClefRange(3, 3, new Clef[]{Clef.TREBLE, Clef.BASS, Clef.ALTO, Clef.TENOR,
                Clef.BARITONE_C, Clef.BARITONE_F, Clef.FRENCH_VIOLIN, Clef.MEZZO_SOPRANO, Clef.SUBBASS});
        Chord[] simpleChords = new Chord[]{
                ChordCatalog.MAJOR,
                ChordCatalog.MINOR,
                ChordCatalog.AUGMENTED,
                ChordCatalog.DIMINISHED,
        };
        Chord[] advancedChords = new Chord[]{
                ChordCatalog.DOMINANT7,
                ChordCatalog.MAJOR7,
                ChordCatalog.MINOR7,
                ChordCatalog.MINOR_MAJOR7,
                ChordCatalog.SEVEN_SHARP5,
                ChordCatalog.MAJOR7_SHARP5,
                ChordCatalog.DIMINISHED7,
                ChordCatalog.MINOR7_FLAT5,
                ChordCatalog.MINOR_MAJOR7_FLAT5,
                ChordCatalog.SEVEN_FLAT5,
        };
        // Eighteen chords: the four triads of simpleChords, the ten sevenths of advancedChords,
        // then sus2, sus4 and the major and minor sixths.
        Chord[] allChords = new Chord[]{
                ChordCatalog.MAJOR,
                ChordCatalog.MINOR,
                ChordCatalog.AUGMENTED,
                ChordCatalog.DIMINISHED,

                ChordCatalog.DOMINANT7,
                ChordCatalog.MAJOR7,
                ChordCatalog.MINOR7,
                ChordCatalog.MINOR_MAJOR7,
                ChordCatalog.SEVEN_SHARP5,
                ChordCatalog.MAJOR7_SHARP5,
                ChordCatalog.DIMINISHED7,
                ChordCatalog.MINOR7_FLAT5,
                ChordCatalog.MINOR_MAJOR7_FLAT5,
                ChordCatalog.SEVEN_FLAT5,

                ChordCatalog.SUS2,
                ChordCatalog.SUS4,
                ChordCatalog.MAJOR6,
                ChordCatalog.MINOR6,
        };
        new Chord(new Interval[]{Interval.thirdMajor, Interval.fifthPerfect, Interval.seventhMajor,
                Interval.ninthMajor});
        new Chord(new Interval[]{Interval.thirdMajor, Interval.fifthPerfect, Interval.seventhMajor,
                Interval.eleventhAugmented});
        new Chord(new Interval[]{Interval.thirdMinor, Interval.fifthPerfect, Interval.seventhMajor,
                Interval.ninthMajor});
        new Chord(new Interval[]{Interval.thirdMinor, Interval.fifthPerfect, Interval.seventhMinor,
                Interval.ninthMajor});
        new Chord(new Interval[]{Interval.thirdMinor, Interval.fifthPerfect, Interval.seventhMinor,
                Interval.ninthMajor, Interval.eleventhPerfect});
        new Chord(new Interval[]{Interval.thirdMajor, Interval.fifthPerfect, Interval.seventhMinor,
                Interval.eleventhAugmented});
        new Chord(new Interval[]{Interval.thirdMajor, Interval.fifthPerfect, Interval.seventhMinor,
                Interval.ninthMinor});
        new Chord(new Interval[]{Interval.thirdMajor, Interval.fifthPerfect, Interval.seventhMinor,
                Interval.ninthAugmented});
        new Chord(new Interval[]{Interval.thirdMajor, Interval.fifthPerfect, Interval.seventhMinor,
                Interval.ninthMajor});
        new Chord(new Interval[]{Interval.thirdMajor, Interval.fifthAugmented, Interval.seventhMinor,
                Interval.ninthMinor});
        new Chord(new Interval[]{Interval.thirdMajor, Interval.fifthPerfect, Interval.seventhMinor,
                Interval.ninthMajor, Interval.thirteenthMajor});
        new Chord(new Interval[]{Interval.thirdMajor, Interval.fifthPerfect, Interval.seventhMinor,
                Interval.thirteenthMinor});
        new Chord(new Interval[]{Interval.thirdMajor, Interval.fifthPerfect, Interval.seventhMinor,
                Interval.thirteenthMajor});

        // Chord identification rows use learn-mode ids 1 to 6. Each params string comes from
        // ChordExercise.serializeParams with a clef range, a chord set and a harmony type.
        exercises.add(newExercise("Triads", TrainingType.THEORY_CHORDS_IDENT, ChordExercise.serializeParams(
                LEVEL_2, simpleChords, ChordExercise.HarmonyType.ONLY_CLOSE), 1, null));
        exercises.add(newExercise("Triads with inversions", TrainingType.THEORY_CHORDS_IDENT,
                ChordExercise.serializeParams(LEVEL_2, simpleChords, ChordExercise.HarmonyType.
                        OPEN_AND_CLOSE), 2, null));
        exercises.add(newExercise("Sevenths", TrainingType.THEORY_CHORDS_IDENT, ChordExercise.serializeParams(
                LEVEL_2, advancedChords, ChordExercise.HarmonyType.ONLY_CLOSE), 3, null));
        // From this row on, the clef range rises from LEVEL_2 to LEVEL_3_MIXED, and the last row
        // widens it to the nine-clef levelAll range.
        exercises.add(newExercise("Sevenths with inversions", TrainingType.THEORY_CHORDS_IDENT,
                ChordExercise.serializeParams(LEVEL_3_MIXED, advancedChords, ChordExercise
                        .HarmonyType.OPEN_AND_CLOSE), 4, null));
        exercises.add(newExercise("Triads, 7ths, 6ths and suspended", TrainingType.THEORY_CHORDS_IDENT,
                ChordExercise.serializeParams(LEVEL_3_MIXED, allChords, ChordExercise
                        .HarmonyType.OPEN_AND_CLOSE), 5, null));
        exercises.add(newExercise("Triads, 7ths, 6ths and suspended - all clefs",
                TrainingType.THEORY_CHORDS_IDENT, ChordExercise.serializeParams(levelAll,
                allChords, ChordExercise.HarmonyType.OPEN_AND_CLOSE), 6, null));
    }

    /**
     * The third serializeParams argument goes 0, 1, 2, 2 as the interval sets grow. The last two
     * rows differ only in clef range.
     */
    public static void addIntervalIdentExercises(List exercises) {
        exercises.add(newExercise("Small intervals", TrainingType.THEORY_INTERVALS_IDENT,
                IntervalExercise3.serializeParams(LEVEL_2, SMALL_INTERVAL_SET, 0), 1, null));
        exercises.add(newExercise("Basic intervals", TrainingType.THEORY_INTERVALS_IDENT,
                IntervalExercise3.serializeParams(LEVEL_3, BASIC_INTERVAL_SET, 1), 2, null));
        exercises.add(newExercise("Advanced intervals I", TrainingType.THEORY_INTERVALS_IDENT,
                IntervalExercise3.serializeParams(LEVEL_3, ADVANCED_INTERVAL_SET, 2), 3, null));
        exercises.add(newExercise("Advanced intervals II", TrainingType.THEORY_INTERVALS_IDENT,
                IntervalExercise3.serializeParams(LEVEL_3_ALL, ADVANCED_INTERVAL_SET, 2), 4, null));
    }

    /**
     * Untitled rows with learn-mode ids 1 to 4. The second and third use the same interval set and
     * differ only in the trailing integer.
     */
    public static void addIntervalNumberIdentExercises(List exercises) {
        exercises.add(newUntitledExercise(TrainingType.THEORY_INTERVAL_NUMBERS_IDENT,
                IntervalNameExercise.serializeParams(TRIAD_CHORD_INTERVALS, 0), 1));
        exercises.add(newUntitledExercise(TrainingType.THEORY_INTERVAL_NUMBERS_IDENT,
                IntervalNameExercise.serializeParams(FOURTH_CHORD_INTERVALS, 0), 2));
        exercises.add(newUntitledExercise(TrainingType.THEORY_INTERVAL_NUMBERS_IDENT,
                IntervalNameExercise.serializeParams(FOURTH_CHORD_INTERVALS, 1), 3));
        exercises.add(newUntitledExercise(TrainingType.THEORY_INTERVAL_NUMBERS_IDENT,
                IntervalNameExercise.serializeParams(ALL_CHORD_INTERVALS, 1), 4));
    }

    public static void addScaleIdentExercises(List exercises) {
        ClefRange levelAll = new ClefRange(3, 3, new Clef[]{Clef.TREBLE, Clef.BASS, Clef.ALTO, Clef.TENOR,
                Clef.BARITONE_C, Clef.BARITONE_F, Clef.FRENCH_VIOLIN, Clef.MEZZO_SOPRANO, Clef.SUBBASS});

        // Learn-mode ids used here are 1, 2, 4, 5, 6 and 7; no row in this method uses 3.
        exercises.add(newExercise("Scales basic", TrainingType.THEORY_SCALES_IDENT,
                ScaleExercise3.encodeParams(LEVEL_2, ALL_SCALE_DEGREES, -1),
                1,
                null));
        exercises.add(newExercise("Scales basic - more clefs", TrainingType.THEORY_SCALES_IDENT,
                ScaleExercise3.encodeParams(LEVEL_3_SPLIT, ALL_SCALE_DEGREES, -1),
                2,
                null));
        // toArray(new Scale[0]) returns an array whose runtime type is Scale[], so the cast
        // succeeds. A list element that is not a Scale would throw an ArrayStoreException inside
        // toArray.
        exercises.add(newExercise("Exotic scales", TrainingType.THEORY_SCALES_IDENT,
                ScaleExercise3.encodeParams(LEVEL_2_SPLIT, (Scale[]) EXOTIC_SCALES.toArray(new Scale[0]), -1),
                4, null));
        exercises.add(newExercise("Major/minor modes", TrainingType.THEORY_SCALES_IDENT,
                ScaleExercise3.encodeParams(LEVEL_2_SPLIT, (Scale[]) MAJOR_MINOR_MODES.toArray(new Scale[0]), -1),
                5, null));

        exercises.add(newExercise("Major/minor modes - all clefs", TrainingType.THEORY_SCALES_IDENT,
                ScaleExercise3.encodeParams(levelAll, (Scale[]) MAJOR_MINOR_MODES.toArray(new Scale[0]), -1),
                6, null));
        exercises.add(newExercise("Exotic scale modes - all clefs", TrainingType.THEORY_SCALES_IDENT,
                ScaleExercise3.encodeParams(levelAll, (Scale[]) EXOTIC_SCALE_MODES.toArray(new Scale[0]), -1),
                7, null));
    }

    /**
     * Tonal melody params have four ";" fields. The two rows whose first field is 0 both use
     * learn-mode id 4, so the learn-mode id alone does not tell them apart. Upgrade step 15
     * inserts this set only when no TONAL_MELODIES row exists.
     */
    public static void addTonalMelodyExercises(List exercises) {
        exercises.add(newExercise(null, TrainingType.TONAL_MELODIES, "1;4;2;2", 0, null));
        exercises.add(newExercise(null, TrainingType.TONAL_MELODIES, "1;4;4;2", 1, null));
        exercises.add(newExercise(null, TrainingType.TONAL_MELODIES, "1;5;5;4", 2, null));
        exercises.add(newExercise(null, TrainingType.TONAL_MELODIES, "1;5;7;4", 3, null));

        exercises.add(newExercise(null, TrainingType.TONAL_MELODIES, "0;4;4;4", 4, null));
        exercises.add(newExercise(null, TrainingType.TONAL_MELODIES, "0;5;7;4", 4, null));

        exercises.add(newExercise(null, TrainingType.TONAL_MELODIES, "1;7;7;5", 5, null));
        exercises.add(newExercise(null, TrainingType.TONAL_MELODIES, "1;7;12;5", 6, null));
    }

    /**
     * Stage 0 adds all four blocks, stages 1 to 4 add one block each, and any other value adds
     * nothing. Each row gets the same number as learn-mode id and course id, running from 6 to 44
     * without gaps. The blocks hold 16, 12, 9 and 2 rows.
     */
    public static void addStageExercises(List exercises, int stage) {
        if (stage == 0 || stage == 1) {
            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;0;3,4", 6, 6));
            exercises.add(newExercise(null, TrainingType.SING_INTERVAL, "0;3,4", 7, 7));

            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;0;1,2", 8, 8));
            exercises.add(newExercise(null, TrainingType.SING_INTERVAL, "0;1,2", 9, 9));

            exercises.add(newExercise(null, TrainingType.MELODIES, "4;4;0", 10, 10));

            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;0;0,1,2,3,4,5,7,12", 11, 11));
            exercises.add(newExercise(null, TrainingType.SING_INTERVAL, "0;0,1,2,3,4,5,7,12", 12, 12));

            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;0;8,9", 13, 13));
            exercises.add(newExercise(null, TrainingType.SING_INTERVAL, "0;8,9", 14, 14));

            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;0;10,11", 15, 15));
            exercises.add(newExercise(null, TrainingType.SING_INTERVAL, "0;10,11", 16, 16));

            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;0;6,8,9", 17, 17));
            exercises.add(newExercise(null, TrainingType.SING_INTERVAL, "0;6,8,9", 18, 18));

            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;1;1,2,3,4,5,6,7,8,9,10,11,12", 19, 19));
            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;0;1,2,3,4,5,6,7,8,9,10,11,12", 20, 20));
            exercises.add(newExercise(null, TrainingType.SING_INTERVAL, "0;1,2,3,4,5,6,7,8,9,10,11,12", 21, 21));
        }
        // Stage 2 rows, ids 22 to 33. They mix intervals, chords, inversions and melodies, with
        // chords written as comma lists separated by "I", as in addChordExercises.
        if (stage == 0 || stage == 2) {
            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;1;3,4", 22, 22));
            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;1;6,7,8", 23, 23));

            exercises.add(newExercise(null, TrainingType.CHORDS, "0;0;4,3I3,4I3,3I4,4", 24, 24));
            exercises.add(newExercise(null, TrainingType.CHORD_INVERSIONS, "0;4,3I3,4I3,3", 25, 25));

            exercises.add(newExercise(null, TrainingType.CHORDS, "0;1;4,3I3,4I3,3I4,4", 26, 26));

            exercises.add(newExercise(null, TrainingType.CHORDS, "0;0;4,3,3I4,3,4", 27, 27));
            exercises.add(newExercise(null, TrainingType.CHORDS, "0;0;3,4,3I3,4,4", 28, 28));
            exercises.add(newExercise(null, TrainingType.CHORDS, "0;0;3,3,4I3,3,3I4,4,3", 29, 29));
            exercises.add(newExercise(null, TrainingType.CHORDS, "0;0;4,3,3I4,3,4I3,4,3I3,4,4I3,3,4I3,3,3I4,4,3", 30, 30));

            exercises.add(newExercise(null, TrainingType.MELODIES, "2;3,4,5;1", 31, 31));
            exercises.add(newExercise(null, TrainingType.MELODIES, "2;3,4,5;-1", 32, 32));
            exercises.add(newExercise(null, TrainingType.MELODIES, "2;3,4;1", 33, 33));
        }
        // Stage 3 rows, ids 34 to 42. Upgrade step 14 inserts them only where no stored row
        // already has the same learn-mode id.
        if (stage == 0 || stage == 3) {
            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;0;5,7,12", 34, 34));
            exercises.add(newExercise(null, TrainingType.SING_INTERVAL, "0;0", 35, 35));
            exercises.add(newExercise(null, TrainingType.SING_INTERVAL, "0;12", 36, 36));
            exercises.add(newExercise(null, TrainingType.SING_INTERVAL, "0;5,7,12", 37, 37));
            exercises.add(newExercise(null, TrainingType.SING_INTERVAL, "0;6", 38, 38));

            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;1;1,2,3,4,5,6,7", 39, 39));

            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;0;13,14,15,16,17,18,19", 40, 40));
            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;1;13,14,15,16,17,18,19", 41, 41));

            exercises.add(newExercise(null, TrainingType.CHORDS, "0;0;4,3I3,4", 42, 42));
        }
        // Stage 4 holds two rows, ids 43 and 44, added by upgrade step 16 under the same
        // learn-mode id check.
        if (stage == 0 || stage == 4) {
            exercises.add(newExercise(null, TrainingType.MELODIES, "2;4;0", 43, 43));
            exercises.add(newExercise(null, TrainingType.INTERVALS, "0;0;1,2,3,4,5,7,12", 44, 44));
        }
    }

    /**
     * Shorthand for rows with neither title nor course; only the learn-mode id tells them apart in
     * the UI data.
     */
    public static DBExercise newUntitledExercise(TrainingType trainingType, String params,
                                                 Integer learnModeId) {
        return newExercise(null, trainingType, params, learnModeId, null);
    }

    /**
     * Stores the training type as its enum ordinal, so stored rows depend on the declaration order
     * of TrainingType. learnModeId is unboxed with intValue(), so a null learn-mode id throws a
     * NullPointerException; every caller in this class passes a number. Each row starts in the
     * TRAIN play mode, with the given course id or null.
     */
    public static DBExercise newExercise(String title, TrainingType trainingType, String params,
                                         Integer learnModeId, Integer courseId) {
        return new DBExercise(
                null,
                title,
                trainingType.ordinal(),
                0,
                params,
                learnModeId.intValue(),
                Exercise.PlayMode.TRAIN.getValue(),
                "",
                0,
                null,
                null,
                -1L,
                0,
                null,
                courseId,
                0,
                0L,
                null,
                null,
                null,
                null
        );
    }

    /**
     * Appends each item's code followed by the separator, then cuts off the last separator. For
     * codes A and B with "I", the loop builds "AIBI" and the method returns "AIB". An empty
     * collection returns "" unchanged.
     */
    private static String joinParams(String separator, List collection) {
        Iterator iterator = collection.iterator();
        String list = "";
        while (iterator.hasNext()) {
            list += ((TrainingItem) (iterator.next())).getCode() + separator;
        }
        // Without this guard, an empty result would call substring with a negative end index and
        // throw a StringIndexOutOfBoundsException.
        if (list.length() > 0) {
            return list.substring(0, list.length() - separator.length());
        }
        return list;
    }

    /**
     * Wraps the varargs array in a fixed-size list so that single codes and explicit picks go
     * through the same join as whole registry lists.
     */
    private static String joinDegrees(String separator, TrainingItem... degrees) {
        return joinParams(separator, Arrays.asList(degrees));
    }

    // Rewrites old named chord and scale codes in stored params to the current codes.
    public static void migrateParamNotation(Context context, DBExerciseDao dao) {
        // Reads every stored chord and scale exercise through the repository and rewrites the
        // params in memory; nothing reaches the database until the two updateInTx calls at the
        // end.
        List<DBExercise> chordExercises = ExerciseRepository.getInstance(context)
                .queryExercises(TrainingType.CHORDS, true, true, null, null);
        List<DBExercise> scaleExercises = ExerciseRepository.getInstance(context)
                .queryExercises(TrainingType.SCALES, true, true, null, null);

        for (DBExercise exercise : chordExercises) {
            // Commas become "I" first, and longer names are replaced before the shorter names they
            // contain: HDIM7 before DIM7 before DIM, and MAJ7 and MIN7 before MAJ and MIN.
            // Otherwise a shorter replacement would break up a longer name before that name's own
            // replacement ran.
            exercise.setParams(exercise.getParams()
                    .replace(",", "I")
                    .replace("DOM7", ChordTypes.dominantSeventh.getCode())
                    .replace("MAJ7", ChordTypes.majorSeventh.getCode())
                    .replace("MIN7", ChordTypes.minorSeventh.getCode())
                    .replace("HDIM7", ChordTypes.minorSeventhFlatFive.getCode())
                    .replace("DIM7", ChordTypes.diminishedSeventh.getCode())
                    .replace("AUG", ChordTypes.augmentedTriad.getCode())
                    .replace("DIM", ChordTypes.diminishedTriad.getCode())
                    .replace("MAJ", ChordTypes.majorTriad.getCode())
                    .replace("MIN", ChordTypes.minorTriad.getCode())
                    .replace("SUS2", ChordTypes.suspendedSecond.getCode())
                    .replace("SUS4", ChordTypes.suspendedFourth.getCode())
            );
        }
        for (DBExercise exercise : scaleExercises) {
            // The seven mode abbreviations map to the major scale and to entries 5, 1, 2, 3, 4 and
            // 6 of ScaleTypes.majorScales, after the same comma-to-"I" rewrite as for chords.
            exercise.setParams(exercise.getParams()
                    .replace(",", "I")
                    .replace("ION", ScaleTypes.majorScale.getCode())
                    .replace("AOL", ((ScaleAnswer) ScaleTypes.majorScales.get(5)).getCode())
                    .replace("DOR", ((ScaleAnswer) ScaleTypes.majorScales.get(1)).getCode())
                    .replace("PHR", ((ScaleAnswer) ScaleTypes.majorScales.get(2)).getCode())
                    .replace("LYD", ((ScaleAnswer) ScaleTypes.majorScales.get(3)).getCode())
                    .replace("MIX", ((ScaleAnswer) ScaleTypes.majorScales.get(4)).getCode())
                    .replace("LOC", ((ScaleAnswer) ScaleTypes.majorScales.get(6)).getCode())
            );
        }
        // Each list is written in its own updateInTx call, so the chord updates and the scale
        // updates commit separately.
        dao.updateInTx(chordExercises);
        dao.updateInTx(scaleExercises);
    }

    /**
     * Runs the catalogue migrations. Version 0 means no predefined rows yet, so the full catalogue
     * is inserted and version 18 is recorded. Any other value runs every step whose threshold is
     * at or above it, in order, and stores the next version after each step. For example, stored
     * version 15 runs the steps for 15, 16 and 17 and ends at 18, while 18 or higher runs none.
     */
    public static void upgradeDatabase(Context context, SQLiteDatabase db,
                                       DBExerciseDao exerciseDao, DBExerciseResultDao resultDao) {
        int predef;
        switch (predef = TrainingSettings.getPredefExercisesVersion(context)) {
            case 0: {
                List<DBExercise> exercises = new ArrayList<>();
                ExerciseSeeder.seedAll(exercises);
                db.beginTransaction();
                try {
                    for (DBExercise exercise : exercises)
                        exerciseDao.insert(exercise);
                    db.setTransactionSuccessful();
                    // The version is written inside the try, after setTransactionSuccessful, so an
                    // exception from any insert skips it and the fresh-install branch runs again
                    // on the next call.
                    TrainingSettings.setPredefExercisesVersion(context, 18);
                } finally {
                    db.endTransaction();
                }
                break;
            }
            // The steps below are independent if blocks, not else-if, so an old install falls
            // through every later step. Because each step records its version, an interrupted run
            // resumes at the first step it did not finish.
            default: {
                // Versions 0 and 1 reach this step, but 0 takes the case above, so only version 1
                // runs the notation rewrite here.
                if (predef <= 1) {
                    ExerciseSeeder.migrateParamNotation(context, exerciseDao);
                    TrainingSettings.setPredefExercisesVersion(context, 2);
                }
                // Scale exercises with recorded results are kept, so the user's history stays
                // attached. The rest are deleted and the current scale set is inserted, so kept
                // rows and new rows can exist side by side.
                if (predef <= 2) {
                    List<DBExercise> scalesToUpdate = exerciseDao.queryBuilder().where(
                            DBExerciseDao.Properties.TrainingType.eq(TrainingType.SCALES
                                    .ordinal())).list();
                    List<DBExercise> scalesToDelete = new ArrayList<>();

                    for (DBExercise scale : scalesToUpdate) {
                        // Counts result rows per exercise id; a count of zero marks the exercise
                        // for deletion.
                        if (resultDao.queryBuilder().where(
                                DBExerciseResultDao.Properties.ExerciseId.eq(scale.getId()))
                                .count() == 0)
                            scalesToDelete.add(scale);
                    }
                    // Deletion and insertion use separate transactions, so a failure during
                    // insertion leaves the deletions committed.
                    db.beginTransaction();
                    try {
                        for (DBExercise deleteScale : scalesToDelete) {
                            exerciseDao.delete(deleteScale);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                    List<DBExercise> newScales = new ArrayList<>();
                    ExerciseSeeder.addScaleExercises(newScales);
                    db.beginTransaction();
                    try {
                        for (DBExercise newScale : newScales)
                            exerciseDao.insert(newScale);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 3);
                }

                // The absence of chord inversion rows decides whether to rebuild. If some exist,
                // the chord set is left as it is, but version 4 is still recorded.
                if (predef <= 3) {
                    if (exerciseDao.queryBuilder().where(
                            DBExerciseDao.Properties.TrainingType.eq(TrainingType.CHORD_INVERSIONS
                                    .ordinal())).count() == 0) {
                        // Works as in the scale step: chord rows without results are deleted, then
                        // both the chord and the inversion sets are inserted.
                        List<DBExercise> chordsToUpdate = exerciseDao.queryBuilder().where(
                                DBExerciseDao.Properties.TrainingType.eq(TrainingType.CHORDS
                                        .ordinal())).list();
                        List<DBExercise> chordsToDelete = new ArrayList<>();

                        for (DBExercise toUpdate : chordsToUpdate) {
                            if (resultDao.queryBuilder().where(
                                    DBExerciseResultDao.Properties.ExerciseId.eq(toUpdate.getId()))
                                    .count() == 0)
                                chordsToDelete.add(toUpdate);
                        }
                        db.beginTransaction();
                        try {
                            for (DBExercise deleteScale : chordsToDelete) {
                                exerciseDao.delete(deleteScale);
                            }
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }

                        List<DBExercise> newExercises = new ArrayList<>();
                        ExerciseSeeder.addChordExercises(newExercises);
                        ExerciseSeeder.addChordInversionExercises(newExercises);
                        db.beginTransaction();
                        try {
                            for (DBExercise newExercise : newExercises)
                                exerciseDao.insert(newExercise);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 4);
                }

                // Deletes every row whose stored training type is 6, whatever the current
                // TrainingType declares at that ordinal.
                if (predef <= 4) {
                    List<DBExercise> bank = exerciseDao.queryBuilder().where(
                            DBExerciseDao.Properties.TrainingType.eq(6)).list();
                    db.beginTransaction();
                    try {
                        for (DBExercise exercise : bank)
                            exerciseDao.delete(exercise);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 5);
                }

                // Inserts the solfege note set without checking for existing rows. Steps 5 and 6
                // rely on running only once, which the recorded version ensures.
                if (predef <= 5) {
                    List<DBExercise> newExercises = new ArrayList<>();
                    ExerciseSeeder.addSolfegeNoteExercises(newExercises);
                    db.beginTransaction();
                    try {
                        for (DBExercise newExercise : newExercises)
                            exerciseDao.insert(newExercise);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 6);
                }

                if (predef <= 6) {
                    List<DBExercise> newExercises = new ArrayList<>();
                    ExerciseSeeder.addSolfegeMelodyExercises(newExercises);
                    db.beginTransaction();
                    try {
                        for (DBExercise newExercise : newExercises)
                            exerciseDao.insert(newExercise);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 7);
                }

                // Changes only predefined rows: those with custom flag 0 and no
                // exercise-of-the-day link. The params must equal one of two exact strings, so
                // rows the user has edited are left unchanged.
                if (predef <= 7) {
                    List<DBExercise> chordsToUpdate = exerciseDao.queryBuilder().where(
                            DBExerciseDao.Properties.TrainingType.eq(TrainingType.CHORDS.ordinal())
                    ).list();

                    for (DBExercise toUpdate : chordsToUpdate) {
                        if (toUpdate.getCustom() == 0 && toUpdate.getExerciseOfTheDay() == null) {
                            boolean updated = false;
                            // The new params are the old string with one more chord entry,
                            // "I4,2,4", appended. The "0;0;" and "2;1;" variants are matched
                            // separately.
                            if (toUpdate.getParams().equals(
                                    "0;0;4,3,3I4,3,4I3,4,3I3,4,4I4,4,2I4,4,3I3,3,3I3,3,4I3,3,5"))
                            {
                                toUpdate.setParams("0;0;4,3,3I4,3,4I3,4,3I3,4,4I4,4,2I4,4,3I3,3,3I3,3,4I3,3,5I4,2,4");
                                updated = true;

                            } else if (toUpdate.getParams().equals(
                                    "2;1;4,3,3I4,3,4I3,4,3I3,4,4I4,4,2I4,4,3I3,3,3I3,3,4I3,3,5"))
                            {
                                toUpdate.setParams("2;1;4,3,3I4,3,4I3,4,3I3,4,4I4,4,2I4,4,3I3,3,3I3,3,4I3,3,5I4,2,4");
                                updated = true;
                            }
                            if (updated) {
                                // Rows that carry a server id also get their last-update time set
                                // to now; rows without one keep their old timestamp.
                                if (toUpdate.getServerId() != null)
                                    toUpdate.setLastUpdateDate(System.currentTimeMillis());
                                // Each changed row is written in its own transaction as it is
                                // found.
                                db.beginTransaction();
                                try {
                                    exerciseDao.update(toUpdate);
                                    db.setTransactionSuccessful();
                                } finally {
                                    db.endTransaction();
                                }
                            }
                        }
                    }
                    // Inserts the interval row with learn-mode id 12, with the same params as the
                    // last row of addIntervalExercises, without checking whether such a row
                    // exists.
                    DBExercise intervalExercise = newUntitledExercise(TrainingType.INTERVALS, "0;1;1,2," +
                            "3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23,24", 12);
                    db.beginTransaction();
                    try {
                        exerciseDao.insert(intervalExercise);
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                    TrainingSettings.setPredefExercisesVersion(context, 8);
                }

                if (predef <= 8) {
                    List<DBExercise> progressionsToUpdate = exerciseDao.queryBuilder()
                        .where(DBExerciseDao.Properties.TrainingType
                                .eq(TrainingType.CHORD_PROGRESSIONS.ordinal())).list();

                    // Stays true unless a progression row already starts with "X" or "Y", the form
                    // written by addChordProgressionExercises. In that case no new set is
                    // inserted.
                    boolean updated = true;
                    db.beginTransaction();
                    try {
                        for (DBExercise toUpdate : progressionsToUpdate) {
                            // The loop stops at the first row in the new form. Rows visited before
                            // it have already been archived, and rows after it are left as they
                            // are.
                            if (toUpdate.getParams().startsWith("X") || toUpdate.getParams().startsWith("Y")) {
                                updated = false;
                                break;
                            }
                            // Old progressions are archived rather than deleted, so their rows and
                            // any linked results remain in the database.
                            toUpdate.setArchived(1);
                            exerciseDao.update(toUpdate);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }

                    if (updated) {
                        List<DBExercise> newExercises = new ArrayList<>();
                        ExerciseSeeder.addChordProgressionExercises(newExercises);
                        db.beginTransaction();
                        try {
                            for (DBExercise newExercise : newExercises)
                                exerciseDao.insert(newExercise);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 9);
                }

                if (predef <= 9) {
                    List<DBExercise> singIntervals = exerciseDao.queryBuilder()
                        .where(DBExerciseDao.Properties.TrainingType
                            .eq(TrainingType.SING_INTERVAL.ordinal())).list();
                    // Inserts the singing set only when no SING_INTERVAL row exists, so installs
                    // that already have it are not given duplicates.
                    if (singIntervals.size() == 0) {
                        List<DBExercise> newExercises = new ArrayList<>();
                        ExerciseSeeder.addSingingIntervalExercises(newExercises);
                        db.beginTransaction();
                        try {
                            for (DBExercise newExercise : newExercises)
                                exerciseDao.insert(newExercise);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 10);
                }

                // Selects rows whose LearnModeId column is set and inserts the stage-1 block only
                // when there are none at all.
                if (predef <= 10) {
                    List<DBExercise> stageExercises = exerciseDao.queryBuilder()
                        .where(DBExerciseDao.Properties.LearnModeId.isNotNull()).list();

                    if (stageExercises.size() == 0) {
                        List<DBExercise> newExercises = new ArrayList<>();
                        ExerciseSeeder.addStageExercises(newExercises, 1);
                        db.beginTransaction();
                        try {
                            for (DBExercise newExercise : newExercises)
                                exerciseDao.insert(newExercise);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 11);
                }

                if (predef <= 11) {
                    List<DBExercise> stageExercises = exerciseDao.queryBuilder()
                            .where(DBExerciseDao.Properties.LearnModeId.isNotNull()).list();

                    // Inserts the stage-2 block when fewer than 22 rows with a learn-mode id
                    // exist, counting every training type.
                    if (stageExercises.size() < 22) {
                        List<DBExercise> newExercises = new ArrayList<>();
                        ExerciseSeeder.addStageExercises(newExercises, 2);
                        db.beginTransaction();
                        try {
                            for (DBExercise newExercise : newExercises)
                                exerciseDao.insert(newExercise);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 12);
                }

                // Inserts the rhythm set only when no RHYTHM_DICTATION row exists.
                if (predef <= 12) {
                    if (exerciseDao.queryBuilder().where(DBExerciseDao.Properties.TrainingType
                            .eq(TrainingType.RHYTHM_DICTATION.ordinal())).count() == 0)
                    {
                        List<DBExercise> newExercises = new ArrayList<>();
                        ExerciseSeeder.addRhythmExercises(newExercises);
                        db.beginTransaction();
                        try {
                            for (DBExercise newExercise : newExercises)
                                exerciseDao.insert(newExercise);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 13);
                }

                if (predef <= 13) {
                    boolean contains = false;
                    List<DBExercise> chordExercises = exerciseDao.queryBuilder().where(
                            DBExerciseDao.Properties.TrainingType.eq(TrainingType.CHORDS.ordinal()))
                            .list();
                    // Looks for a predefined "Extended chords" row: title present and equal,
                    // custom flag not 1, and both learn-mode id and course id null. Only rows
                    // meeting all four conditions count as present.
                    for (DBExercise exercise : chordExercises)
                        if (exercise.getTitle() != null && exercise.getTitle().equals("Extended chords") &&
                                exercise.getCustom() != 1 &&
                                exercise.getLearnModeId() == null && exercise.getCourseId() == null) {

                            contains = true;
                            break;
                        }
                    if (!contains) {
                        // Same title, params and learn-mode id as the row in addChordExercises,
                        // inserted in its own transaction when the search above finds none.
                        DBExercise exercise = ExerciseSeeder.newExercise("Extended chords",
                                TrainingType.CHORDS, "0;0;4,3,3,5I4,4,2,3I4,3,3,4,7I4,3,3,10I4,3,3,11", 9, null);
                        db.beginTransaction();
                        try {
                            exerciseDao.insert(exercise);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 14);
                }

                // A stage-3 row is inserted only if no stored row shares its learn-mode id. The
                // check compares ids across all training types, so a row of another type with the
                // same number also blocks the insert.
                if (predef <= 14) {
                    List<DBExercise> stageExercises = exerciseDao.queryBuilder()
                            .where(DBExerciseDao.Properties.LearnModeId.isNotNull()).list();
                    List<DBExercise> newExercises = new ArrayList<>();
                    ExerciseSeeder.addStageExercises(newExercises, 3);
                    db.beginTransaction();
                    try {
                        for (DBExercise newExercise : newExercises) {
                            boolean unique = true;
                            // The inner loop keeps scanning after a match, so a single match is
                            // enough to block the insert. Rows from the query always have a
                            // learn-mode id, so calling equals on it is safe.
                            for (DBExercise oldExercise : stageExercises)
                                if (oldExercise.getLearnModeId().equals(newExercise.getLearnModeId())) {
                                    unique = false;
                                }
                            if (unique)
                                exerciseDao.insert(newExercise);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 15);
                }

                // Inserts the tonal melody set only when no TONAL_MELODIES row exists.
                if (predef <= 15) {
                    if (exerciseDao.queryBuilder().where(DBExerciseDao.Properties.TrainingType
                            .eq(TrainingType.TONAL_MELODIES.ordinal())).count() == 0)
                    {
                        List<DBExercise> newExercises = new ArrayList<>();
                        ExerciseSeeder.addTonalMelodyExercises(newExercises);
                        db.beginTransaction();
                        try {
                            for (DBExercise newExercise : newExercises)
                                exerciseDao.insert(newExercise);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 16);
                }

                // Same learn-mode id check as the stage-3 step, applied to the two stage-4 rows
                // (ids 43 and 44).
                if (predef <= 16) {
                    List<DBExercise> stageExercises = exerciseDao.queryBuilder()
                            .where(DBExerciseDao.Properties.LearnModeId.isNotNull()).list();
                    List<DBExercise> newExercises = new ArrayList<>();
                    ExerciseSeeder.addStageExercises(newExercises, 4);
                    db.beginTransaction();
                    try {
                        for (DBExercise newExercise : newExercises) {
                            boolean unique = true;
                            for (DBExercise oldExercise : stageExercises)
                                if (oldExercise.getLearnModeId().equals(newExercise.getLearnModeId())) {
                                    unique = false;
                                }
                            if (unique)
                                exerciseDao.insert(newExercise);
                        }
                        db.setTransactionSuccessful();
                    } finally {
                        db.endTransaction();
                    }
                    TrainingSettings.setPredefExercisesVersion(context, 17);
                }

                // The check looks only for THEORY_INTERVALS_IDENT rows. If none exist, all four
                // identification sets are inserted together in one transaction.
                if (predef <= 17) {
                    if (exerciseDao.queryBuilder().where(DBExerciseDao.Properties.TrainingType
                            .eq(TrainingType.THEORY_INTERVALS_IDENT.ordinal())).count() == 0)
                    {
                        List<DBExercise> newExercises = new ArrayList<>();
                        addIntervalNumberIdentExercises(newExercises);
                        addIntervalIdentExercises(newExercises);
                        addChordIdentExercises(newExercises);
                        addScaleIdentExercises(newExercises);
                        db.beginTransaction();
                        try {
                            for (DBExercise newExercise : newExercises)
                                exerciseDao.insert(newExercise);
                            db.setTransactionSuccessful();
                        } finally {
                            db.endTransaction();
                        }
                    }
                    // Version 18 is the last step here and matches the version recorded after a
                    // fresh install.
                    TrainingSettings.setPredefExercisesVersion(context, 18);
                }
                break;
            }
        }
    }
}
