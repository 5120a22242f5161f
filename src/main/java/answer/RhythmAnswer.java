package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import exercise.RhythmExercise;
import music.Accidental;
import music.AnswerSequence;
import music.Intervals;
import music.Meter;
import music.NoteDuration;
import music.Pitch;
import music.TiedNote;

import java.util.ArrayList;
import java.util.List;

/**
 * A rhythm: the notes and rests of a measure sequence. The code is AnswerSequence.toText(true), as
 * in "3/4Tnq,nq,rq" (n note, r rest, then the duration code).
 */
public class RhythmAnswer extends TrainingItem {

    public final AnswerSequence sequence;

    public RhythmAnswer(AnswerSequence sequence) {
        this.sequence = sequence;
    }

    public static RhythmAnswer parse(String code) {
        // Everything before the first 'T' is the meter: "3/4Tnq,nq,rq" gives 3/4 and three events.
        int t = code.indexOf('T');
        String[] meter = code.substring(0, t).split("/");
        AnswerSequence sequence = new AnswerSequence(new Meter(Integer.parseInt(meter[0]), Integer.parseInt(meter[1])));
        for (String event : code.substring(t + 1).split(",")) {
            // The first character says note or rest; the rest of the event is the duration code.
            NoteDuration duration = NoteDuration.fromCode(event.substring(1));
            // Any first character other than 'n' is read as a rest.
            if (event.charAt(0) == 'n') {
                // Every parsed note gets the same fixed pitch; only duration and note-or-rest
                // differ.
                sequence.addStep(new Pitch(RhythmExercise.defaultDuration, 4, Accidental.NATURAL, duration, false));
            } else {
                sequence.addStep(new TiedNote(duration, false));
            }
        }
        return new RhythmAnswer(sequence);
    }

    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        String text = "";
        for (Object o : sequence.events) {
            AnswerSequence.Event event = (AnswerSequence.Event) o;
            text += event.step.getDuration().getDisplayName(context) + ", ";
        }
        // Drops the trailing ", "; a sequence with no events gives an empty text.
        return text.length() > 0 ? text.substring(0, text.length() - 2) : text;
    }

    /**
     * A rhythm has no pitches relative to a tonic: the list is empty, so its span is 0.
     */
    @Override
    public List<Pitch> getNotes(Pitch tonic, Exercise exercise) {
        return new ArrayList();
    }

    @Override
    public Intervals.Direction getKeyType() {
        return Intervals.Direction.ANY;
    }

    @Override
    public String getCode() {
        return sequence.toText(true);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RhythmAnswer && sequence.equals(((RhythmAnswer) o).sequence);
    }

    @Override
    public int hashCode() {
        return sequence.hashCode();
    }
}
