package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import music.Intervals;
import music.Pitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A melody given by signed semitone steps from note to note (positive is up); it starts on the
 * root. The code is the steps joined by ",".
 */
public class IntervalSteps extends TrainingItem {

    // kept, not copied: MelodyExercise fills and flips the steps of the array it passed in
    public final int[] steps;

    public IntervalSteps(int[] steps) {
        this.steps = steps;
    }

    public static IntervalSteps parse(String code) {
        return new IntervalSteps(Intervals.parseInts(code));
    }

    @Override
    public Intervals.Direction getKeyType() {
        boolean up = false, down = false;
        for (int step : steps) {
            up |= step > 0;
            down |= step < 0;
        }
        if (up && down) {
            return Intervals.Direction.ANY;
        }
        return down ? Intervals.Direction.DESCENDING : Intervals.Direction.ASCENDING;
    }

    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        String text = "";
        for (int step : steps) {
            text += new Interval(step).describe(context, true, true, false) + ", ";
        }
        return text.length() > 0 ? text.substring(0, text.length() - 2) : text;
    }

    /**
     * The root followed by one note per step.
     */
    @Override
    public List getNotes(Pitch root, Exercise exercise) {
        List notes = new ArrayList();
        notes.add(root);
        int midi = root.midiNumber();
        for (int step : steps) {
            midi += step;
            notes.add(Pitch.fromMidiSharp(midi));
        }
        return notes;
    }

    @Override
    public String getCode() {
        return Intervals.joinInts(steps, ",");
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IntervalSteps && Arrays.equals(steps, ((IntervalSteps) o).steps);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(steps);
    }
}
