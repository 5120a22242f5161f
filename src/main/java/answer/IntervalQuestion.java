/*
 * Models a scale-degree answer as a degree, an octave and an accidental, where the accidental
 * counts semitones away from the major-scale interval for that degree. buildIntervals turns a
 * scale into one item per degree. toInterval and getNotes turn an item into a single pitch above a
 * tonic. getCode and parse turn the item into a compact string and back.
 */
package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import app.util.AppUtils;

import music.Interval;
import music.Pitch;
import music.ScaleTypes;
import music.Intervals;

import java.util.ArrayList;
import java.util.List;

public class IntervalQuestion extends TrainingItem {

    public final int degree, octave, accidental;

    public IntervalQuestion(int degree, int octave, int acc) {
        this.degree = degree;
        this.octave = octave;
        accidental  = acc;
    }

    public static List buildIntervals(ScaleAnswer scaleAnswer, int tonic_octave) {
        Interval[] majorScale    = ScaleTypes.majorScale.toIntervals();
        Interval[] answertheseoidcalScale = scaleAnswer.toIntervals();

        List intervals = new ArrayList();

        intervals.add(new IntervalQuestion(1, tonic_octave, 0));
        // Degree i reads the interval at index i-2, because degree 1 is the tonic added above. The
        // major scale must have at least as many intervals as the given scale. If the scale's
        // interval has 3 semitones where the major one has 4, acc is -1 and format shows 3b.
        for (int i = 2; i <= answertheseoidcalScale.length + 1; i++) {
            int acc = answertheseoidcalScale[i - 2].getSemitones() - majorScale[i - 2].getSemitones();
            intervals.add(new IntervalQuestion(i, tonic_octave, acc));
        }

        return intervals;
    }

    public static IntervalQuestion parse(String string) {
        // Reads the layout that getCode writes: one character of degree, the last two characters
        // of accidental and the octave in between. It therefore holds only for single-digit
        // degrees and two-character accidentals.
        int degree = AppUtils.parseSignedInt(string.substring(0, 1));
        int acc    = AppUtils.parseSignedInt(string.substring(string.length() - 2, string.length()));
        int oct    = AppUtils.parseSignedInt(string.substring(1, string.length() - 2));
        return new IntervalQuestion(degree, oct, acc);
    }

    @Override
    public Intervals.Direction getKeyType() {
        return null;
    }

    @Override
    public boolean equals(Object other) {
        if (other instanceof IntervalQuestion) {
            IntervalQuestion i = (IntervalQuestion) other;
            return i.degree == degree && i.octave == octave && i.accidental == accidental;
        } else {
            return false;
        }
    }

    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        String str = "" + degree;
        if (accidental > 0) {
            for (int i = 0; i < accidental; i++) {
                str = str + "#";
            }
        } else if (accidental < 0) {
            // Counts down from zero, so a value of -2 appends two flats, giving for example 7bb.
            for (int i = 0; i > accidental; i--) {
                str = str + "b";
            }
        }
        return str;
    }

    @Override
    public List getNotes(Pitch tonic, Exercise exercise) {
        List pitches = new ArrayList();
        Interval interval = toInterval();
        // The interval's note is moved by the stored octave, so the list always holds exactly one
        // pitch.
        pitches.add(interval.noteAbove(tonic).shiftOctave(octave));
        return pitches;
    }

    @Override
    public String getCode() {
        return degree + AppUtils.formatSigned(octave) + AppUtils.formatSigned(accidental);
    }

    public int hashCode() {
        return Integer.valueOf(degree * 2 * octave + accidental).hashCode();
    }


    public Interval toInterval() {
        // degree must lie between 1 and the number of interval numbers, otherwise the array index
        // is out of range.
        Interval.IntervalNumber number = Interval.IntervalNumber.values()[degree - 1];
        Interval.Quality        baseQuality = number.isPerfectable() ? Interval.Quality.PERFECT : Interval.Quality.MAJOR;
        Interval.Quality        resQuality  = baseQuality.shift(accidental, number.isPerfectable());

        return new Interval(number, resQuality, Interval.Direction.ASCENDING);
    }

    public String toString() {
        return "degree "+degree+" octave "+octave+" acc "+accidental;
    }
}
