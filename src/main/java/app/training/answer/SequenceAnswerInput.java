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
public class SequenceAnswerInput extends TappedChoicesInput<Object> {

    private MelodyExercise2 exercise;
    private List tones = new ArrayList();

    public void setup(MelodyExercise2 exercise, Question question) {
        this.exercise = exercise;
        this.tones = exercise.getTones();
        restart();
    }

    @Override
    protected void showButtons() {
        if (exercise == null) {
            return;
        }
        Context context = buttons.getContext();
        List<String> labels = new ArrayList<>();
        for (Object tone : tones) {
            labels.add(((TrainingItem) tone).getLabel(context, exercise));
        }
        buttons.setLabels(labels, index -> {
            userAnswer.add(tones.get(index));
            if (userAnswer.size() == exercise.noteCount) {
                MelodyAnswer answer = new MelodyAnswer(new ArrayList<>(userAnswer));
                userAnswer = new ArrayList<>();
                host.checkAnswer(answer);
            }
        });
    }
}
