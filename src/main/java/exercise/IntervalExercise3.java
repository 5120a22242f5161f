/*
 * Builds interval questions where one interval from the configured list is written above a random
 * root on a single staff. Parameters are 'clefRange;intervals;maxSemitones', parsed by the
 * constructor in the layout serializeParams writes. tryGenerate draws a clef once, then keeps
 * drawing intervals and roots until the upper note sits at or above the clef range's low limit and
 * its accidental fits maxIntervalSemitones. getNotation, also returned by buildNotation, draws the
 * two answer notes and, when the question's rule item differs from the choice, that item's notes
 * in dark red.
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
import music.Clef;
import music.Interval;
import music.Pitch;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class IntervalExercise3 extends Exercise {

    // instance properties
    public ClefRange clefRange;
    public List<Interval> intervalList;
    /**
     * Largest accidental size, in semitones, allowed on the generated upper note; 0 admits only
     * upper notes with no accidental or one worth 0 semitones.
     */
    public int maxIntervalSemitones;

    public IntervalExercise3(DBExercise dbExercise) {
        super(dbExercise);
        String[] values = dbExercise.getParams().split(";");
        this.clefRange = ClefRange.parse(values[0]);
        this.intervalList = ExerciseUtils.parseIntervals(values[1], ",");
        this.maxIntervalSemitones = Integer.parseInt(values[2]);
    }

    public static String serializeParams(ClefRange clefRange, Interval[] intervals, int maxSemitones) {
        String params = "";
        params += clefRange.serialize();
        params += ";";
        params += ExerciseUtils.joinIntervals(intervals, ",", false);
        params += ";";
        params += maxSemitones;
        return params;
    }

    @Override
    public boolean hasPlayback() {
        return false;
    }

    @Override
    public Question tryGenerate(Context context, int encounters, NoteRange settings) {
        // Clef and minNote are fixed for the whole call, so retries never switch clef.
        Clef clef = ExerciseUtils.pickRandom(clefRange.clefs);
        Pitch minNote = ExerciseUtils.getPitchAt(clef, clefRange.endClef);
        while (true) {
            Interval interval = intervalList.get(Exercise.random.nextInt(intervalList.size()));
            // up to 10 retries with the same interval before another one is picked
            int retries = 0;
            while(true) {
                // A fresh root is drawn on every inner pass while the interval stays the same.
                Pitch rootNote = ExerciseUtils.pickNote(context, clefRange.startClef, clefRange.endClef, clef, maxIntervalSemitones == 0 ? 0 : 1);
                Pitch upperNote = interval.noteAbove(rootNote);
                // With maxIntervalSemitones 1, an upper note carrying a one-semitone accidental
                // passes, one whose accidental is worth 2 semitones fails, and any upper note
                // below minNote fails regardless.
                boolean withinRange = upperNote.compareNatural(minNote) >= 0 && (upperNote.accidental == null ||
                        Math.abs(upperNote.accidental.getSemitones()) <= maxIntervalSemitones);
                if(!withinRange) {
                    // The first ten failures retry the same interval; the eleventh skips the
                    // continue and the return and reaches break, so the outer loop draws a new
                    // interval, possibly the same one again.
                    retries++;
                    if(retries <= 10)
                        continue;
                }
                if(withinRange) {
                    IntervalAnswer intervalAnswer = new IntervalAnswer(clef, interval, rootNote);
                    // The question gets a single candidate, the generated interval.
                    List<TrainingItem> possibleAnswers = Arrays.<TrainingItem>asList(intervalAnswer);
                    return new Question(this, possibleAnswers);
                }
                break;
            }
        }
    }

    @Override
    public String getQuestionText(Context context, Question question) {
        return "What interval is it?";
    }

    @Override
    public String getAnswerText(Context context, Question question, TrainingItem answer) {
        // Uses the item's label rather than its format; a null or empty label yields an empty
        // string.
        String correctStr = answer.getLabel(context, this);
        String answerText = "";
        if (correctStr != null && correctStr.length() > 0)
            answerText = context.getResources().getString(R.string.training_caption_correct_answer_detail_intervals,
                    correctStr);
        return answerText;
    }

    /**
     * Notes are added one at a time in list order, green only when reference notes exist, then
     * each reference note in dark red, with a 1.0 thickness factor.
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
        String caption = context.getString(R.string.exercise_params_intervals) + ": ";
        caption += getIntervalNames(context, intervalList);
        return caption;
    }

    /**
     * Joins names with ', ' and trims the last separator; an empty list makes substring fail with
     * a negative end index.
     */
    public static String getIntervalNames(Context context, List<Interval> list) {
        String text = "";
        for(Interval interval : list)
            text += interval.getName(context) + ", ";
        return text.substring(0, text.length()-2);
    }

    @Override
    public String getSubText(Context context, boolean ongoing) {
        // KeyFactory describes the accidental limit, and the clef description follows after '. '.
        String caption = "" + KeyFactory.INSTANCE.describe(context, maxIntervalSemitones);
        caption += ". " + clefRange.getDescription(context);
        return caption;
    }

    @Override
    public Staff getNotation(Context context, Question question) {
        // when the other answer differs from the correct choice, its notes are shown as well
        TrainingItem labeledNoteItem = question.getChoice().equals(question.rule) ? null : question.rule;
        IntervalAnswer answerNote = (IntervalAnswer) question.getChoice();
        List<Pitch> answerNotes = new ArrayList<>();
        // The answer is drawn as its base note followed by the pitch resolve() returns.
        answerNotes.add(answerNote.baseNote);
        answerNotes.add(answerNote.resolve());
        List<Pitch> labelNotes = null;
        if(labeledNoteItem != null) {
            labelNotes = new ArrayList<>();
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
