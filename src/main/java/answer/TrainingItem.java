/*
 * Base for every kind of answer item: subclasses render a label, list the pitches they stand for
 * relative to a tonic and produce a string code. parseForType chooses the parser from the
 * exercise's training type. getSpan measures an item's range by asking the subclass for its notes
 * against a fixed reference pitch. getLabel and getSummary fall back to format with no mode.
 */
package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.exercise.Question;
import app.statistics.ExerciseReport;

import music.Pitch;
import music.Intervals;

import java.io.Serializable;
import java.util.List;

public abstract class TrainingItem implements Serializable {

    public static final TrainingItem parseForType(String string, Exercise exercise) {
        Exercise.TrainingType type = exercise.getType();
        if (type == Exercise.TrainingType.INTERVALS || type == Exercise.TrainingType.SING_INTERVAL) {
            return Interval.parse(string);
        } else if (type == Exercise.TrainingType.CHORDS || type == Exercise.TrainingType.CHORD_INVERSIONS) {
            return Chord.parse(string);
        } else if (type == Exercise.TrainingType.SCALES) {
            return ScaleAnswer.parse(string);
        } else if (type == Exercise.TrainingType.MELODIES) {
            return IntervalSteps.parse(string);
        } else if (type == Exercise.TrainingType.CHORD_PROGRESSIONS) {

            // Progression strings containing a slash are read as melodic lines, all others as
            // Roman degrees.
            if (string.contains("/")) {
                return MelodicLine.parse(string);
            } else {
                return RomanDegrees.parse(string);
            }
        } else if (type == Exercise.TrainingType.SOLFEGE_NOTE) {
            return SolfegeNoteAnswer.parse(string);
        } else if (type == Exercise.TrainingType.SOLFEGE_MELODY) {
            return MelodyAnswer.parse(string);
        } else if (type == Exercise.TrainingType.RHYTHM_DICTATION) {
            return RhythmAnswer.parse(string);
        } else if (type == Exercise.TrainingType.TONAL_MELODIES) {
            return MelodyRhythmAnswer.parse(string);
        } else if (type == Exercise.TrainingType.THEORY_INTERVAL_NUMBERS_IDENT) {
            return IntervalAnswer.parse(string);
        } else if (type == Exercise.TrainingType.THEORY_INTERVALS_IDENT) {
            return IntervalAnswer.parse(string);
        } else if (type == Exercise.TrainingType.THEORY_CHORDS_IDENT) {
            return ChordAnswer.parse(string);
        } else if (type == Exercise.TrainingType.THEORY_SCALES_IDENT) {
            return ProgressionAnswer.parse(string);
        } else {
            // Any training type not listed above ends in an unchecked exception instead of a null
            // item.
            throw new RuntimeException("Unknown trainig type: " + type);
        }
    }

    public String getTitle(Context context, Exercise exercise) {
        return null;
    }

    public String getSummary(Context context, Exercise exercise, Question questionContainingItem) {
        return getLabel(context, exercise);
    }

    public int getSpan(Exercise exercise, boolean up) {
        // Both spans start at zero, so the reference pitch counts as part of the range and neither
        // result is negative.
        int spanDown = 0;
        int spanUp   = 0;

        Pitch       ref = Pitch.NOTE_C_4;
        int refMidi = ref.midiNumber();
        List       notes = getNotes(ref, exercise);

        for (Pitch p : (List<Pitch>) notes) {
            int distance = p.midiNumber() - refMidi;
            // Only a positive distance can beat spanUp and only a negative one can drop below
            // spanDown, so the else branch loses nothing. Notes 4 semitones above and 3 below the
            // reference give spanUp 4 and spanDown -3.
            if (distance > spanUp) {
                spanUp = distance;
            } else if (distance < spanDown){
                spanDown = distance;
            }
        }

        if (up) {
            return spanUp;
        } else {
            // Returned as a positive count, so the example above yields 3 for the downward span.
            return -spanDown;
        }
    }

    public abstract String format(Context context, Exercise exercise, ExerciseReport.Mode mode);

    public abstract Intervals.Direction getKeyType();

    public abstract List getNotes(Pitch tonic, Exercise exercise);

    public abstract String getCode();

    public String getLabel(Context context, Exercise exercise) {
        return format(context, exercise, null);
    }
}
