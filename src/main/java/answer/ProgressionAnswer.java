package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import music.Clef;
import music.Intervals;
import music.Pitch;
import music.Scale;

import java.util.List;

/**
 * A written scale to name (theory): a scale on a starting note on a clef. Answers are equal when
 * their scales are. The code is "clef;scale intervals;starting note", e.g. "12;M2,M3,P4;C4".
 */
public class ProgressionAnswer extends TrainingItem {

    public final Clef key;
    public final Scale progression;
    public final Pitch note;

    public ProgressionAnswer(Clef key, Scale progression, Pitch note) {
        this.key = key;
        this.progression = progression;
        this.note = note;
    }

    public static ProgressionAnswer parse(String code) {
        String[] parts = code.split(";");
        return new ProgressionAnswer(Clef.parse(parts[0]), Scale.parse(parts[1]), Pitch.parse(parts[2]));
    }

    @Override
    public Intervals.Direction getKeyType() {
        return Intervals.Direction.ASCENDING;
    }

    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        return progression.getDisplayName(context);
    }

    /**
     * The scale's notes from the given starting note, with the octave.
     */
    @Override
    public List getNotes(Pitch note, Exercise exercise) {
        return progression.getPitches(note, true);
    }

    @Override
    public String getCode() {
        return key.encode() + ";" + progression.toPatternString() + ";" + note.toNoteName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ProgressionAnswer && progression.equals(((ProgressionAnswer) o).progression);
    }

    @Override
    public int hashCode() {
        return progression.hashCode();
    }
}
