package app.training.answer;

import android.widget.FrameLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import answer.TrainingItem;
import app.exercise.Exercise;
import music.Pitch;

/**
 * The answer part of the listening session (buttons, piano, rhythm, tone or chord buttons): built
 * into the session's answer frame, reset for each question, marked once answered, kept across
 * recreation.
 */
public interface AnswerInput {

    /**
     * Adds the input's views to the frame. The button inputs report isAnswerable as false until
     * this runs.
     */
    void createView(FrameLayout answerFrame);

    /** A new question: the asked root note and the right answer. */
    void reset(Pitch pitch, TrainingItem askFor, Exercise exercise);

    /** Marks the right answer and, when the user's answer was wrong, that one (else null). */
    void markAnswer(Pitch pitch, TrainingItem askFor, TrainingItem wrongAnswer);

    /** Note inputs: the right notes and those entered, with the index of the first wrong one. */
    void showAnswer(Pitch pitch, Exercise exercise, List answerNotes, List enteredNotes, int wrongIndex);

    /**
     * The button inputs keep this setting and apply it to buttons built later.
     */
    void setEnabled(boolean enabled);

    /** Whether the input is built and can take answers. */
    boolean isAnswerable();

    /**
     * The returned map is given back to restoreState after recreation. Its keys belong to each
     * implementation.
     */
    HashMap saveState();

    void restoreState(Map<String, Object> state);
}
