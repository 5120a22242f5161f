/*
 * Models a chord as the semitone gaps between successive tones above the root, plus a voicing and
 * an inversion, and turns that into text, playable pitches and a storable code. Names come from
 * ChordTypes, with dropped upper tones named as extension marks. Pitches come from getChordTones,
 * which is then rotated by raiseBassNotes for inversions, spread for open voicing and topped with
 * any extension tones. getCode and parse are inverse text forms, and equals and hashCode compare
 * all three fields.
 */
package answer;

import android.content.Context;

import app.analytics.Analytics;
import com.calrilia.eartrainingpro.R;
import exercise.ChordInversionExercise;
import exercise.ChordSequenceExercise;
import music.ChordTypes;
import music.Interval;
import music.Pitch;
import music.Intervals;
import app.statistics.ExerciseReport;
import app.exercise.Exercise;
import app.exercise.Question;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Chord.
 * Root is not included here. The first item is the first interval above root. Ascending.
 */
public class Chord extends TrainingItem {

    /**
     * getCode stores the ordinal and parse looks it up by index, so reordering these constants
     * changes the meaning of saved codes.
     */
    public enum Voicing {
        CLOSE,
        OPEN,
    }

    /**
     * Each entry is a gap from the previous tone, not from the root; callers take running sums to
     * get distances above the root.
     */
    public final int[] intervals;
    public final Voicing voicing;
    // inversion which chord is in, 0 is root position, 1 is first inversion etc. max 3
    public final int inversion;

    public Chord(int[] intervals) {
        this(intervals, Voicing.CLOSE, 0);
    }

    /**
     * Once per inversion step, moves the lowest interval up and puts it on top.
     */
    private Interval[] raiseBassNotes(Interval[] bassNotes) {
        // Works on a copy so the caller's array stays unchanged. With inversion 2, [a, b, c]
        // becomes [b, c, a'] and then [c, a', b'], where ' marks moveBy(1).
        Interval[] raisedIntervals = Arrays.copyOf(bassNotes, bassNotes.length);
        for (int j = 0; j < inversion; j++) {
            Interval first = raisedIntervals[0].moveBy(1);
            for (int i = 0; i < raisedIntervals.length - 1; i++) {
                raisedIntervals[i] = raisedIntervals[i + 1];
            }
            raisedIntervals[raisedIntervals.length - 1] = first;
        }
        return raisedIntervals;
    }

    // chord name, followed by the inversion name for chord inversion exercises when a mode is given
    private String buildLabel(Context context, Exercise exercise, ExerciseReport.Mode mode, boolean descriptive) {
        String label;
        // A null mode drops the inversion suffix, which getTitle and getSymbol rely on.
        if (exercise instanceof ChordInversionExercise && mode != null) {
            String s1 = buildSymbol(context, descriptive);
            String s2 = getInversionName(context, false);
            label = s1 + " " + s2;
        } else {
            label = buildSymbol(context, descriptive);
        }
        return label;
    }


    private String buildSymbol(Context context, boolean descriptive) {
        // A fresh Chord with only the gaps is looked up, so voicing and inversion never change the
        // name.
        String name = ChordTypes.getChordName(context, new Chord(intervals), descriptive);
        if (name == null) {
            int length = intervals.length;
            // Drops trailing gaps one at a time until ChordTypes knows the remaining prefix;
            // length ends as the number of gaps that were named, or 0.
            while (name == null && --length>0) {
                int[] intervals0 = new int[length];
                for (int i=0; i<length; i++) {
                    intervals0[i] = intervals[i];
                }
                name = ChordTypes.getChordName(context, new Chord(intervals0), descriptive);
            }
            if (name == null) name = "";
            int[] prSums = Intervals.prefixSums(intervals);
            // Each dropped tone is named from its running sum above the root. For example, a known
            // "7" followed by a tone 14 semitones up gives "7(add9)". Sums outside the listed
            // cases add nothing.
            for (int i = length; i < prSums.length; i++) {
                switch (prSums[i]) {
                    case 13: name += "(b9)"; break;
                    case 14: name += "(add9)"; break;
                    case 15: name += "(#9)"; break;
                    case 16: name += "(b11)"; break;
                    case 17: name += "(add11)"; break;
                    case 18: name += "(#11)"; break;
                    case 20: name += "(b13)"; break;
                    case 21: name += "(add13)"; break;
                    case 22: name += "(#13)"; break;
                }
            }
            // Collapses stacked extensions into one number: "7(add9)" becomes "9". replace swaps
            // every "7" in the name, so "maj7(add9)" becomes "maj9".
            if (name.contains("add13") && name.contains("7") && name.contains("9") && name.contains("11")) {
                name = name
                        .replace("7", "13")
                        .replace("(add13)", "")
                        .replace("(add11)", "")
                        .replace("(add9)", "");
            } else if (name.contains("add11") && name.contains("7") && name.contains("9")) {
                name = name
                        .replace("7", "11")
                        .replace("(add11)", "")
                        .replace("(add9)", "");
            } else if (name.contains("add9") && name.contains("7")) {
                name = name
                        .replace("7", "9")
                        .replace("(add9)", "");
            }
            // Reached only when nothing was named and no running sum matched a case; the chord is
            // logged and given a fixed text.
            if (name.length() ==0) {
                Analytics.getInstance(context).logException(
                        new Exception("Unknown chord " + this.toString())
                );
                name = "unknown chord";
            }
        }
        return name;
    }

