/*
 * Builds chord-identification questions from a stored parameter string holding a clef range, a
 * chord list and a harmony mode, and draws the chosen chord on a one-staff score. The constructor
 * parses the string that serializeParams produces, so both must agree on the ';' field order.
 * tryGenerate voices every configured chord over one shared random root and clef, lets a Question
 * pick among them, and repeats until the pick fits the clef range. getNotation, which
 * buildNotation also returns, shows the picked chord and, when the question's rule item differs
 * from it, a second chord in dark red.
 */
package exercise;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import answer.ChordAnswer;
import answer.NoteArray;
import answer.TrainingItem;
import app.exercise.Exercise;
import app.exercise.ExerciseUtils;
import app.exercise.NoteRange;
import app.exercise.Question;
import app.notation.builder.NotationBuilder;
import app.util.AppUtils;
import music.Chord;
import music.Clef;
import music.Pitch;
import music.Intervals;

import java.util.ArrayList;
import java.util.List;

public class ChordExercise extends Exercise {

    // instance properties
    public ClefRange clefRange;
    public List<Chord> chordList;
    public HarmonyType harmonyType;

    /**
     * Stored by ordinal in the third parameter field, so reordering these constants changes how
     * saved exercises load; tryGenerate maps ONLY_OPEN and ONLY_CLOSE to a fixed voicing and
     * OPEN_AND_CLOSE to a coin flip.
     */
    public enum HarmonyType {
        ONLY_OPEN, ONLY_CLOSE, OPEN_AND_CLOSE
    }

    public ChordExercise(DBExercise dbExercise) {
        super(dbExercise);
        // Expects at least three ';'-separated fields, since fewer makes the array index fail; the
        // chord field is split on an escaped '|' because String.split takes a regular expression.
        String[] values = dbExercise.getParams().split(";");
        this.clefRange = ClefRange.parse(values[0]);
        this.chordList = ExerciseUtils.parseChords(values[1], "\\|");
        this.harmonyType = HarmonyType.values()[Integer.parseInt(values[2])];
    }

    /**
     * Produces 'range;chords;ordinal', with the range comma-separated by ClefRange.serialize and
     * the chords joined with '|' between chords and ',' inside each, matching what the constructor
     * splits.
     */
    public static String serializeParams(ClefRange clefRange, Chord[] chordTypes, HarmonyType harmonyType) {
        String params = "";
        params += clefRange.serialize();
        params += ";";
        params += ExerciseUtils.joinChords(chordTypes, "|", ",");
        params += ";";
        params += harmonyType.ordinal();
        return params;
    }

    @Override
    public boolean hasPlayback() {
        return false;
    }

    @Override
    public Question tryGenerate(Context context, int encounters, NoteRange settings) {
        // retry until no note of the picked chord lies below the lowest allowed note
        while(true) {
            Clef clef = ExerciseUtils.pickRandom(clefRange.clefs);
            // minNote is the pitch at position endClef in the chosen clef; the picked chord is
            // rejected below if any of its notes compares lower than it.
            Pitch minNote = ExerciseUtils.getPitchAt(clef, clefRange.endClef);
            Pitch rootNote = ExerciseUtils.pickNote(context, clefRange.startClef, clefRange.endClef, clef, 0);
            List<ChordAnswer> possibleNotes = new ArrayList<>();
            Chord.Voicing voicing = harmonyType == HarmonyType.ONLY_OPEN ? Chord.Voicing.OPEN : (harmonyType == HarmonyType.ONLY_CLOSE ? Chord.Voicing.CLOSE :
                    (Exercise.random.nextBoolean() ? Chord.Voicing.OPEN : Chord.Voicing.CLOSE));
            // Close voicing is never doubled; otherwise doubling is a coin flip. Voicing and
            // doubling are drawn once per attempt, so all candidates share them.
            boolean doubled = harmonyType == HarmonyType.ONLY_CLOSE ? false : Exercise.random.nextBoolean();
            for(Chord chord : chordList) {
                // Each chord keeps its stored intervals but is rebuilt with this attempt's voicing
                // and doubling plus its own random value in 0..2.
                chord = new Chord(chord.intervals, voicing, Exercise.random.nextInt(3), doubled);
                possibleNotes.add(new ChordAnswer(clef, chord, rootNote));
            }
            // At most 15 candidates are kept; only the randomly selected one, the question's own
            // pick, is checked against the lowest allowed note.
            List<TrainingItem> question = AppUtils.pickRandom(possibleNotes, 15);
            Question selQuestion = new Question(this, question);
            ChordAnswer selNote = (ChordAnswer) selQuestion.getChoice();
            boolean allNotesWithinLimits = true;
            // A single note below minNote discards the whole attempt, so the next pass draws a new
            // clef, root, voicing and doubling, not just another chord.
            for(Pitch pitch : (List<Pitch>) selNote.getNotes(rootNote, this)) {
                if(pitch.compareNatural(minNote) < 0) {
                    allNotesWithinLimits = false;
                    break;
                }
            }
            if (allNotesWithinLimits)
                return selQuestion;
        }
    }

