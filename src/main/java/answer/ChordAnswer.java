package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import music.Chord;
import music.Clef;
import music.Pitch;

import java.util.List;

/**
 * A written chord to name (theory): a chord on a root note on a clef; the chord part of the code
 * is "intervals|voicing|octaves", e.g. "12;M3,P5|0|0;C4".
 */
public class ChordAnswer extends WrittenAnswer {

    public final Chord chord;
    public final Pitch root;

    public ChordAnswer(Clef key, Chord chord, Pitch root) {
        // The chord's own separators are "|" and ",", so the code still splits on ";" into clef,
        // chord and root.
        super(key, chord, chord.serialize("|", ","), root);
        this.chord = chord;
        this.root = root;
    }

    public static ChordAnswer parse(String code) {
        String[] parts = code.split(";");
        // The bars are turned back into ";" because Chord.parse reads the chord with that
        // separator.
        return new ChordAnswer(Clef.parse(parts[0]), Chord.parse(parts[1].replace('|', ';')), Pitch.parse(parts[2]));
    }

    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        return chord.getName(context);
    }

    @Override
    public List<Pitch> getNotes(Pitch root, Exercise exercise) {
        return (List<Pitch>) chord.buildNotes(root);
    }
}
