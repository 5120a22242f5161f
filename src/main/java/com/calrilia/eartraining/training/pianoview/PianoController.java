/*
 * Collects piano key presses as answers to an ear-training question and judges them against the
 * question's notes. init must run before anything else: it turns the question's pitches into
 * MIDI-based target notes, keeps the first one as the root, and drops it from the targets when
 * skipFirst is set. checkAnswer then appends each press, compares the answers either position by
 * position or as a set, and reports to the listener through updateNotes or onAnswered. Answers can
 * be saved to a comma-separated string of MIDI numbers and restored from it. The methods that read
 * or change the answer list are synchronized on the instance.
 */
package com.calrilia.eartraining.training.pianoview;

import app.exercise.Exercise;
import exercise.ChordSequenceExercise;
import exercise.IntervalExercise;
import music.Pitch;
import music.TrainingNote;
import training.TrainingIdentFragment;

import java.util.ArrayList;
import java.util.List;

public class PianoController {
    public final TrainingIdentFragment listener;
    public List answerNotes;
    public List targetNotes;
    private final boolean inOrder;
    private final boolean skipFirst;

    private TrainingNote rootNote;
    private Exercise exercise;
    private boolean showHints = false;

    public PianoController(TrainingIdentFragment listener, boolean inOrder) {
        this.listener = listener;
        this.inOrder = inOrder;
        exercise = listener.exercise;

        skipFirst = shouldSkipRoot(exercise);
    }

    /**
     * Every non-chord exercise skips the root, while a chord exercise skips it only when
     * withInversions is false.
     */
    static boolean shouldSkipRoot(Exercise exercise) {
        if (exercise.getType() != Exercise.TrainingType.CHORDS)
            return true;
        boolean inversions = ((ChordSequenceExercise)exercise).withInversions;
        return !inversions;
    }

    synchronized int getAnswerCount() {
        return answerNotes.size();
    }

    public boolean isInOrder() {
        return inOrder;
    }


    /**
     * The first field of Result says the question was judged and the second says the press was
     * accepted, though the in-order mismatch, set mismatch and completion paths all return (true,
     * true) whatever the verdict.
     */
    synchronized Result checkAnswer(TrainingNote pitch) {
        if (rootNote == null)
            return new Result(false, false);
        // An answerable exercise only collects notes: a first press equal to the root's MIDI
        // number is dropped, presses past the target count are ignored, and nothing is judged.
        if (exercise.isAnswerable()) {
            if (answerNotes.size() == 0 && pitch.midi == rootNote.midi)
                return new Result(false, false);
            if (answerNotes.size() >= targetNotes.size())
                return new Result(false, false);
            answerNotes.add(pitch);
            listener.updateNotes(answerNotes);
            return new Result(false, false);
        }
        else {
            // A root press is ignored when skipFirst is set and hints are off, but only before any
            // answer in in-order mode, and at any point in unordered mode.
            if (pitch.equals(rootNote) && skipFirst) {
                if (!showHints && (answerNotes.size() == 0 || !inOrder))
                    return new Result(false, false);
            }
        }
        boolean correct = true;
        // For targets 64,67 and answers 64 followed by a press of 68, the mismatch at index 1
        // calls onAnswered(false, answers, 1).
        if (inOrder) {
            answerNotes.add(pitch);
            for (int i = 0; i < answerNotes.size() && i < targetNotes.size(); i++) {
                if (!answerNotes.get(i).equals(targetNotes.get(i))) {
                    correct = false;
                    listener.onAnswered(correct, answerNotes, i);
                    return new Result(true, true);
                }
            }
        } else {
            // Duplicates are not re-added, so reaching the target count below means that many
            // distinct notes were found among the targets.
            if (!answerNotes.contains(pitch))
                answerNotes.add(pitch);
            for (int i = 0; i < answerNotes.size(); i++) {
                boolean found = false;
                for (int j = 0; j < targetNotes.size(); j++) {
                    if (answerNotes.get(i).equals(targetNotes.get(j))) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    correct = false;
                    listener.onAnswered(correct, answerNotes, i);
                    return new Result(true, true);
                }
            }
        }
        // If two of three targets are answered correctly, this calls updateNotes and returns
        // (false, true).
        if (answerNotes.size() == targetNotes.size()) {
            listener.onAnswered(correct, answerNotes, -1);
            return new Result(true, true);
        } else {
            listener.updateNotes(answerNotes);
            return new Result(false, true);
        }
    }

    boolean isIncomplete() {
        return !exercise.isAnswerable();
    }

    public synchronized void removeLastAnswer() {
        // On an empty list, remove(-1) throws IndexOutOfBoundsException.
        answerNotes.remove(answerNotes.size()-1);
    }

    public synchronized void restoreAnswers(String answers) {
        if (answers == null || answers.length() == 0)
            return;
        // Entries are appended to the current answers, so init must already have created the list,
        // and a non-numeric entry throws NumberFormatException.
        String[] results = answers.split(",");
        for (String result : results)
            answerNotes.add(new TrainingNote(Integer.valueOf(result)));
    }

    public synchronized String serializeAnswers() {
        StringBuilder builder = new StringBuilder();
        if (answerNotes != null) {
            for (Object item : answerNotes) {
                TrainingNote p = (TrainingNote)item;
                builder.append(p.midi).append(',');
            }
        }
        // The trailing comma is removed, so 60 and 64 give "60,64", and no answers give an empty
        // string.
        if (builder.length() > 0 && builder.charAt(builder.length() - 1) == ',')
            builder.deleteCharAt(builder.length() - 1);
        return builder.toString();
    }

    public synchronized void init(List<Pitch> question) {
        answerNotes = new ArrayList();
        rootNote = new TrainingNote(question.get(0).midiNumber());
        targetNotes = new ArrayList();
        for (Pitch p : question) {
            targetNotes.add(new TrainingNote(p.midiNumber()));
        }
        // For a question of 60,64,67 with skipFirst set, the root stays 60 and the targets become
        // 64,67.
        if (skipFirst)
            targetNotes.remove(0);
        // Hints depend on the listener's own question, not on the list passed in.
        showHints = IntervalExercise.isSingleInterval(listener.question);
    }

    boolean isInOrderNonTonal() {
        return isInOrder() && exercise.getType() != Exercise.TrainingType.TONAL_MELODIES;
    }

    static class Result {
        boolean correct, complete;

        Result(boolean correct, boolean complete) {
            this.correct = correct;
            this.complete = complete;
        }
    }
}
