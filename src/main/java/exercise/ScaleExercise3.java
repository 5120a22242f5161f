/*
 * Generates scale-notation questions. Each question offers a random set of the configured scales
 * on one randomly picked clef and starting note, and the chosen scale is redrawn until its key
 * signature and lowest pitch meet the limits. Params round-trip through encodeParams and the
 * constructor. Notation draws only the chosen scale's notes on a single staff, and there is no
 * playback.
 */
package exercise;

import android.content.Context;

import app.exercise.Exercise;
import app.exercise.ExerciseUtils;
import app.exercise.NoteRange;
import app.exercise.Question;
import app.util.AppUtils;

import answer.ProgressionAnswer;
import answer.TrainingItem;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import app.notation.builder.NotationBuilder;

import music.Clef;
import music.KeySignature;
import music.Pitch;
import music.Scale;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ScaleExercise3 extends Exercise {
    public ClefRange key;
    public List intervals;
    public int maxStep;

    /**
     * Params are a clef range, a scale list and a limit, separated by semicolons. The limit is
     * compared in tryGenerate with the key signature's accidental count.
     */
    public ScaleExercise3(DBExercise exercise) {
        super(exercise);

        String[] parts = exercise.getParams().split(";");
        key = ClefRange.parse(parts[0]);
        intervals = ExerciseUtils.parseTones(parts[1],"\\|");
        maxStep = Integer.parseInt(parts[2]);
    }

    /**
     * Writes the three fields in the order the constructor reads them: serialized clef range,
     * pipe-joined scales, then the limit.
     */
    public static String encodeParams(ClefRange key, Scale[] steps, int allowedStep) {
        String result = "";
        result += key.serialize() + ";";
        result += ExerciseUtils.joinTones(steps,"|") + ";";
        result += allowedStep;
        return result;
    }

    /**
     * Keeps the two lists index-aligned. Each scale returned by AppUtils.pickRandom(intervals, 15)
     * adds its display name to choicesText and a ProgressionAnswer with the shared clef and
     * starting note to choices.
     */
    private void collectChoices(Context context, Clef clef, List choices, List choicesText, Pitch note) {
        List progressions = AppUtils.pickRandom(intervals, 15);
        for (Scale scale : (List<Scale>) progressions) {
            choicesText.add(scale.getDisplayName(context));
            choices.add(new ProgressionAnswer(clef, scale, note));
        }
    }

    @Override
    public boolean hasPlayback() {
        return false;
    }

    @Override
    public Question tryGenerate(Context context, int step, NoteRange range) {
        // Redraws the clef, starting note and scale set until the chosen scale passes both checks.
        // min is the pitch at the range's start clef for the picked clef.
        while(true) {
            Clef clef = ExerciseUtils.pickRandom(key.clefs);
            Pitch min = ExerciseUtils.getPitchAt(clef, key.startClef);
            Pitch starting = ExerciseUtils.pickNote(context, key.endClef, key.startClef, clef, 0);
            List choices = new ArrayList();
            List choicesText = new ArrayList();
            collectChoices(context, clef, choices, choicesText, starting);

            // The answer is drawn from the choice list itself, so it is always one of the offered
            // options; the question's own pick is the one checked below.
            Question question = new Question(this, choices);
            ProgressionAnswer selectedProgression = (ProgressionAnswer) question.getChoice();

            // a negative limit disables the key signature check
            if (maxStep > -1 && new KeySignature(
                    selectedProgression.progression, starting).count > maxStep) {
                continue;
            }
            boolean propertyCompliant = true;

            // Rejects the scale if any of its pitches from the starting note compares below min by
            // natural note.
            for (Pitch pitch : (List<Pitch>) selectedProgression.progression.getPitches(starting, false)) {
                if (pitch.compareNatural(min) < 0) {
                    propertyCompliant= false;
                }
            }
            if (propertyCompliant) {
                // The returned label is discarded here.
                selectedProgression.getLabel(context, this);
                return question;
            }
        }
    }

    /**
     * Wraps the label in the localized detail text only when it is non-empty. A null or empty
     * label gives an empty string.
     */
    @Override
    public String getAnswerText(Context context, Question question, TrainingItem choice) {
        String text = choice.getLabel(context, this);
        if (text != null && text.length() > 0) {
            return context.getResources().getString(R.string.training_caption_correct_answer_detail_scales, text);
        }
        return "";
    }

    @Override
    public Staff buildNotation(Context context, Question question) {
        return getNotation(context, question);
    }

    @Override
    public String getSubText(Context context, boolean shortText) {
        return key.getDescription(context);
    }

    @Override
    public String getMainText(Context context, boolean shortText) {
        String text = "";

        text += describeNotes(context, intervals);

        return text;
    }

    /**
     * Joins display names with ", " and then cuts the trailing separator, so A and B become "A,
     * B". An empty list makes substring(0, -2) throw StringIndexOutOfBoundsException, so at least
     * one scale is required.
     */
    public static String describeNotes(Context context, List intervals) {
        String s = "";
        Iterator iterator = intervals.iterator();
        while (iterator.hasNext()) {
            Scale next = (Scale)iterator.next();
            s += next.getDisplayName(context) + ", ";
        }
        return s.substring(0,s.length()-2);
    }

    @Override
    public Staff getNotation(Context context, Question step) {
        ProgressionAnswer selectedProgression = (ProgressionAnswer) step.getChoice();
        // The previous progression is the question's rule when that is a ProgressionAnswer other
        // than the current choice; otherwise it is null.
        ProgressionAnswer previousProgression = step.rule instanceof ProgressionAnswer ? ((ProgressionAnswer) (step.getChoice().equals(step.rule) ? null : step.rule)) : null;

        return buildNotation(context, selectedProgression.key,
                selectedProgression.getNotes(selectedProgression.note, this),
                previousProgression != null ?
                        previousProgression.getNotes(previousProgression.note, this) : null);
    }

    /**
     * Lays out one staff with a rest at position 0 that carries the clef, then adds each pitch in
     * order as a plain note.
     */
    private Staff buildNotation(Context context, Clef key, List pitches, List previousPitches) {
        NotationBuilder builder = new NotationBuilder();
        builder.createStaves(context, 1);
        builder.addRest(key, 0);

        for (Pitch pitch: (List<Pitch>) pitches) {
            builder.addNote(pitch, null);
        }

        builder.score.settings.setThicknessFactor(1.0f);

        return builder.score;
    }

    @Override
    public int getAnswerTextSizeRes(Context context, Question question) {
        return R.dimen.exercise_fragment_keypad_long_text_size;
    }

    @Override
    public String getQuestionText(Context context, Question question) {
        return context.getResources().getString(R.string.training_caption_scales);
    }
}
