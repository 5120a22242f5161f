package app.training.answer;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import answer.MelodicLine;
import answer.TrainingItem;
import app.exercise.Exercise;
import app.exercise.Question;
import exercise.ChordProgressionExercise;
import music.ChordSymbol;
import music.Pitch;
import training.TrainingIdentFragment;

/**
 * Chord progressions: one button per chord of the exercise (named in its key); once as many
 * chords as the progression has are picked, the offered progression with these chords (or, if
 * none has them, a new one) is the answer.
 */
public class ChordProgressionAnswerView implements AnswerInput {

    private TrainingIdentFragment host;
    private final ChoiceButtons buttons = new ChoiceButtons();
    private ChordProgressionExercise exercise;
    private Question question;
    private ArrayList<Integer> picked = new ArrayList<>();

    public void setHost(TrainingIdentFragment host) {
        this.host = host;
    }

    public void setup(ChordProgressionExercise exercise, Question question) {
        this.exercise = exercise;
        this.question = question;
        picked = new ArrayList<>();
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
        for (Object chord : exercise.getChords()) {
            labels.add(((ChordSymbol) chord).formatChord(exercise.baseScale, false));
        }
        buttons.setLabels(labels, index -> {
            picked.add(index);
            if (picked.size() == ((MelodicLine) question.getChoice()).steps.size()) {
                TrainingItem answer = answerFor(picked);
                picked = new ArrayList<>();
                host.checkAnswer(answer);
            }
        });
    }

    private TrainingItem answerFor(List<Integer> chordIndexes) {
        String[] degrees = new String[chordIndexes.size()];
        for (int i = 0; i < degrees.length; i++) {
            degrees[i] = (String) exercise.chords.get(chordIndexes.get(i));
        }
        MelodicLine line = new MelodicLine(exercise.baseScale, degrees, exercise.position);
        for (Object choice : question.choices) {
            if (((MelodicLine) choice).steps.equals(line.steps)) {
                return (TrainingItem) choice;
            }
        }
        return line;
    }

    @Override
    public void createView(FrameLayout answerFrame) {
        buttons.createView(answerFrame);
        showButtons();
    }

    @Override
    public void reset(Pitch pitch, TrainingItem askFor, Exercise exercise) {
        picked = new ArrayList<>();
    }

    @Override
    public void markAnswer(Pitch pitch, TrainingItem askFor, TrainingItem wrongAnswer) {
        // the session shows the right progression in its notation
    }

    @Override
    public void showAnswer(Pitch pitch, Exercise exercise, List answerNotes, List enteredNotes, int wrongIndex) {
        throw new RuntimeException("progression answers are marked with markAnswer");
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
        state.put("picked", picked);
        return state;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restoreState(Map<String, Object> state) {
        if (state.get("picked") != null) {
            picked = (ArrayList<Integer>) state.get("picked");
        }
    }
}
