package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import music.Interval;
import music.Intervals;
import music.Pitch;
import music.ScaleTypes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A scale given by the semitone steps between its neighbouring notes, the closing step back to the
 * octave left out: the major scale is 2,2,1,2,2,2. The code is the steps joined by ",", followed by
 * ":" and the direction ordinal when the direction is not ascending.
 */
public class ScaleAnswer extends TrainingItem {

    private final int[] steps;
    public final Intervals.Direction direction;

    public ScaleAnswer(int[] steps, Intervals.Direction direction) {
        this.steps = steps;
        this.direction = direction;
    }

    public static ScaleAnswer parse(String code) {
        String[] parts = code.split(":");
        Intervals.Direction direction = parts.length > 1 ?
                Intervals.Direction.values()[Integer.parseInt(parts[1])] : Intervals.Direction.ASCENDING;
        return new ScaleAnswer(Intervals.parseInts(parts[0]), direction);
    }

    /**
     * The steps between the notes; with the closing step the steps add up to an octave.
     */
    public int[] getIntervals(boolean withClosingStep) {
        if (!withClosingStep) {
            return steps;
        }
        int[] all = Arrays.copyOf(steps, steps.length + 1);
        int sum = 0;
        for (int step : steps) {
            sum += step;
        }
        all[steps.length] = 12 - sum;
        return all;
    }

    /**
     * The intervals from the tonic to the 2nd, 3rd, ... note. A seven-note scale is spelled by
     * degree (second, third, ...); other scales by the plain interval of each semitone count.
     */
    public Interval[] toIntervals() {
        int[] sums = Intervals.prefixSums(steps);
        Interval[] result = new Interval[sums.length];
        for (int i = 0; i < sums.length; i++) {
            Interval.IntervalNumber number = steps.length == 6 ?
                    Interval.IntervalNumber.values()[i + 1] : Interval.IntervalNumber.values()[PLAIN_NUMBERS[sums[i] % 12]];
            result[i] = Interval.ofNumber(number, sums[i], Interval.Direction.ASCENDING);
        }
        return result;
    }

    // interval number index (0 = unison) used for each semitone count of a non-heptatonic scale
    private static final int[] PLAIN_NUMBERS = {0, 1, 1, 2, 2, 3, 3, 4, 5, 5, 6, 6};

    /**
     * True when the scale's third note is a major third above the tonic (a major-type scale).
     */
    public boolean startsWithFourth() {
        return steps.length > 1 && steps[0] + steps[1] == 4;
    }

    @Override
    public Intervals.Direction getKeyType() {
        return direction;
    }

    @Override
    public String getTitle(Context context, Exercise exercise) {
        return format(context, exercise, null);
    }

    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        Integer name = (Integer) ScaleTypes.scaleNames.get(new ScaleAnswer(steps, Intervals.Direction.ASCENDING));
        return name != null ? context.getString(name) : getCode();
    }

    /**
     * The tonic, the scale notes and the octave; descending scales are the same notes from the top.
     */
    @Override
    public List getNotes(Pitch tonic, Exercise exercise) {
        List notes = new ArrayList();
        notes.add(tonic);
        for (Interval interval : toIntervals()) {
            notes.add(interval.noteAbove(tonic));
        }
        notes.add(tonic.shiftOctave(1));
        if (direction == Intervals.Direction.DESCENDING) {
            Collections.reverse(notes);
        }
        return notes;
    }

    @Override
    public String getCode() {
        String code = Intervals.joinInts(steps, ",");
        if (direction != Intervals.Direction.ASCENDING) {
            code += ":" + direction.ordinal();
        }
        return code;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof ScaleAnswer) {
            ScaleAnswer other = (ScaleAnswer) o;
            return direction == other.direction && Arrays.equals(steps, other.steps);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(steps) * 3 + direction.ordinal();
    }

    @Override
    public String toString() {
        return getCode();
    }
}
