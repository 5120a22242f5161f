package app.training.answer;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import answer.MelodyAnswer;
import answer.TrainingItem;
import app.exercise.Exercise;
import app.exercise.Question;
import exercise.MelodyExercise2;
import music.Pitch;
import training.TrainingIdentFragment;

/**
 * Solfege melodies: one button per tone of the exercise (named in the chosen note-name system);
 * once as many tones as the melody has are tapped, they are the answer.
 */
public class SequenceAnswerInput implements AnswerInput {

    private TrainingIdentFragment host;
    private final ChoiceButtons buttons = new ChoiceButtons();
    private MelodyExercise2 exercise;
    private List tones = new ArrayList();
    private ArrayList<Object> entered = new ArrayList<>();

    public void setHost(TrainingIdentFragment host) {
        this.host = host;
    }

    public void setup(MelodyExercise2 exercise, Question question) {
        this.exercise = exercise;
        this.tones = exercise.getTones();
        entered = new ArrayList<>();
        if (buttons.isCreated()) {
            showButtons();
        }
    }

    private void showButtons() {
        if (exercise == null) {
            return;
        }
        Context context = buttons.getContext();
        List<String> labels = new ArrayList<>();
        for (Object tone : tones) {
            labels.add(((TrainingItem) tone).getLabel(context, exercise));
        }
        buttons.setLabels(labels, index -> {
            entered.add(tones.get(index));
            if (entered.size() == exercise.noteCount) {
                MelodyAnswer answer = new MelodyAnswer(new ArrayList<>(entered));
                entered = new ArrayList<>();
                host.checkAnswer(answer);
            }
        });
    }

    @Override
    public void createView(FrameLayout answerFrame) {
        buttons.createView(answerFrame);
        showButtons();
    }

    @Override
    public void reset(Pitch pitch, TrainingItem askFor, Exercise exercise) {
        entered = new ArrayList<>();
    }

    @Override
    public void markAnswer(Pitch pitch, TrainingItem askFor, TrainingItem wrongAnswer) {
        // the session shows the right melody in its notation
    }

    @Override
    public void showAnswer(Pitch pitch, Exercise exercise, List answerNotes, List enteredNotes, int wrongIndex) {
        throw new RuntimeException("melody answers are marked with markAnswer");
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
        state.put("entered", entered);
        return state;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restoreState(Map<String, Object> state) {
        if (state.get("entered") != null) {
            entered = (ArrayList<Object>) state.get("entered");
        }
    }
}
