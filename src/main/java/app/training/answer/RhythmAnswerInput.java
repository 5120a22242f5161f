package app.training.answer;

import android.content.Context;
import android.widget.FrameLayout;

import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import answer.TrainingItem;
import app.exercise.Exercise;
import exercise.RhythmExercise;
import music.Pitch;
import music.TiedNote;
import training.TrainingIdentFragment;

/**
 * Rhythm dictation: one button per note and rest length of the exercise; each tap appends that
 * step to the user's rhythm and lets the session check it so far.
 */
public class RhythmAnswerInput implements AnswerInput {

    public List<music.Exercise> userAnswer = new ArrayList<>();

    private TrainingIdentFragment host;
    private final ChoiceButtons buttons = new ChoiceButtons();
    private List steps = new ArrayList();

    public void setHost(TrainingIdentFragment host) {
        this.host = host;
    }

    /** Buttons for the exercise's notes and rests; the entered rhythm starts empty. */
    public void populate(Exercise exercise) {
        steps = ((RhythmExercise) exercise).createAllNotes();
        userAnswer = new ArrayList<>();
        if (buttons.isCreated()) {
            showButtons();
        }
    }

    private void showButtons() {
        Context context = buttons.getContext();
        List<String> labels = new ArrayList<>();
        for (Object step : steps) {
            String name = ((music.Exercise) step).getStaff().getDisplayName(context);
            labels.add(step instanceof TiedNote ? context.getString(R.string.training_rhythm_rest, name) : name);
        }
        buttons.setLabels(labels, index -> {
            userAnswer.add((music.Exercise) steps.get(index));
            host.checkPartialAnswer(userAnswer);
        });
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
        // the session shows the right and the entered rhythm in its notation
    }

    @Override
    public void showAnswer(Pitch pitch, Exercise exercise, List answerNotes, List enteredNotes, int wrongIndex) {
        throw new RuntimeException("rhythm answers are marked with markAnswer");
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
            userAnswer = (List<music.Exercise>) state.get("userAnswer");
        }
    }
}
