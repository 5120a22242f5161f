package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import music.Intervals;
import music.Pitch;

import java.util.ArrayList;
import java.util.List;

/**
 * A tonal melody: scale steps (IntervalQuestion) in playing order in a major or minor key. The code
 * is "M" or "m", ";", then the steps' codes joined by ",".
 */
public class MelodyRhythmAnswer extends TrainingItem {

    public final List melody;
    public final boolean major;

    public MelodyRhythmAnswer(List melody, boolean major) {
        this.melody = melody;
        this.major = major;
    }

    public static MelodyRhythmAnswer parse(String code) {
        String[] parts = code.split(";");
        List melody = new ArrayList();
        for (String step : parts[1].split(",")) {
            melody.add(IntervalQuestion.parse(step));
        }
        return new MelodyRhythmAnswer(melody, parts[0].equals("M"));
    }

    @Override
    public Intervals.Direction getKeyType() {
        return Intervals.Direction.ANY;
    }

    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        String text = "";
        for (Object step : melody) {
            text += ((IntervalQuestion) step).format(context, exercise, mode) + " ";
        }
        return text.trim();
    }

    /**
     * One pitch per step, in order, above the given tonic.
     */
    @Override
    public List getNotes(Pitch tonic, Exercise exercise) {
        List notes = new ArrayList();
        for (Object step : melody) {
            notes.add(((IntervalQuestion) step).getNotes(tonic, exercise).get(0));
        }
        return notes;
    }

    @Override
    public String getCode() {
        String code = (major ? "M" : "m") + ";";
        for (Object step : melody) {
            code += ((IntervalQuestion) step).getCode() + ",";
        }
        return code.substring(0, code.length() - 1);
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof MelodyRhythmAnswer) {
            MelodyRhythmAnswer other = (MelodyRhythmAnswer) o;
            return major == other.major && melody.equals(other.melody);
        }
        return false;
    }

    @Override
    public int hashCode() {
        return melody.hashCode() * 2 + (major ? 1 : 0);
    }
}
