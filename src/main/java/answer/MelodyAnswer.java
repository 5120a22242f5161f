package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import music.Intervals;
import music.Pitch;

import java.util.ArrayList;
import java.util.List;

/**
 * A melody of one-note answers in playing order (key tones, SolfegeNoteAnswer, here; scale steps in
 * MelodyRhythmAnswer); the code is their codes joined by ",".
 */
public class MelodyAnswer extends TrainingItem {

    /**
     * Raw list of TrainingItem; each element is cast where it is used.
     */
    public final List tones;

    public MelodyAnswer(List tones) {
        this.tones = tones;
    }

    public static MelodyAnswer parse(String code) {
        List tones = new ArrayList();
        // This parse always builds SolfegeNoteAnswer tones; MelodyRhythmAnswer has its own.
        for (String tone : code.split(",")) {
            tones.add(SolfegeNoteAnswer.parse(tone));
        }
        return new MelodyAnswer(tones);
    }

    @Override
    public Intervals.Direction getKeyType() {
        return Intervals.Direction.ANY;
    }

    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        String text = "";
        for (Object tone : tones) {
            text += ((TrainingItem) tone).format(context, exercise, mode) + " ";
        }
        return text.trim();
    }

    /**
     * One pitch per tone, in order, in the key of the given tonic.
     */
    @Override
    public List<Pitch> getNotes(Pitch key, Exercise exercise) {
        List notes = new ArrayList();
        for (Object tone : tones) {
            // Only the first pitch of each tone is kept, so every tone must give at least one.
            notes.add(((TrainingItem) tone).getNotes(key, exercise).get(0));
        }
        return notes;
    }

    @Override
    public String getCode() {
        String code = "";
        for (Object tone : tones) {
            code += ((TrainingItem) tone).getCode() + ",";
        }
        return code.length() > 0 ? code.substring(0, code.length() - 1) : code;
    }

    @Override
    public boolean equals(Object o) {
        // Exact class match, so a MelodyAnswer never equals a MelodyRhythmAnswer with the same
        // tones, and equals stays symmetric.
        return o != null && o.getClass() == getClass() && tones.equals(((MelodyAnswer) o).tones);
    }

    @Override
    public int hashCode() {
        return tones.hashCode();
    }
}