    public static Chord parse(String code) {
        // Reads the format written by getCode: either "gaps" or "gaps;voicingOrdinal;inversion". A
        // code with exactly two parts throws when p[2] is read.
        String[] p = code.split(";");
        int[] intervals = Intervals.parseInts(p[0]);
        if (p.length ==1) {
            return new Chord(intervals);
        }
        Voicing voicing = Voicing.values()[Integer.valueOf(p[1])];
        int inversion = Integer.valueOf(p[2]);
        return new Chord(intervals, voicing, inversion);
    }

    @Override
    public String getTitle(Context context, Exercise exercise) {
        String out = null;
        // Both branches use descriptive text; exercise types other than these two get null.
        if (exercise.getType() == Exercise.TrainingType.CHORDS) {
            out = buildLabel(context, exercise, null, true);
        } else if (exercise.getType() == Exercise.TrainingType.CHORD_INVERSIONS){
            out = getInversionName(context, true);
        }
        return out;
    }

    @Override
    public String getSummary(Context context, Exercise exercise, Question question) {
        if (exercise instanceof ChordInversionExercise) {
           // Inversion exercises show only the position, since the chord type is already known.
           return getInversionName(context, false);
        } else {
            return getLabel(context, exercise);
        }
    }


    @Override
    public Intervals.Direction getKeyType() {
        return Intervals.Direction.ASCENDING;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof  Chord) {
            Chord another = (Chord) obj;
            // Voicing and inversion are compared before the gaps, so the same gaps in another
            // position are a different answer.
            if (voicing != another.voicing) return false;
            if (inversion != another.inversion) return false;
            if (intervals.length == another.intervals.length) {
                for (int i = 0; i< intervals.length; i++) {
                    if (intervals[i] != another.intervals[i]) return false;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        // Passes descriptive false, so format gives the short symbol.
        return buildLabel(context, exercise, mode, false);
    }

    @Override
    public List<Pitch> getNotes(Pitch root, Exercise exercise) {
        // Only open-voiced chords in sequence exercises keep the root in the bass when inverted.
        boolean rootPosition = exercise instanceof ChordSequenceExercise && voicing == Voicing.OPEN;
        Interval[] thirdTriad = getChordTones();
        // Root plus at most three chord tones; further tones are added after voicing. For example,
        // five chord tones give size 4, and the other two are appended below.
        int size = Math.min(thirdTriad.length + 1, 4); // +1 for the start note, at most 4 notes here
        Interval[] intervals0 = new Interval[size];
        Interval[] thirdTriad0 = new Interval[Math.min(thirdTriad.length, 3)];
        intervals0[0] = Interval.unisonPerfect;
        for (int i = 0; i< intervals0.length -1; i++) {
            intervals0[i + 1] = thirdTriad[i];
            thirdTriad0[i] = thirdTriad[i];
        }
        // Triads and all non-sequence chords rotate root and tones together. Four-note root-bass
        // chords rotate only the three upper tones, so the root stays lowest.
        if (inversion > 0) {
            if (intervals0.length == 3 || !rootPosition) {
                intervals0 = raiseBassNotes(intervals0);
            } else if (intervals0.length == 4){
                Interval[] i2 = raiseBassNotes(thirdTriad0);
                for (int k=0; k<i2.length; k++) {
                    intervals0[k + 1] = i2[k];
                }
            }
        }
        if (voicing == Voicing.OPEN) {
            // Raises the second tone above the bass in a triad, or the third in a four-note chord,
            // then re-sorts by semitones so the list stays ascending.
            int idx = intervals0.length == 3 ? 1 : 2;
            intervals0[idx] = intervals0[idx].moveBy(1);
            Arrays.sort(intervals0, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareSemitones((Interval) o1, (Interval) o2);
                }

                public int compareSemitones(Interval i1, Interval i2) {
                    if (i1.getSemitones() == i2.getSemitones()) return 0;
                    return i1.getSemitones() < i2.getSemitones() ? -1 : 1; 
                }
            });
        }
        // True only when getChordTones returned more than three tones, such as ninths or
        // elevenths.
        if (thirdTriad.length + 1 > intervals0.length) {
            // remaining chord tones are appended above the others
            int k = thirdTriad.length + 1 - intervals0.length;
            Interval[] out = new Interval[k];
            for (int i=0; i<out.length; i++) {
                out[i] = thirdTriad[intervals0.length + i -1];
            }
            // move them up until they are above the highest note
            while (out[0].getSemitones() < intervals0[intervals0.length -1].getSemitones()) {
                for (int i = 0; i < out.length; i++) out[i] = out[i].moveBy(1);
            }
            // The copy is sized from the gap count plus the root, which is the full tone count
            // when getChordTones returns one tone per gap.
            Interval[] extended = Arrays.copyOf(intervals0, intervals.length + 1);
            for (int i=0; i<out.length; i++) {
                extended[intervals0.length + i] = out[i];
            }
            intervals0 = extended;
        }
        List<Pitch> chordPitches = new ArrayList<>();
        for (Interval interval: intervals0) {
            // Each interval is turned into an actual pitch above the given root, in ascending
            // order.
            Pitch chordPitch = interval.noteAbove(root);
            chordPitches.add(chordPitch);
        }
        return chordPitches;
    }

