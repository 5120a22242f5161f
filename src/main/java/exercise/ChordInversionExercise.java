/*
 * Drills chord inversions. Each question takes one chord at random from the exercise's chord list
 * and offers every inversion of it as the choices, all in one voicing. The stored parameters give
 * a voicing-mode index and the chord list, which parseChords turns into chords. The same list
 * feeds the title, and the chosen chord's notes decide the clef and notation.
 */
package exercise;

import android.content.Context;

import answer.Chord;
import answer.TrainingItem;
import app.analytics.Analytics;
import app.exercise.Exercise;
import app.exercise.KeyFactory;
import app.exercise.Question;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;
import app.notation.builder.NotationBuilder;
import music.ChordTypes;
import music.Clef;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ChordInversionExercise extends Exercise {

    private final String chordList;
    public final ChordSequenceExercise.VoicingMode voicing;

    public ChordInversionExercise(DBExercise tableExercise) {
        super(tableExercise);
        // Parameters read as "mode;chords", where mode is an index into
        // ChordSequenceExercise.VoicingMode; with no second field the chord list is empty.
        String[] split = tableExercise.getParams().split(";");
        voicing = ChordSequenceExercise.VoicingMode.values()[Integer.parseInt(split[0])];
        if (split.length>1)
            chordList = split[1];
         else
            chordList = "";
    }

    /**
     * Picks a clef from the notes of the question's chosen chord, voiced for the question's
     * answer.
     */
    private Clef buildStaff(Question q) {
        Chord answer = (Chord) q.getChoice();
        List answerNotes = answer.getNotes(q.answer,this);
        Clef staff = KeyFactory.INSTANCE.clefFor(answerNotes);
        return staff;
    }

    @Override
    public boolean hasPlayback() {
        return false;
    }

    /**
     * Chord entries are separated by the letter I. If parsing throws, the error is logged and the
     * chords parsed before it are returned.
     */
    public List parseChords(Context ctx, String chords)
    {
        List chordList = new ArrayList();
        String[] split;
        try {
           split = chords.split("I");

            for (String s : split) {
                Chord chordParam = Chord.parse(s);
                if (chordParam.equals(ChordTypes.augmentedTriad) || chordParam.equals(ChordTypes.diminishedSeventh))
                    continue; // these two chord types are left out
                chordList.add(chordParam);


            }

        }
        catch(Exception ex) {
            Analytics.getInstance(ctx).logException(new Exception("error parsing chord "+chords,ex));
        }


        return chordList;
    }

    @Override
    public String getAnswerText(Context ctx, Question q, TrainingItem answer) {
        return "";
    }

    @Override
    public int getLevelCount(Context ctx) {
        return 4;
    }

    @Override
    public Staff buildNotation(Context ctx, Question question) {
        Chord answer = (Chord) question.getChoice();
        List answerNotes = answer.getNotes(question.answer,this);
        NotationBuilder bld = NotationBuilder.create(ctx, buildStaff(question));
        bld.addChord(answerNotes,null,0.1f);
        return bld.score;
    }

    @Override
    public String getSubText(Context ctx, boolean longText) {

        int resId;
        if (voicing ==ChordSequenceExercise.VoicingMode.ONLY_CLOSE) {
            resId = longText ? R.string.chords_harmony_close_long : R.string.chords_harmony_close_short;
        }
        else if (voicing ==ChordSequenceExercise.VoicingMode.ONLY_OPEN){
            resId = longText ? R.string.chords_harmony_open_long : R.string.chords_harmony_open_short;
        }
        else {
            resId = longText ? R.string.chords_harmony_open_and_close_long : R.string.chords_harmony_open_and_close_short;
        }

        return ""+ ctx.getResources().getString(resId);


    }

    /**
     * Joins the chord labels with ", " and cuts the trailing separator, so labels X and Y give "X,
     * Y"; any failure yields an empty title.
     */
    @Override
    public String getMainText(Context ctx, boolean longText) {
        String title = "";

        try {
            List<Chord> chordList = parseChords(ctx,this.chordList );
            for (Chord chor : chordList) {
                title += chor.getLabel(ctx,this) + ", ";
            }
            if (title.length()>0)
                title = title.substring(0, title.length() - 2);
        } catch (Exception ex) {
            Analytics.getInstance(ctx).logException(new Exception("error in list title "+chordList,ex));
            return "";
        }
        return title;
    }

    /**
     * The chord list must parse to at least one chord, since Random.nextInt rejects a bound of
     * zero.
     */
    @Override
    public Question createQuestion(Context ctx, int level, int sessionCount, int itemCount) {

        List<Chord> chordList = parseChords(ctx, this.chordList );

        Random r = Exercise.random;
        Chord chor = chordList.get(r.nextInt(chordList.size()));

        List choices = new ArrayList();

        // ONLY_OPEN and ONLY_CLOSE fix the voicing, while OPEN_AND_CLOSE draws one at random for
        // the whole question.
        Chord.Voicing v;
        if (voicing == ChordSequenceExercise.VoicingMode.ONLY_OPEN)
            v = Chord.Voicing.OPEN;
        else if (voicing ==ChordSequenceExercise.VoicingMode.ONLY_CLOSE)
            v = Chord.Voicing.CLOSE;
        else
            v = r.nextBoolean() ? Chord.Voicing.OPEN : Chord.Voicing.CLOSE;

        // A chord with n intervals has n + 1 tones and so n + 1 positions. A triad with two
        // intervals yields root position and two inversions, three choices, before shrinkRandomly
        // is applied with the level.
        for (int i=0;i<chor.intervals.length+1;i++)
        {
            choices.add(new Chord(chor.intervals,v,i));
        }

        return new Question(this,Exercise.shrinkRandomly(choices,level));
    }

    @Override
    public Staff getNotation(Context ctx, Question question) {
        Clef choiceClef = buildStaff(question);

        return KeyFactory.INSTANCE.notationFor(ctx,choiceClef);
    }

    @Override
    public int getAnswerTextSizeRes(Context ctx, Question question) {


        return R.dimen.training_fragment_input_buttons_text_size_large;
    }

    /**
     * Without a question the generic caption is shown. Otherwise the first choice's symbol for the
     * question's answer fills the specific caption.
     */
    @Override
    public String getQuestionText(Context ctx, Question q) {
        if (q==null)
            return ctx.getResources().getString(R.string.training_caption_chord_inv);
        else
            return String.format(ctx.getResources().getString(R.string.training_caption_chord_inv_specific),((Chord)q.choices.get(0)).getSymbol(ctx,this,q.answer));
    }
}
