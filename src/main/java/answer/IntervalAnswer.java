package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import music.Clef;
import music.Intervals;
import music.Pitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A written interval to name (theory): the interval above a base note on a clef. Answers are equal
 * when their interval number and quality are. The code is "clef;interval;base note", e.g.
 * "12;m3;E4".
 */
public class IntervalAnswer extends TrainingItem {

    public final Clef key;
    public final music.Interval interval;
    public final Pitch baseNote;

    public IntervalAnswer(Clef key, music.Interval interval, Pitch baseNote) {
        this.key = key;
        this.interval = interval;
        this.baseNote = baseNote;
    }

    public static IntervalAnswer parse(String code) {
        String[] parts = code.split(";");
        return new IntervalAnswer(Clef.parse(parts[0]), music.Interval.parse(parts[1], null), Pitch.parse(parts[2]));
    }

    /**
     * The upper note.
     */
    public Pitch resolve() {
        return interval.noteAbove(baseNote);
    }

    @Override
    public Intervals.Direction getKeyType() {
        return Intervals.Direction.ASCENDING;
    }

    /**
     * The interval's name, or only its number's name in the interval-number exercise.
     */
    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        if (exercise != null && exercise.getType() == Exercise.TrainingType.THEORY_INTERVAL_NUMBERS_IDENT) {
            return interval.number.getName(context);
        }
        return interval.describe(context, Locale.getDefault());
    }

    @Override
    public List getNotes(Pitch root, Exercise exercise) {
        List notes = new ArrayList();
        notes.add(root);
        notes.add(interval.noteAbove(root));
        return notes;
    }

    @Override
    public String getCode() {
        return key.encode() + ";" + interval.quality.shortName + interval.getNumber() + ";" + baseNote.toNoteName();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof IntervalAnswer) {
            IntervalAnswer other = (IntervalAnswer) o;
            return interval.number == other.interval.number && interval.quality == other.interval.quality;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return interval.number.ordinal() * 20 + interval.quality.ordinal();
    }
}
