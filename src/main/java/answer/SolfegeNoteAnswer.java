package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.settings.ExercisePrefs;
import app.statistics.ExerciseReport;
import exercise.MelodyExercise2;
import exercise.ScaleExercise2;
import music.Intervals;
import music.Pitch;

import java.util.List;

/**
 * One tone of a key as a degree of the major scale (1-7) and an alteration in semitones; the code
 * is the degree followed by the signed alteration, as in "1", "3-1" or "4+1".
 */
public class SolfegeNoteAnswer extends TrainingItem {

    private static final int[] MAJOR_SEMITONES = {0, 2, 4, 5, 7, 9, 11};
    private static final String[] SYLLABLES = {"Do", "Re", "Mi", "Fa", "Sol", "La", "Ti"};
    private static final String[] RAISED = {"Di", "Ri", "Mi#", "Fi", "Si", "Li", "Ti#"};
    private static final String[] LOWERED = {"Dob", "Ra", "Me", "Fab", "Se", "Le", "Te"};

    public final int degree;
    public final int alteration;

    public SolfegeNoteAnswer(int degree, int alteration) {
        this.degree = degree;
        this.alteration = alteration;
    }

    public static SolfegeNoteAnswer parse(String code) {
        int sign = Math.max(code.indexOf('+'), code.indexOf('-'));
        if (sign < 0) {
            return new SolfegeNoteAnswer(Integer.parseInt(code), 0);
        }
        int alteration = Integer.parseInt(code.substring(sign + 1));
        return new SolfegeNoteAnswer(Integer.parseInt(code.substring(0, sign)),
                code.charAt(sign) == '-' ? -alteration : alteration);
    }

    /**
     * The same tone named from the relative major: the minor key's 1 is the major key's 6 (La).
     */
    public static SolfegeNoteAnswer complement(SolfegeNoteAnswer note) {
        int semitones = ((note.semitones() + 9) % 12 + 12) % 12;
        for (int i = 0; i < MAJOR_SEMITONES.length; i++) {
            if (MAJOR_SEMITONES[i] == semitones) {
                return new SolfegeNoteAnswer(i + 1, 0);
            }
        }
        // between two degrees: keep the direction of the note's own alteration
        int shift = note.alteration < 0 ? -1 : 1;
        for (int i = 0; i < MAJOR_SEMITONES.length; i++) {
            if (MAJOR_SEMITONES[i] == semitones - shift) {
                return new SolfegeNoteAnswer(i + 1, shift);
            }
        }
        return note;
    }

    /**
     * Semitones above the tonic.
     */
    public int semitones() {
        return MAJOR_SEMITONES[degree - 1] + alteration;
    }

    @Override
    public Intervals.Direction getKeyType() {
        return Intervals.Direction.ASCENDING;
    }

    @Override
    public String format(Context context, Exercise exercise, ExerciseReport.Mode mode) {
        ExercisePrefs.TonalNoteNames names;
        ScaleAnswer scale = null;
        if (exercise instanceof ScaleExercise2) {
            names = ((ScaleExercise2) exercise).getNoteNameStyle(context);
            scale = ((ScaleExercise2) exercise).getScale();
        } else if (exercise instanceof MelodyExercise2) {
            names = ((MelodyExercise2) exercise).getNoteNameSystem(context);
            scale = ((MelodyExercise2) exercise).getScale();
        } else {
            names = ExercisePrefs.getToneNames(context);
        }

        if (names == ExercisePrefs.TonalNoteNames.NUMBERS) {
            String prefix = "";
            for (int i = 0; i < Math.abs(alteration); i++) {
                prefix += alteration > 0 ? "#" : "b";
            }
            return prefix + degree;
        }
        // minor keys may be sung from La
        if (scale != null && !scale.startsWithFourth() && ExercisePrefs.isMinorStartsAtLa(context)) {
            return complement(this).syllable();
        }
        return syllable();
    }

    private String syllable() {
        if (alteration == 1) {
            return RAISED[degree - 1];
        } else if (alteration == -1) {
            return LOWERED[degree - 1];
        }
        return SYLLABLES[degree - 1];
    }

    /**
     * One pitch: the tone above the tonic, spelled by its degree.
     */
    @Override
    public List getNotes(Pitch tonic, Exercise exercise) {
        return new IntervalQuestion(degree, 0, alteration).getNotes(tonic, exercise);
    }

    @Override
    public String getCode() {
        if (alteration > 0) {
            return degree + "+" + alteration;
        } else if (alteration < 0) {
            return degree + "-" + (-alteration);
        }
        return "" + degree;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof SolfegeNoteAnswer) {
            SolfegeNoteAnswer other = (SolfegeNoteAnswer) o;
            return degree == other.degree && alteration == other.alteration;
        }
        return false;
    }

    @Override
    public int hashCode() {
        return degree * 10 + alteration;
    }

    @Override
    public String toString() {
        return getCode();
    }
}
