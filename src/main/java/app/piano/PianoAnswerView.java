/*
 * Adapts a PianoView to the AnswerInput contract used by the identification training screen.
 * attachFragment must run first: it builds the piano from the fragment's activity, and every other
 * method forwards to that piano. createView then places it in the given frame, while answers,
 * resets, enable state and saved state pass straight through. Of the two answer methods, only
 * showAnswer is supported.
 */
package app.piano;

import app.exercise.Exercise;
import app.training.answer.AnswerInput;

import answer.TrainingItem;

import android.widget.FrameLayout;

import com.calrilia.eartraining.training.pianoview.PianoView;

import music.Pitch;
import music.TrainingNote;

import training.TrainingIdentFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PianoAnswerView implements AnswerInput {

    public PianoView pianoView;
    TrainingIdentFragment fragment;

    public void attachFragment(TrainingIdentFragment trainingFragment) {
        fragment = trainingFragment;
        // Until this runs pianoView is null, so any other method called earlier throws
        // NullPointerException.
        pianoView = new PianoView(fragment.getActivity());
    }

    @Override
    public void setEnabled(boolean enabled) {
        pianoView.setEnabled(enabled);
    }

    @Override
    public boolean isAnswerable() {
        // Answers are accepted only once the piano reports that it has been drawn.
        return pianoView.drawn;
    }

    @Override
    public void markAnswer(Pitch pitch, TrainingItem answerInfo, TrainingItem trainingItem) {
        // Always throws, so callers of this input must use showAnswer with an Exercise instead.
        throw new RuntimeException("use another showAnswer method");
    }

    @Override
    public void showAnswer(Pitch asked, Exercise exercise, List answerNotes, List notesInDifferentSemitone, int mode) {
        // Pitches go to the piano as TrainingNote values built from MIDI numbers.
        pianoView.showAnswers(new TrainingNote(asked.midiNumber()), exercise, TrainingNote.fromNotes(answerNotes), TrainingNote.fromNotes(notesInDifferentSemitone), mode);
    }

    @Override
    public void reset(Pitch selectedFifth, TrainingItem answerInfo, Exercise previousExercise) {
        pianoView.setExercise(selectedFifth, answerInfo, previousExercise);
    }

    @Override
    public void createView(FrameLayout answerInputFrame) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        // MATCH_PARENT in both directions makes the piano fill the whole answer frame.
        answerInputFrame.addView(pianoView, layoutParams);
    }

    @Override
    public HashMap saveState() {
        return pianoView.saveState();
    }

    @Override
    public void restoreState(Map map) {
        pianoView.restoreState(map);
    }

}
