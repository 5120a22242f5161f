package app.training.answer;

import android.content.Context;

import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.List;

import app.exercise.Exercise;
import exercise.RhythmExercise;
import music.TiedNote;

/**
 * Rhythm dictation: one button per note and rest length of the exercise; each tap appends that
 * step to the user's rhythm and lets the session check it so far.
 */
public class RhythmAnswerInput extends TappedChoicesInput<music.Exercise, Exercise> {

    private List steps = new ArrayList();

    /** Buttons for the exercise's notes and rests; the entered rhythm starts empty. */
    public void populate(Exercise exercise) {
        // The exercise must be a RhythmExercise, or the cast throws. The steps are set before
        // restart so the labels use them.
        steps = ((RhythmExercise) exercise).createAllNotes();
        restart(exercise);
    }

    @Override
    protected List<String> labels(Context context) {
        List<String> labels = new ArrayList<>();
        for (Object step : steps) {
            String name = ((music.Exercise) step).getDuration().getDisplayName(context);
            // TiedNote steps get the rest label around the duration name.
            labels.add(step instanceof TiedNote ? context.getString(R.string.training_rhythm_rest, name) : name);
        }
        return labels;
    }

    @Override
    protected void tapped(int index) {
        // Every tap is checked as a partial answer. There is no count here, and the taps are
        // cleared only by reset or restart.
        userAnswer.add((music.Exercise) steps.get(index));
        host.checkPartialAnswer(userAnswer);
    }
}