    @Override
    public String getCode() {
        String code = Intervals.joinInts(intervals, ",");
        // Close root-position chords get the short form, so codes stored with only the gaps still
        // parse to the same chord. For example, an open first inversion of gaps 4,3 gives
        // "4,3;1;1".
        if (voicing != Voicing.CLOSE || inversion > 0) {
            code = code + ";" + voicing.ordinal() + ";" + inversion;
        }
        return code;
    }

    @Override
    public int hashCode() {
        // Sums the gaps, the voicing ordinal and the inversion. Equal chords share all three, so
        // the hash agrees with equals; different gap orders can collide.
        int hash = 0;
        for (int semitones: intervals) {
            hash += semitones;
        }
        hash += Integer.valueOf(voicing.ordinal()).hashCode();
        hash += Integer.valueOf(inversion).hashCode();
        return Integer.valueOf(hash).hashCode();
    }

    public String getSymbol(Context context, Exercise exercise, Pitch note0) {
        String chordName = null;
        // Matches on the gaps alone, so the inversion and voicing of this chord never affect the
        // short symbol.
        Chord fixedChord = new Chord(this.intervals);
        if (fixedChord.equals(ChordTypes.majorTriad)) {
            chordName = "";
        } else if (fixedChord.equals(ChordTypes.minorTriad)) {
            chordName = "m";
        } else if (fixedChord.equals(ChordTypes.diminishedTriad)) {
            chordName = "dim";
        } else if (fixedChord.equals(ChordTypes.augmentedTriad)) {
            chordName = "+";
        } else if (fixedChord.equals(ChordTypes.dominantSeventh)) {
            chordName = "7";
        } else if (fixedChord.equals(ChordTypes.minorSeventh)) {
            chordName = "m7";
        } else if (fixedChord.equals(ChordTypes.majorSixth)) {
            chordName = "6";
        } else if (fixedChord.equals(ChordTypes.minorSixth)) {
            chordName = "m6";
        }
        if (chordName == null) {
            // Other chords use the ChordTypes name through format with no mode, so no inversion
            // suffix is added.
            chordName = format(context, exercise, null);
        }
        return note0.toLocalizedName(null) + chordName;
    }

