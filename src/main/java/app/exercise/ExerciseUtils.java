/*
 * Static helpers shared by exercise classes. They join chords, interval numbers, intervals and
 * scales into separator-delimited strings and parse such strings back into lists. They also turn
 * clef-relative staff positions into pitches, draw random clefs and notes from Exercise.random,
 * and build the answer-option rows for a question. The parse methods split with String.split, so
 * their separator is treated as a regular expression.
 */
package app.exercise;

import android.content.Context;

import answer.ScaleAnswer;

import app.analytics.Analytics;
import app.settings.ExercisePrefs;

import exercise.ScaleExercise2;
import exercise.MelodyExercise2;

import music.Accidental;
import music.Chord;
import music.Clef;
import music.Interval;
import music.Interval.IntervalNumber;
import music.Pitch;
import music.Scale;

import java.util.ArrayList;
import java.util.List;

public abstract class ExerciseUtils {

    public static String joinNames(Context context, List<Chord> list) {
        String s = "";
        for (Chord c : list) {
            s += c.getName(context) + ", ";
        }
        // The trailing ", " is cut off, so the list must be non-empty: with no chords the end
        // index would be -2 and substring throws.
        return s.substring(0, s.length() - 2);
    }

    public static int getMaxPitch(Clef clef, int upperBound) {
        // Each unit of upperBound moves two diatonic steps, a third, above the clef's fifth-up
        // pitch; e.g. 0 gives that pitch itself.
        return clef.getFifthUpPitch().transposeDiatonic(2 * upperBound).midiNumber();
    }

    public static Pitch getPitchAt(Clef clef, int index) {
        return clef.getFifthUpPitch().transposeDiatonic(2 * index);
    }

    public static int getMinPitch(Clef clef, int lowerBound) {
        // Mirrors getMaxPitch: two diatonic steps down per unit, starting from the clef's
        // fifth-down pitch.
        return clef.getFifthDownPitch().transposeDiatonic(-2 * lowerBound).midiNumber();
    }

    public static List buildAnswerOptions(
            Context ctx,
            Exercise exercise,
            Question question,
            ScaleAnswer answer,
            boolean includeChoice,
            boolean includeVoicings)
    {
        // Each entry is a row of pitches: voicing rows come first, then one single-pitch row per
        // note of the chosen item.
        List answerChoices = new ArrayList();

        if (includeVoicings) {
            Integer overrideTonalCenter = null;
            if (exercise instanceof ScaleExercise2)
                overrideTonalCenter = ((ScaleExercise2)exercise).tonalCenterIndex;
            else if (exercise instanceof MelodyExercise2)
                overrideTonalCenter = ((MelodyExercise2)exercise).tonalCenter;

            // A tonal center stored on ScaleExercise2 or MelodyExercise2 overrides the preference;
            // it is used as an index into TonalCenter.values().
            int tonalContext = overrideTonalCenter != null
                    ? overrideTonalCenter
                    : ExercisePrefs.getTonalContextTypeIndex(ctx);

            answerChoices.addAll(TonalCenter.values()[tonalContext].buildVoicings(answer, question.answer));
        }

        if (includeChoice)
            for (Pitch p : (List<Pitch>) question.getChoice().getNotes(question.answer, exercise)) {
                List aLine = new ArrayList();
                aLine.add(p);
                answerChoices.add(aLine);
            }

        return answerChoices;
    }

    public static Clef pickRandom(List<Clef> clefs) {
        // An empty list makes nextInt(0) throw IllegalArgumentException.
        return clefs.get(Exercise.random.nextInt(clefs.size()));
    }

    public static Pitch pickNote(
            Context context,
            int range1, int range2,
            Clef clef,
            int accidentalRSemis)
    {
        int minChoice = getMinPitch(clef, range1);
        // Draws a MIDI number uniformly between the two bounds, both included; the maximum must
        // not be below the minimum or nextInt throws.
        int choice = minChoice + Exercise.random.nextInt(getMaxPitch(clef, range2) - minChoice + 1);

        Accidental acc = null;

        if (accidentalRSemis > 0) {
            try {
                // The offset is uniform in -accidentalRSemis..+accidentalRSemis, e.g. 1 gives -1,
                // 0 or +1 semitones; natural is turned into no accidental. If fromSemitones fails,
                // the error is logged and the note keeps no accidental.
                acc = Accidental.fromSemitones(-accidentalRSemis + Exercise.random.nextInt(accidentalRSemis * 2 + 1));
                if (acc == Accidental.NATURAL)
                    acc = null;
            } catch (Exception ex) {
                Analytics.getInstance(context).logException(ex);
            }
        }

        return Pitch.fromMidiSharp(choice).withAccidental(acc);
    }

    public static String joinChords(Chord[] chords, String separator, String tonesSeparator) {
        String s = "";
        for (Chord c : chords)
            s += c.serialize(null, tonesSeparator) + separator;
        // The trailing separator is trimmed, so like the other join methods this needs at least
        // one element.
        return s.substring(0, s.length() - separator.length());
    }

    public static String joinOrdinals(IntervalNumber[] ordinals, String separator) {
        String s = "";
        for (IntervalNumber o : ordinals)
            s += o.ordinal() + separator;
        return s.substring(0, s.length() - separator.length());
    }

    public static String joinIntervals(Interval[] intervals, String separator, boolean number) {
        String s = "";
        for (Interval toneInt : intervals)
            s += toneInt.format(number) + separator;
        return s.substring(0, s.length() - separator.length());
    }

    public static String joinTones(Scale[] scales, String separator) {
        String s = "";
        for (Scale scale : scales)
            s += scale.toPatternString() + separator;
        return s.substring(0, s.length() - separator.length());
    }

    public static List<Chord> parseChords(String s, String separator) {
        List<Chord> res = new ArrayList<Chord>();
        // An empty string is handled first because split on it would yield one empty part; the
        // other parse methods do the same.
        if (s.length() == 0)
            return res;
        for (String chord : s.split(separator))
            res.add(Chord.parse(chord));
        return res;
    }

    public static List<IntervalNumber> parseOrdinals(String s, String separator) {
        List<IntervalNumber> res = new ArrayList<IntervalNumber>();
        if (s.length() == 0)
            return res;
        for (String part : s.split(separator))
            res.add(IntervalNumber.values()[Integer.parseInt(part)]);
        return res;
    }

    public static List<Interval> parseIntervals(String s, String separator) {
        List<Interval> res = new ArrayList<Interval>();
        if (s.length() == 0)
            return res;
        for (String part : s.split(separator))
            res.add(Interval.parseSimple(part));
        return res;
    }

    public static List<Scale> parseTones(String s, String separator) {
        List<Scale> res = new ArrayList<Scale>();
        if (s.length() == 0)
            return res;
        for (String part : s.split(separator))
            res.add(Scale.parse(part));
        return res;
    }
}
