package app.training.answer;

import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import answer.TrainingItem;
import app.exercise.Exercise;
import music.Pitch;
import training.TrainingIdentFragment;

/**
 * Answering by writing notes on a staff (input method NOTATION). No training type offers this
 * input method (Exercise.TrainingType lists none with it), so the session never builds one.
 */
public class NotationAnswerInput implements AnswerInput {

    private TrainingIdentFragment host;

    public void setHost(TrainingIdentFragment host) {
        this.host = host;
    }

    @Override
    public void createView(FrameLayout answerFrame) {
        // Any attempt to build this input fails here.
        throw new UnsupportedOperationException("no training type answers by notation");
    }

    @Override
    public void reset(Pitch pitch, TrainingItem askFor, Exercise exercise) {
    }

    @Override
    public void markAnswer(Pitch pitch, TrainingItem askFor, TrainingItem wrongAnswer) {
    }

    @Override
    public void showAnswer(Pitch pitch, Exercise exercise, List answerNotes, List enteredNotes, int wrongIndex) {
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public boolean isAnswerable() {
        // Never answerable, since no view is ever built.
        return false;
    }

    @Override
    public HashMap saveState() {
        // Always empty, and restoreState ignores it.
        return new HashMap();
    }

    @Override
    public void restoreState(Map<String, Object> state) {
    }
}
