package app.training.answer;

import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import answer.TrainingItem;
import app.exercise.Exercise;
import music.Pitch;

/**
 * Answer inputs with one button per choice whose taps add up to the answer (rhythm steps, solfege
 * tones, chords) of an exercise of type E; the session shows the right and the entered answer in its
 * notation.
 */
public abstract class TappedChoicesInput<T, E extends Exercise> extends ChoiceButtons {

    /** The choices tapped for the current question, in order. */
    public List<T> userAnswer = new ArrayList<>();

    /** The exercise the buttons are for; none before the first one. */
    protected E exercise;

    protected TappedChoicesInput() {
        // Four buttons in a row, each 52 dp high.
        super(4, 52);
    }

    /** The button labels for the current exercise. */
    protected abstract List<String> labels(Context context);

    /** The user tapped the button at index. */
    protected abstract void tapped(int index);

    /** Labels the buttons for the current exercise, if there is one; once the view exists. */
    private void showButtons() {
        // Does nothing until an exercise has been set.
        if (exercise != null) {
            setLabels(labels(getContext()), this::tapped);
            for (Button button : getButtons()) {
                // Labels show as written, not upper-cased.
                button.setAllCaps(false);
            }
        }
    }

    /** A new exercise or question: nothing tapped yet; the buttons follow the exercise. */
    protected void restart(E exercise) {
        this.exercise = exercise;
        // Uses a new list instead of clearing the old one, which a saved state may still hold.
        userAnswer = new ArrayList<>();
        // Before createView there is no grid. createView then shows the buttons.
        if (isAnswerable()) {
            showButtons();
        }
    }

    /** Adds a tapped choice; once there are count, the session checks the answer they make. */
    protected void addChoice(T choice, int count, Function<List<T>, TrainingItem> answerOf) {
        userAnswer.add(choice);
        // The answer is checked exactly once every count taps. For example, with count 4 the
        // fourth tap checks taps 1 to 4 and the fifth tap starts a new answer.
        if (userAnswer.size() == count) {
            TrainingItem answer = answerOf.apply(userAnswer);
            // Cleared before checkAnswer, so the session's reaction sees no pending taps.
            userAnswer = new ArrayList<>();
            host.checkAnswer(answer);
        }
    }

    @Override
    public void createView(FrameLayout answerFrame) {
        super.createView(answerFrame);
        showButtons();
    }

    @Override
    public void reset(Pitch pitch, TrainingItem askFor, Exercise exercise) {
        // The buttons stay as they are. Only the taps are cleared.
        userAnswer = new ArrayList<>();
    }

    @Override
    public void markAnswer(Pitch pitch, TrainingItem askFor, TrainingItem wrongAnswer) {
        // the session shows the right and the entered answer in its notation
    }

    @Override
    public HashMap saveState() {
        HashMap<String, Object> state = new HashMap<>();
        // Copied so that later taps do not change the saved state.
        state.put("userAnswer", new ArrayList<>(userAnswer));
        return state;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restoreState(Map<String, Object> state) {
        if (state.get("userAnswer") != null) {
            // The buttons are not rebuilt here.
            userAnswer = (List<T>) state.get("userAnswer");
        }
    }
}
