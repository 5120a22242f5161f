package app.training.answer;

import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import answer.TrainingItem;
import app.exercise.Exercise;
import music.Pitch;
import training.TrainingIdentFragment;

/**
 * Answer inputs with one button per choice whose taps add up to the answer (rhythm steps, solfege
 * tones, chords); the session shows the right and the entered answer in its notation.
 */
public abstract class TappedChoicesInput<T> implements AnswerInput {

    /** The choices tapped for the current question, in order. */
    public List<T> userAnswer = new ArrayList<>();

    protected TrainingIdentFragment host;
    protected final ChoiceButtons buttons = new ChoiceButtons();

    public void setHost(TrainingIdentFragment host) {
        this.host = host;
    }

    /** Labels the buttons for the current exercise; once the view exists. */
    protected abstract void showButtons();

    /** A new exercise or question: nothing tapped yet; the buttons follow the exercise. */
    protected void restart() {
        userAnswer = new ArrayList<>();
        if (buttons.isCreated()) {
            showButtons();
        }
    }

    @Override
    public void createView(FrameLayout answerFrame) {
        buttons.createView(answerFrame);
        showButtons();
    }

    @Override
    public void reset(Pitch pitch, TrainingItem askFor, Exercise exercise) {
        userAnswer = new ArrayList<>();
    }

    @Override
    public void markAnswer(Pitch pitch, TrainingItem askFor, TrainingItem wrongAnswer) {
        // the session shows the right and the entered answer in its notation
    }

    @Override
    public void showAnswer(Pitch pitch, Exercise exercise, List answerNotes, List enteredNotes, int wrongIndex) {
        throw new RuntimeException("these answers are marked with markAnswer");
    }

    @Override
    public void setEnabled(boolean enabled) {
        buttons.setEnabled(enabled);
    }

    @Override
    public boolean isAnswerable() {
        return buttons.isCreated();
    }

    @Override
    public HashMap saveState() {
        HashMap<String, Object> state = new HashMap<>();
        state.put("userAnswer", new ArrayList<>(userAnswer));
        return state;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restoreState(Map<String, Object> state) {
        if (state.get("userAnswer") != null) {
            userAnswer = (List<T>) state.get("userAnswer");
        }
    }
}