    public String getInversionName(Context context, boolean descriptive) {
        String name;
        // Only 0 to 3 are valid; any other inversion throws, including through getTitle and
        // getSummary.
        switch (inversion) {
            case 0: {
                if (!descriptive) {
                    name = context.getResources().getString(R.string.chords_position_root);
                } else {
                    name = context.getResources().getString(R.string.chords_position_root_accessibility);
                }
                break;
            }
            case 1: {
                if (!descriptive) {
                    name = context.getResources().getString(R.string.chords_position_inv1);
                } else {
                    name = context.getResources().getString(R.string.chords_position_inv1_accessibility);
                }
                break;
            }
            case 2: {
                if (!descriptive) {
                    name = context.getResources().getString(R.string.chords_position_inv2);
                } else {
                    name = context.getResources().getString(R.string.chords_position_inv2_accessibility);
                }
                break;
            }
            case 3: {
                if (!descriptive) {
                    name = context.getResources().getString(R.string.chords_position_inv3);
                } else {
                    name = context.getResources().getString(R.string.chords_position_inv3_accessibility);
                }
                break;
            }
            default:
                throw new RuntimeException("Wrong inversion " + inversion);
        }
        return name;
    }

    /**
     * Returns the chord tones above the root as intervals. No root is here.
     */
    public Interval[] getChordTones() {
        Interval[] interv;
        // Suspended chords skip the third-based numbering and get their own named intervals.
        if (Arrays.equals(intervals, ChordTypes.suspendedSecond.intervals)) {
            interv = new Interval[]{Interval.secondMajor, Interval.fifthPerfect};
        } else if (Arrays.equals(intervals, ChordTypes.suspendedFourth.intervals)) {
            interv = new Interval[]{Interval.fourthPerfect, Interval.fifthPerfect};
        } else {
            interv = new Interval[intervals.length];
            int[] intervalSums = Intervals.prefixSums(intervals);
            // Pads with zeros when the chord has fewer than three gaps, so short chords never
            // match the sixth chords.
            int[] triad = Arrays.copyOf(intervals, 3);
            if (Arrays.equals(triad, ChordTypes.majorSixth.intervals)) {
                interv[0] = Interval.thirdMajor;
                interv[1] = Interval.fifthPerfect;
                interv[2] = Interval.sixthMajor;
            } else if (Arrays.equals(triad, ChordTypes.minorSixth.intervals)) {
                interv[0] = Interval.thirdMinor;
                interv[1] = Interval.fifthPerfect;
                interv[2] = Interval.sixthMajor;
            } else {
                // triad + seventh
                int[] k = {3, 5, 7};
                // Tones 1 to 3 are numbered third, fifth and seventh from k, each with its running
                // sum as its size.
                for (int i = 0; i < Math.min(intervalSums.length, 3); i++) {
                    interv[i] = Interval.ofNumber(Interval.IntervalNumber.values()[k[i] - 1], intervalSums[i], Interval.Direction.ASCENDING);
                }
            }
            // 9 or higher
            for (int i = 3; i < intervalSums.length; i++) {
                Interval.IntervalNumber number;
                // Running sums of 13 to 15 make a ninth, 16 to 18 an eleventh and 20 to 22 a
                // thirteenth; any other sum, such as 19, passes a null number to ofNumber.
                if (intervalSums[i] >= 13 && intervalSums[i] <= 15) {
                    number = Interval.IntervalNumber.NINTH;
                } else if (intervalSums[i] >= 16 && intervalSums[i] <= 18) {
                    number = Interval.IntervalNumber.ELEVENTH;
                } else if (intervalSums[i] >= 20 && intervalSums[i] <= 22) {
                    number = Interval.IntervalNumber.THIRTEENTH;
                } else {
                    number = null;
                }
                interv[i] = Interval.ofNumber(number, intervalSums[i], Interval.Direction.ASCENDING);
            }
        }
        return interv;
    }

    public boolean isMinorSixth() {
        // Checks only the first two gaps and throws if the chord has fewer than two.
        return intervals[0] == 3 && intervals[1] == 6;
    }

    public boolean isMinor() {
        // Looks only at the first gap, so any chord starting with 3 semitones counts, whatever
        // follows.
        return intervals[0] == 3;
    }

    public Chord(int[] intervals, Voicing voicing, int inversion) {
        // The array is stored as given, not copied, so a caller changing it later changes this
        // chord and its hash.
        this.intervals = intervals;
        this.voicing = voicing;
        this.inversion = inversion;
    }
}
