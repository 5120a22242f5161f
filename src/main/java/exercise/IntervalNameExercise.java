/*
 * Builds interval-naming questions on a treble staff: one random root, and for each configured
 * interval number a candidate whose upper note lies that many diatonic steps above it. Parameters
 * are 'numbers;accidentalMode', written by serializeParams and split by the constructor. Question
 * picks among all candidates; getNotation, also returned by buildNotation, shows the chosen pair
 * and, when the rule item differs, that item's notes in dark red.
 */
package exercise;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import answer.IntervalAnswer;
import answer.NoteArray;
import answer.TrainingItem;
import app.exercise.Exercise;
import app.exercise.ExerciseUtils;
import app.exercise.KeyFactory;
import app.exercise.NoteRange;
import app.exercise.Question;
import app.notation.builder.NotationBuilder;
import app.util.AppUtils;
import music.Accidental;
import music.Clef;
import music.Interval;
import music.Pitch;

import java.util.ArrayList;
import java.util.List;

public class IntervalNameExercise extends Exercise {

    // instance properties
    public List<Interval.IntervalNumber> chordTypes;
    public int accidentalMode; // greater than 0 adds random accidentals

    public IntervalNameExercise(DBExercise dbExercise) {
        super(dbExercise);
        String[] values = dbExercise.getParams().split(";");
        this.chordTypes = ExerciseUtils.parseOrdinals(values[0], ",");
        this.accidentalMode = Integer.parseInt(values[1]);
    }

    public static String serializeParams(Interval.IntervalNumber[] chordTypes, int accidentalMode) {
        String params = "";
        params += ExerciseUtils.joinOrdinals(chordTypes, ",");
        params += ";";
        params += accidentalMode;
        return params;
    }

    @Override
    public boolean hasPlayback() {
        return false;
    }

    @Override
    public Question tryGenerate(Context context, int encounters, NoteRange settings) {
        Clef clef = Clef.TREBLE;
        Pitch rootNote;
        // The root is B3 raised by 0 to 7 diatonic steps, so every question starts within that
        // eight-step span.
        rootNote = Pitch.NOTE_B_3.transposeDiatonic(Exercise.random.nextInt(8));
        if(accidentalMode > 0) {
            int accidentalINdex = Exercise.random.nextInt(3);
            // The accidental is one of the three Accidental constants starting at FLAT in
            // declaration order, so the choice depends on that enum's ordering.
            rootNote = rootNote.withAccidental(Accidental.values()[Accidental.FLAT.ordinal() + accidentalINdex]);
        }
        // A second accidental is drawn on every call, even when accidentalMode is 0, but is
        // applied to upper notes only when accidentalMode is positive; all candidates then share
        // it.
        int accidentalIndex = Exercise.random.nextInt(3);
        Accidental accidental = Accidental.values()[Accidental.FLAT.ordinal() + accidentalIndex];
        List<TrainingItem> possibleAnswers = new ArrayList<>();
        for(Interval.IntervalNumber type : chordTypes) {
            Pitch upperRootNote = rootNote.transposeDiatonic(type.ordinal());
            if(accidentalMode > 0)
                upperRootNote = upperRootNote.withAccidental(accidental);
            // The span comes from MIDI numbers: a root at MIDI 60 and an upper note at MIDI 63
            // pass 3 semitones, together with the number, to Interval.ofNumber.
            Interval interval = Interval.ofNumber(type, upperRootNote.midiNumber() - rootNote.midiNumber(), Interval.Direction.ASCENDING);
            possibleAnswers.add(new IntervalAnswer(clef, interval, rootNote));
        }
        return new Question(this, possibleAnswers);
    }

    @Override
    public String getQuestionText(Context context, Question question) {
        return "What interval is it?";
    }

    @Override
    public String getAnswerText(Context context, Question question, TrainingItem answer) {
        // A null or empty label yields an empty caption.
        String correctStr = answer.getLabel(context, this);
        String answerText = "";
        if (correctStr != null && correctStr.length() > 0)
            answerText = context.getResources().getString(R.string.training_caption_correct_answer_detail_intervals,
                    correctStr);
        return answerText;
    }

    /**
     * Answer notes are green only when reference notes exist; reference notes follow in dark red
     * with a 1.0 thickness factor.
     */
    private Staff buildNotation(Context context, Clef answerClef, List<Pitch> notes, List<Pitch> referenceNotes) {
        NotationBuilder builder = new NotationBuilder();
        builder.createStaves(context, 1);
        builder.addRest(answerClef, 0);
        for(Pitch note : notes)
            builder.addNote(note, referenceNotes == null ? null : (Integer)AppUtils.getGreenColor());
        if(referenceNotes != null)
            for(Pitch note : referenceNotes)
                builder.addNote(note, AppUtils.getDarkRedColor());
        builder.score.settings.setThicknessFactor(1.0f);
        return builder.score;
    }

    @Override
    public Staff buildNotation(Context context, Question question) {
        return getNotation(context, question);
    }

    @Override
    public String getMainText(Context context, boolean ongoing) {
        String caption = "";
        caption += IntervalNameExercise.getChordTypeNames(context, chordTypes);
        caption += ".";
        return caption;
    }

    /**
     * Names are capitalized, joined with ', ' and trimmed; an empty list makes substring throw.
     */
    public static String getChordTypeNames(Context context, List<Interval.IntervalNumber> list) {
        String text = "";
        for(Interval.IntervalNumber number : list)
            text += AppUtils.capitalize(number.getName(context), true) + ", ";
        return text.substring(0, text.length()-2);
    }

    @Override
    public String getSubText(Context context, boolean ongoing) {
        // Only the accidental-mode description is shown, followed by '. '.
        String caption = "" + KeyFactory.INSTANCE.describe(context, accidentalMode);
        caption += ". ";
        return caption;
    }

    @Override
    public Staff getNotation(Context context, Question question) {
        // when the other answer differs from the correct choice, its notes are shown as well
        TrainingItem labeledNoteItem = question.getChoice().equals(question.rule) ? null : question.rule;
        IntervalAnswer answerNote = (IntervalAnswer) question.getChoice();
        List<Pitch> answerNotes = new ArrayList<>();
        answerNotes.add(answerNote.baseNote);
        answerNotes.add(answerNote.resolve());
        List<Pitch> labelNotes = null;
        if(labeledNoteItem != null) {
            labelNotes = new ArrayList<>();
            // An IntervalAnswer rule is drawn as its base and resolved note, a NoteArray
            // contributes all its notes, and any other type leaves the list empty.
            if(labeledNoteItem instanceof IntervalAnswer) {
                labelNotes.add(((IntervalAnswer) labeledNoteItem).baseNote);
                labelNotes.add(((IntervalAnswer) labeledNoteItem).resolve());
            } else if(labeledNoteItem instanceof NoteArray) {
                labelNotes.addAll(((NoteArray) labeledNoteItem).notes);
            }
        }
        return buildNotation(context, answerNote.key, answerNotes, labelNotes);
    }

    @Override
    public int getAnswerTextSizeRes(Context context, Question question) {
        return R.dimen.training_fragment_input_buttons_text_size_small;
    }
}
