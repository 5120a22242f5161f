/*
 * Drills recognising chords from a fixed list. Each question offers the listed chords as choices,
 * all in one voicing and, when inversions are on, in one shared inversion. The stored parameters
 * select the voicing mode, the inversion flag and the chord list. parseChords rebuilds every
 * listed chord with the requested voicing and inversion, and the same list parsed in close root
 * position supplies the title, the level count and the wide-interval check.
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
import music.Clef;
import music.Interval;

import java.util.ArrayList;
import java.util.List;

public class ChordSequenceExercise extends Exercise {



    public final String chordList;
    public final VoicingMode voicing;
    public final boolean withInversions;

    /**
     * No chord type is skipped here, unlike the inversion exercise's parser. Entries are separated
     * by the letter I, and a parse error is logged and returns the chords built so far.
     */
    public static List parseChords(Context ctx, String chords, Chord.Voicing voicing, int inversion)
    {
        List chordList = new ArrayList();
        String[] split;
        try {
           split = chords.split("I");

            for (String s : split) {
                Chord chordParam = Chord.parse(s);
                Chord.Voicing realVoicing = voicing;



                Chord chor = new Chord(chordParam.intervals,realVoicing,inversion);
                chordList.add(chor);


            }

        }
        catch(Exception ex) {
            Analytics.getInstance(ctx).logException(new Exception("error parsing chord "+chords,ex));
        }


        return chordList;
    }

    /**
     * Stored by ordinal in exercise parameters, so reordering the constants changes what saved
     * exercises mean.
     */
    public enum VoicingMode {
        ONLY_CLOSE,
        ONLY_OPEN,
        OPEN_AND_CLOSE
    }
    public ChordSequenceExercise(DBExercise tableExercise) {
        super(tableExercise);
        // The -1 limit keeps trailing empty fields, so "0;1;" still yields three fields and an
        // empty chord list. Two or fewer fields are read as "x;chords" with close voicing and no
        // inversions, the first field unused, and a single field leaves the list empty. Three or
        // more are read as "mode;inversionFlag;chords", where only 1 turns inversions on.
        String[] split = tableExercise.getParams().split(";",-1);
        if (split.length<=2) {
            if (split.length>1)
                chordList = split[1];
            else
                chordList ="";
            voicing = VoicingMode.ONLY_CLOSE;
            withInversions = false;
            return;
        }
        voicing = VoicingMode.values()[Integer.parseInt(split[0])];
        withInversions =  Integer.parseInt(split[1])==1 ? true : false;
        if (split.length>2)
            chordList = split[2];
         else
            chordList = "";
    }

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
     * True when any chord in close root position has a tone whose interval number exceeds 7.
     */
    public boolean hasWideInterval(Context ctx) {

        List<Chord> chords = parseChords(ctx, chordList, Chord.Voicing.CLOSE, 0);
        for (Chord chord : chords) {
            Interval[] chordTones = chord.getChordTones();
            for (Interval chordTone : chordTones) {
                if (chordTone.getNumber() > 7) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public String getAnswerText(Context ctx, Question q, TrainingItem answer) {
        // A null or empty symbol gives no detail text at all instead of an empty caption.
        String correct = ((Chord) answer).getSymbol(ctx, this, q.answer);
        if (correct != null && correct.length() > 0)

            correct = ctx.getResources().getString(R.string.training_caption_correct_answer_detail_chords, correct);
        else
            correct = "";
        return correct;
    }

    @Override
    public int getLevelCount(Context ctx) {
        // One level per listed chord, counted after parsing.
        return parseChords(ctx,chordList, Chord.Voicing.CLOSE, 0).size();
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
        if (voicing ==VoicingMode.ONLY_CLOSE) {
            resId = longText ? R.string.chords_harmony_close_long : R.string.chords_harmony_close_short;
        }
        else if (voicing ==VoicingMode.ONLY_OPEN){
            resId = longText ? R.string.chords_harmony_open_long : R.string.chords_harmony_open_short;
        }
        else {
            resId = longText ? R.string.chords_harmony_open_and_close_long : R.string.chords_harmony_open_and_close_short;
        }

        String ret = ""+ ctx.getResources().getString(resId);

        // The inversion note is appended after a space, following the voicing text.
        if (withInversions) {
            resId = longText ? R.string.chords_with_inversions_long : R.string.chords_with_inversions_short;
            ret += " "+ctx.getResources().getString(resId);

        }

        return ret;
    }

    @Override
    public String getMainText(Context ctx, boolean longText) {
        String title = "";

        try {
            List<Chord> chordList = parseChords(ctx, this.chordList, Chord.Voicing.CLOSE, 0);
            for (Chord chor : chordList) {
                String chordName = chor.getLabel(ctx,this);
                // A chord the label lookup cannot name is reported with the exercise's parameters
                // and identifiers, yet it is still added to the title.
                if (chordName.equals("unknown chord"))
                {
                    Analytics.getInstance(ctx).logCustom("wrong chord exercise",dbExercise.getParams()+"[c"+dbExercise.getCustom()+"][id"+dbExercise.getId()+"][d"+dbExercise.getExerciseOfTheDay()+"]","");
                }
                title += chordName + ", ";
            }


            // Drops the trailing ", " left by the loop.
            if (title.length()>0)
                title = title.substring(0, title.length() - 2);
        } catch (Exception ex) {
            Analytics.getInstance(ctx).logException(new Exception("error in list title "+chordList,ex));
            return "";
        }
        return title;
    }

    @Override
    public Question createQuestion(Context ctx, int level, int sessionCount, int itemCount) {

        Chord.Voicing v;
        if (voicing == VoicingMode.ONLY_OPEN)
            v = Chord.Voicing.OPEN;
       else if (voicing ==VoicingMode.ONLY_CLOSE)
            v = Chord.Voicing.CLOSE;
       else
            v = Exercise.random.nextBoolean() ? Chord.Voicing.OPEN : Chord.Voicing.CLOSE;

        List chordList;

        // One inversion from 0 to 2 is drawn per question and applied to every chord, so all the
        // choices share it.
        if (withInversions) {
            int inversion = Exercise.random.nextInt(3);
            chordList = parseChords(ctx, this.chordList,v,inversion);
        }
        else {
            chordList = parseChords(ctx, this.chordList, v, 0);
        }


        // The choices are the whole chord list, passed through shrinkRandomly with the level.
        return new Question(this,Exercise.shrinkRandomly(chordList,level));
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

    @Override
    public String getQuestionText(Context ctx, Question q) {
        return ctx.getResources().getString(R.string.training_caption_chords);
    }
}