    @Override
    public String getQuestionText(Context context, Question question) {
        return context.getResources().getString(R.string.training_caption_chords);
    }

    @Override
    public String getAnswerText(Context context, Question question, TrainingItem answer) {
        // A null or empty formatted answer yields an empty caption rather than the detail string
        // with a blank argument.
        String text = answer.format(context, this, null);
        String answerText = "";
        if (text != null && text.length() > 0)
            answerText = context.getResources().getString(R.string.training_caption_correct_answer_detail_chords, text);
        return answerText;
    }

    /**
     * Builds one staff with a clef-setting rest at position 0, then the answer chord; the answer
     * is green only when labelNotes is non-null, and the labelled chord follows in dark red with a
     * 1.5 thickness factor.
     */
    private Staff buildNotation(Context context, Clef answerClef, List<Pitch> notes, List<Pitch> labelNotes) {
        NotationBuilder builder = new NotationBuilder();
        builder.createStaves(context, 1);
        builder.addRest(answerClef, 0);
        builder.addChord(notes, labelNotes == null ? null : AppUtils.getGreenColor());
        if(labelNotes != null)
            builder.addChord(labelNotes, AppUtils.getDarkRedColor());
        builder.score.settings.setThicknessFactor(1.5f);
        return builder.score;
    }

    @Override
    public Staff buildNotation(Context context, Question question) {
        return getNotation(context, question);
    }

    @Override
    public String getMainText(Context context, boolean ongoing) {
        // joinNames lists all configured chords, then the sentence for the harmony mode is
        // appended after '. '.
        String caption = ExerciseUtils.joinNames(context, chordList) + ". ";
        caption += harmonyType == HarmonyType.ONLY_CLOSE ? context.getString(R.string.chords_harmony_close_long) :
                (harmonyType == HarmonyType.ONLY_OPEN ? context.getString(R.string.chords_harmony_open_long) :
                        context.getString(R.string.chords_harmony_open_and_close_long));
        return caption;
    }

    @Override
    public String getSubText(Context context, boolean ongoing) {
        return clefRange.getDescription(context);
    }

    @Override
    public Staff getNotation(Context context, Question question) {
        // when the other answer differs from the correct choice, its notes are shown as well
        TrainingItem labeledNoteItem = question.getChoice().equals(question.rule) ? null : question.rule;
        ChordAnswer answerNote = (ChordAnswer) question.getChoice();
        List<Pitch> labelNotes = null;
        if(labeledNoteItem != null) {
            labelNotes = new ArrayList<>();
            if(labeledNoteItem instanceof ChordAnswer) {
                ChordAnswer labeledChord = (ChordAnswer) labeledNoteItem;
                labelNotes.addAll(labeledChord.getNotes(labeledChord.root, this));
            } else if(labeledNoteItem instanceof NoteArray) {
                List<Pitch> answerNotes = answerNote.getNotes(answerNote.root, this);
                for(Pitch note : (List<Pitch>) ((NoteArray) labeledNoteItem).notes) {
                    if(!Intervals.containsPitch(answerNotes, note))
                        labelNotes.add(note);
                }
            }
        }
        return buildNotation(context, answerNote.key, answerNote.getNotes(answerNote.root, this), labelNotes);
    }

    @Override
    public int getAnswerTextSizeRes(Context context, Question question) {
        return R.dimen.exercise_fragment_keypad_long_text_size;
    }
}
