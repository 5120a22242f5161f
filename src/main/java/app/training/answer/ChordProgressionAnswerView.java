package app.training.answer;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import answer.MelodicLine;
import answer.TrainingItem;
import app.exercise.Question;
import exercise.ChordProgressionExercise;
import music.ChordSymbol;

/**
 * Chord progressions: one button per chord of the exercise (named in its key); once as many
 * chords as the progression has are picked, the offered progression with these chords (or, if
 * none has them, a new one) is the answer.
 */
public class ChordProgressionAnswerView extends TappedChoicesInput<Integer, ChordProgressionExercise> {

    private Question question;

    public void setup(ChordProgressionExercise exercise, Question question) {
        this.question = question;
        // Clears the taps and relabels the buttons for this exercise.
        restart(exercise);
    }

    @Override
    protected List<String> labels(Context context) {
        List<String> labels = new ArrayList<>();
        for (Object chord : exercise.getChords()) {
            labels.add(((ChordSymbol) chord).formatChord(exercise.baseScale, false));
        }
        return labels;
    }

    @Override
    protected void tapped(int index) {
        // The number of taps needed is the step count of the question's right choice. Each tap
        // adds its button index.
        addChoice(index, ((MelodicLine) question.getChoice()).steps.size(), this::answerFor);
    }

    /**
     * Button index i is taken as entry i of exercise.chords.
     */
    private TrainingItem answerFor(List<Integer> chordIndexes) {
        String[] degrees = new String[chordIndexes.size()];
        for (int i = 0; i < degrees.length; i++) {
            degrees[i] = (String) exercise.chords.get(chordIndexes.get(i));
        }
        MelodicLine line = new MelodicLine(exercise.baseScale, degrees, exercise.position);
        // Compares steps so that the offered choice object itself is returned. A new line is
        // returned only when no offered choice has these steps.
        for (Object choice : question.choices) {
            if (((MelodicLine) choice).steps.equals(line.steps)) {
                return (TrainingItem) choice;
            }
        }
        return line;
    }
}
