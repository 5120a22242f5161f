package app.training.answer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import answer.MelodyAnswer;
import answer.TrainingItem;
import app.exercise.Question;
import exercise.MelodyExercise2;

/**
 * Solfege melodies: one button per tone of the exercise (named in the chosen note-name system);
 * once as many tones as the melody has are tapped, they are the answer.
 */
public class SequenceAnswerInput extends TappedChoicesInput<Object, MelodyExercise2> {

    private List tones = new ArrayList();

    public void setup(MelodyExercise2 exercise, Question question) {
        // The tones are set before restart, which builds the labels from them.
        this.tones = exercise.getTones();
        restart(exercise);
    }

    @Override
    protected List<String> labels(Context context) {
        List<String> labels = new ArrayList<>();
        for (Object tone : tones) {
            labels.add(((TrainingItem) tone).getLabel(context, exercise));
        }
        return labels;
    }

    @Override
    protected void tapped(int index) {
        // The answer gets its own copy of the taps. It is made once noteCount tones are tapped.
        addChoice(tones.get(index), exercise.noteCount, tapped -> new MelodyAnswer(new ArrayList<>(tapped)));
    }
}
