/*
 * Wraps an answered sequence of notes as Pitch objects so that two answers can be compared note by
 * note.
 */
package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import music.Intervals;
import music.Pitch;
import music.TrainingNote;

import java.util.ArrayList;
import java.util.List;

public class NoteArray extends TrainingItem {

    public List<Pitch> notes = new ArrayList<>();

    /**
     * Each element must be a TrainingNote; its MIDI number becomes a Pitch through fromMidiSharp,
     * in the same order.
     */
    public NoteArray(List answer) {
        for (Object o : answer) {
            TrainingNote answerNote = (TrainingNote)o;
            notes.add(Pitch.fromMidiSharp(answerNote.midi));
        }
    }

    @Override
    public Intervals.Direction getKeyType() {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    @Override
    public String getLabel(Context c, Exercise e) {
        return "DUMMY NOTE ARRAY";
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof NoteArray) {
            NoteArray answer = (NoteArray) o;
            // Order matters: lists of different length, or with unequal pitches at any position,
            // are not equal.
            if (answer.notes.size() != notes.size()) return false;
            for (int i = 0; i < notes.size(); i++)
                if (!answer.notes.get(i).equals(notes.get(i))) return false;
            return true;
        } else return false;
    }

    @Override
    public String format(Context c, Exercise exercise, ExerciseReport.Mode displayMode) {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    @Override
    public List getNotes(Pitch root, Exercise exercise) {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    @Override
    public String getCode() {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    @Override
    public int hashCode() {
        int hash = 0;
        hash += notes.hashCode();
        // An Integer's hash is its own value, so the result is just notes.hashCode(), which List
        // computes from the elements in order.
        return Integer.valueOf(hash).hashCode();
    }
}
