package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import music.Clef;
import music.Pitch;
import music.Scale;

import java.util.List;

/**
 * A written scale to name (theory): a scale on a starting note on a clef; the scale part of the
 * code is its intervals, e.g. "12;M2,M3,P4;C4".
 */
public class ProgressionAnswer extends WrittenAnswer {

    public final Scale progression;
    public final Pitch note;

    public ProgressionAnswer(Clef key, Scale progression, Pitch note) {
        // The pattern string is the code's middle part; equality comes from the Scale object
        // itself.
        super(key, progression, progression.toPatternString(), note);
        this.progression = progression;
        this.note = note;
    }

    public static ProgressionAnswer parse(String code) {
        String[] parts = code.split(";");
        // Scale.parse has to read back what toPatternString writes, e.g. "M2,M3,P4".
        return new ProgressionAnswer(Clef.parse(parts[0]), Scale.parse(parts[1]), Pitch.parse(parts[2]));
    }

    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        return progression.getDisplayName(context);
    }

    /**
     * The scale's notes from the given starting note, with the octave.
     */
    @Override
    public List<Pitch> getNotes(Pitch note, Exercise exercise) {
        return progression.getPitches(note, true);
    }
}
