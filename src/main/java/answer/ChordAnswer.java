package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import music.Chord;
import music.Clef;
import music.Intervals;
import music.Pitch;

import java.util.List;

/**
 * A written chord to name (theory): a chord on a root note on a clef. Answers are equal when their
 * chords are. The code is "clef;chord intervals|voicing|octaves;root", e.g. "12;M3,P5|0|0;C4".
 */
public class ChordAnswer extends TrainingItem {

    public final Clef key;
    public final Chord chord;
    public final Pitch root;

    public ChordAnswer(Clef key, Chord chord, Pitch root) {
        this.key = key;
        this.chord = chord;
        this.root = root;
    }

    public static ChordAnswer parse(String code) {
        String[] parts = code.split(";");
        return new ChordAnswer(Clef.parse(parts[0]), Chord.parse(parts[1].replace('|', ';')), Pitch.parse(parts[2]));
    }

    @Override
    public Intervals.Direction getKeyType() {
        return Intervals.Direction.ASCENDING;
    }

    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        return chord.getName(context);
    }

    @Override
    public List getNotes(Pitch root, Exercise exercise) {
        return chord.buildNotes(root);
    }

    @Override
    public String getCode() {
        return key.encode() + ";" + chord.serialize("|", ",") + ";" + root.toNoteName();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChordAnswer && chord.equals(((ChordAnswer) o).chord);
    }

    @Override
    public int hashCode() {
        return chord.hashCode();
    }
}
