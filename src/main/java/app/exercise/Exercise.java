/*
 * Turns stored DBExercise records into concrete exercise subclasses, chosen by comparing the
 * record's training-type integer with TrainingType ordinals, and generates questions for them.
 * nextQuestion reads note bounds from settings and passes them to nextQuestionWithRange. That
 * method calls tryGenerate repeatedly until the result does not repeat the previous question.
 * tryGenerate asks the subclass's createQuestion for choices, narrows the bottom note so every
 * choice fits the range, then picks and spells the answer pitch. Each accepted question is
 * appended to history, which the next repeat check reads; the static random also feeds Question
 * and ExerciseUtils.
 */
package app.exercise;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import answer.TrainingItem;

import app.analytics.Analytics;
import app.db.ExerciseRepository;
import app.db.BuiltinExerciseNames;
import app.settings.SettingsFragment.InputMethod;

import exercise.ChordExercise;
import exercise.ChordInversionExercise;
import exercise.ChordProgressionExercise;
import exercise.ChordSequenceExercise;
import exercise.IntervalExercise;
import exercise.IntervalNameExercise;
import exercise.MelodyExercise;
import exercise.RhythmExercise;
import exercise.ScaleExercise;
import exercise.IntervalExercise2;
import exercise.MelodyExercise2;
import exercise.ScaleExercise2;
import exercise.IntervalExercise3;
import exercise.ScaleExercise3;
import exercise.MelodyExercise3;

import music.Pitch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

public abstract class Exercise implements Serializable {

    /**
     * Static, so it is shared by every instance and is not part of any serialized exercise.
     */
    public final static Random random = new Random();

    /**
     * Only the last entry is read, by the repeat check in nextQuestionWithRange; entries are added
     * there and nowhere else in this class.
     */
    List<Question> history = new ArrayList<Question>();

    // =====================================
    // STATIC METHODS
    // =====================================

    protected static List shrinkRandomly(List list, int length) {
        // Removes random elements in place and returns the same list, e.g. size 5 with length 3
        // performs two removals; a list already at or under length is returned unchanged.
        while (list.size() > length) {
            list.remove(random.nextInt(list.size()));
        }
        return list;
    }

    /**
     * Each record goes through createExercise, so a single record that fails to build throws and
     * no list is returned.
     */
    public static List loadAllExercises(Context context, long groupId) {
        List l = ExerciseRepository.getInstance(context).getExercisesInGroup(groupId, false);
        List<Exercise> retVal = new ArrayList<Exercise>();
        for (Object dbExercise : l)
            retVal.add(createExercise((DBExercise) dbExercise));
        return retVal;
    }

    public static Exercise loadExercise(Context context, long exerciseId) {
        ExerciseRepository repository = ExerciseRepository.getInstance(context);

        DBExercise dbExercise = repository.loadExercise(exerciseId);
        // A missing record gives null instead of an exception.
        return dbExercise == null ? null : createExercise(dbExercise);
    }

    /**
     * The stored integer is an ordinal, e.g. 5 is CHORD_INVERSIONS and yields
     * ChordInversionExercise. CHORDS builds ChordSequenceExercise while THEORY_CHORDS_IDENT builds
     * ChordExercise.
     */
    public static Exercise createExercise(DBExercise dbExercise) {
        try {
            int t = dbExercise.getTrainingType();
            if (t == TrainingType.INTERVALS.ordinal()) {
                return new IntervalExercise(dbExercise);
            } else if (t == TrainingType.CHORDS.ordinal()) {
                return new ChordSequenceExercise(dbExercise);
            } else if (t == TrainingType.CHORD_INVERSIONS.ordinal()) {
                return new ChordInversionExercise(dbExercise);
            } else if (t == TrainingType.SCALES.ordinal()) {
                return new ScaleExercise(dbExercise);
            } else if (t == TrainingType.MELODIES.ordinal()) {
                return new MelodyExercise(dbExercise);
            } else if (t == TrainingType.CHORD_PROGRESSIONS.ordinal()) {
                return new ChordProgressionExercise(dbExercise);
            } else if (t == TrainingType.SOLFEGE_NOTE.ordinal()) {
                return new ScaleExercise2(dbExercise);
            } else if (t == TrainingType.SOLFEGE_MELODY.ordinal()) {
                return new MelodyExercise2(dbExercise);
            } else if (t == TrainingType.SING_INTERVAL.ordinal()) {
                return new IntervalExercise2(dbExercise);
            } else if (t == TrainingType.RHYTHM_DICTATION.ordinal()) {
                return new RhythmExercise(dbExercise);
            } else if (t == TrainingType.TONAL_MELODIES.ordinal()) {
                return new MelodyExercise3(dbExercise);
            } else if (t == TrainingType.THEORY_INTERVAL_NUMBERS_IDENT.ordinal()) {
                return new IntervalNameExercise(dbExercise);
            } else if (t == TrainingType.THEORY_INTERVALS_IDENT.ordinal()) {
                return new IntervalExercise3(dbExercise);
            } else if (t == TrainingType.THEORY_CHORDS_IDENT.ordinal()) {
                return new ChordExercise(dbExercise);
            } else if (t == TrainingType.THEORY_SCALES_IDENT.ordinal()) {
                return new ScaleExercise3(dbExercise);
            } else
                throw new RuntimeException("createExercise: unknown exercise type [" + t + "]");
        } catch (Exception ex) {
            // Wraps every failure, including the unknown-type exception above and any error from a
            // subclass constructor, so the message always carries the stored type and params.
            throw new RuntimeException(
                    "Exercise create error trType=" + dbExercise.getTrainingType() +
                            " params=[" + dbExercise.getParams() + " ]",
                    ex
            );
        }
    }

    public static List<Exercise> loadExercisesByType(
            Context context,
            TrainingType trainingType,
            Boolean customOnly)
    {
        // customOnly is a boxed Boolean passed straight to the repository query; records are built
        // one by one as in loadAllExercises.
        List l = ExerciseRepository.getInstance(context).queryExercises(
                trainingType, false, false, null, customOnly);
        List<Exercise> res = new ArrayList<Exercise>();
        for (Object o : l)
            res.add(createExercise((DBExercise) o));
        return res;
    }

    // =====================================
    // FIELDS & CONSTRUCTORS
    // =====================================

    public enum PlayMode {
        /**
         * Stored play modes use the value field, not the ordinal; no constant has the value 1.
         */
        TRAIN(0),

        MIN_SUCCESS(2),

        MIN_IN_TIME(3),

        IN_ROW(4);

        public int value;

        PlayMode(int value) {
            this.value = value;
        }

        public static PlayMode fromValue(int value) {
            // Any code with no matching constant, such as 1, falls back to TRAIN.
            for (PlayMode mode : values())
                if (mode.value == value)
                    return mode;
            return TRAIN;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Constant order is persisted: createExercise and getType map stored integers through
     * ordinals, so reordering or inserting constants changes what existing records mean. Each
     * input-method array is also indexed by the record's stored input method, and its first entry
     * is the default.
     */
    public enum TrainingType {
        INTERVALS(R.string.exercise_type_intervals_ident,
                R.string.socialshare_trainingtype_intervals_ident,
                new InputMethod[]{InputMethod.PIANO, InputMethod.BUTTONS}),

        CHORDS(R.string.exercise_type_chords,
                R.string.socialshare_trainingtype_chords,
                new InputMethod[]{InputMethod.BUTTONS, InputMethod.PIANO}),

        SCALES(R.string.exercise_type_scales,
                R.string.socialshare_trainingtype_scales,
                new InputMethod[]{InputMethod.BUTTONS, InputMethod.PIANO}),

        MELODIES(R.string.exercise_type_melodies,
                R.string.socialshare_trainingtype_melodies,
                new InputMethod[]{InputMethod.PIANO}),

        CHORD_PROGRESSIONS(R.string.exercise_type_chord_progressions,
                R.string.socialshare_trainingtype_chordprogs,
                new InputMethod[]{InputMethod.BUTTONS}),

        CHORD_INVERSIONS(R.string.exercise_type_chord_inversions,
                R.string.socialshare_trainingtype_chordinv,
                new InputMethod[]{InputMethod.BUTTONS, InputMethod.PIANO}),

        SOLFEGE_NOTE(R.string.exercise_type_solfege_single_note_ident,
                R.string.socialshare_trainingtype_solfege_note,
                new InputMethod[]{InputMethod.BUTTONS}),

        SOLFEGE_MELODY(R.string.exercise_type_solfege_melody,
                R.string.socialshare_trainingtype_solfege_melody,
                new InputMethod[]{InputMethod.SOLFEGE_MELODY_BUTTONS}),

        SING_INTERVAL(R.string.exercise_type_sing_interval,
                R.string.socialshare_trainingtype_intervals_sing,
                new InputMethod[]{InputMethod.BUTTONS}),

        RHYTHM_DICTATION(R.string.exercise_type_rhythm_dictation,
                R.string.socialshare_trainingtype_rhythm,
                new InputMethod[]{InputMethod.BUTTONS}),

        TONAL_MELODIES(R.string.exercise_type_melodies_in_scale,
                R.string.socialshare_trainingtype_tonal_melodies,
                new InputMethod[]{InputMethod.PIANO}),

        THEORY_INTERVAL_NUMBERS_IDENT(R.string.exercise_type_theory_interval_numbers_ident,
                R.string.socialshare_exercise_type_theory_interval_numbers_ident,
                new InputMethod[]{InputMethod.BUTTONS}),

        THEORY_INTERVALS_IDENT(R.string.exercise_type_theory_intervals_ident,
                R.string.socialshare_exercise_type_theory_intervals_ident,
                new InputMethod[]{InputMethod.BUTTONS}),

        THEORY_CHORDS_IDENT(R.string.exercise_type_theory_chords_ident,
                R.string.socialshare_exercise_type_theory_chords_ident,
                new InputMethod[]{InputMethod.BUTTONS}),

        THEORY_SCALES_IDENT(R.string.exercise_type_theory_scales_ident,
                R.string.socialshare_exercise_type_theory_scales_ident,
                new InputMethod[]{InputMethod.BUTTONS});

        private final int nameRes;
        private final InputMethod[] inputMethods;
        private final int shareRes;

        TrainingType(int nameRes, int shareRes, InputMethod[] inputMethods) {
            this.nameRes = nameRes;
            this.inputMethods = inputMethods;
            this.shareRes = shareRes;
        }

        public InputMethod getDefaultInputMethod() {
            return inputMethods[0];
        }

        public List getInputMethods() {
            // A fixed-size list view over the enum's array; getInputMethod reads it by index.
            return Arrays.asList(inputMethods);
        }

        public String getShareName(Context context) {
            return context.getResources().getString(shareRes);
        }

        public String getName(Context context) {
            return context.getResources().getString(nameRes);
        }
    }

    /**
     * Transient, so default deserialization leaves this null; every method here that reads the
     * record goes through it.
     */
    protected transient DBExercise dbExercise;
    private PlayMode playMode;

    public Exercise(DBExercise exercise) {
        dbExercise = exercise;
        // A null stored play mode gives TRAIN directly; unknown codes also end as TRAIN through
        // fromValue.
        playMode = exercise.getPlayMode() == null ? PlayMode.TRAIN : PlayMode.fromValue(exercise.getPlayMode());
    }

    // =====================================
    // ABSTRACT & TO BE OVERRIDEN METHODS
    // =====================================

    public TrainingType getType() {
        // Indexes values() by the stored ordinal, so a stored value outside 0 to 14 throws
        // ArrayIndexOutOfBoundsException.
        return TrainingType.values()[dbExercise.getTrainingType()];
    }

    public boolean hasTitle() {
        // Both null and empty titles count as having no title.
        return dbExercise.getTitle() != null && dbExercise.getTitle().length() > 0;
    }

    public boolean isCustom() {
        // Only the stored value 1 marks an exercise as custom; any other number does not.
        return dbExercise.getCustom() == 1;
    }

    public boolean isAnswerable() {
        return false;
    }

    public String getTypeLabel(Context context) {
        return null;
    }

    public boolean isCorrect(Question question, List selectedChoices) {
        // Subclasses that support answer checking must override this; the default always throws.
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    @Override
    public boolean equals(Object other) {
        // Equality is by record id alone, so two instances loaded from the same record compare
        // equal.
        return other instanceof Exercise &&
                ((Exercise)other).dbExercise.getId().equals(dbExercise.getId());
    }

    protected Question tryGenerate(Context ctx, int level, NoteRange noteRange)
    {
        int lowBound = noteRange.getLowBound();
        int highBound = noteRange.getHighBound();

        // IntervalExercise2 takes its bounds from the singing range instead of the general range.
        if (this instanceof IntervalExercise2) { // singing exercise uses the singing range
            lowBound = noteRange.getHarmonicLowBound();
            highBound = noteRange.getHarmonicHighBound();
        }

        // create question
        Question question = createQuestion(ctx, level, lowBound, highBound);

        // check if there is something to choose from
        int minBottomNote = Integer.MIN_VALUE, maxBottomNote = Integer.MAX_VALUE;
        // Each choice limits the bottom note: it must sit at least its downward span above
        // lowBound and at most its upward span below highBound. Taking max and min over all
        // choices leaves a window valid for every choice, e.g. bounds 48 to 72 with upward spans 7
        // and 12 and no downward span give 48 to 60.
        for(TrainingItem choice : (List<TrainingItem>) question.choices) {
            int maxUpSpan = choice.getSpan(this, true),
                    maxDownSpan = choice.getSpan(this, false);

            minBottomNote = Math.max(minBottomNote, lowBound + maxDownSpan);
            maxBottomNote = Math.min(maxBottomNote, highBound - maxUpSpan);
        }
        // An empty window means no bottom note fits every choice; null tells nextQuestionWithRange
        // to try again.
        if (minBottomNote > maxBottomNote)
            return null;

        // generate bottom note and add it to question
        int bottomNote = minBottomNote + random.nextInt(maxBottomNote - minBottomNote + 1);
        // The bottom note is drawn uniformly from the inclusive window, e.g. 48 to 60 uses
        // nextInt(13). Its spelling then depends on the subclass: sharps for melodies, the key's
        // mode for ScaleExercise2 and MelodyExercise2, pickIntervalNote for singing intervals, and
        // fromMidiByKey with true otherwise.
        if (this instanceof MelodyExercise) {
            question.answer = Pitch.fromMidiSharp(bottomNote);
        } else if (this instanceof ScaleExercise2) {
            question.answer = Pitch.fromMidiByKey(bottomNote, ((ScaleExercise2)this).isMinor());
        } else if (this instanceof MelodyExercise2) {
            question.answer = Pitch.fromMidiByKey(bottomNote, ((MelodyExercise2)this).isMinorScale());
        } else if (this instanceof IntervalExercise2) {
            question.answer = IntervalExercise2.pickIntervalNote(question, bottomNote);
        } else {
            question.answer = Pitch.fromMidiByKey(bottomNote, true);
        }

        return question;
    }

    public Question nextQuestion(Context ctx, int level) {
        // Settings are read again on every call, so range changes take effect on the next
        // question.
        NoteRange noteRange = new SettingsNoteRange(ctx, this);
        return nextQuestionWithRange(ctx, level, noteRange);
    }

    public Question nextQuestionWithRange(Context ctx, int level, NoteRange noteRange) {
        // allow to repeat the previous choice, but only with a different answer note
        Question question = null;
        // Up to 100 attempts; null attempts are skipped. An attempt is accepted when there is no
        // history, when its choice differs from the last question's, or when the choice is the
        // same but the answer is non-null and different. If no attempt is accepted, the hundredth
        // attempt's result is used as it is.
        for (int i = 0; i < 100; i++) {
            question = tryGenerate(ctx, level, noteRange);
            if (question == null)
                continue;

            if (history.size() == 0
                    || (!(question.getChoice().equals(history.get(history.size() - 1).getChoice()))
                    || (question.answer != null
                    && !question.answer.equals(history.get(history.size() - 1).answer))))
                break;
        }

        // question holds the result of the last attempt made, so this throws whenever that attempt
        // produced nothing.
        if (question == null)
            throw new RuntimeException("Error creating exercise " + getType() + "|" + dbExercise.getParams());

        // Recording the question is what lets the next call avoid repeating it.
        history.add(question);
        return question;
    }

    public int getLevelCount(Context ctx) {
        return -1;
    }

    public Staff buildNotation(Context context, Question question) {
        return null;
    }

    // =====================================
    // ALWAYS IMPLEMENTED METHODS
    // =====================================

    public abstract boolean hasPlayback();

    public abstract String getAnswerText(Context context, Question question, TrainingItem item);

    public abstract String getSubText(Context context, boolean isUiSettings);

    public abstract String getMainText(Context context, boolean isUiSettings);

    public abstract Staff getNotation(Context context, Question question);

    public abstract int getAnswerTextSizeRes(Context context, Question question);

    public abstract String getQuestionText(Context context, Question question);

    // =====================================
    // GENERIC UTILITIES METHODS
    // =====================================

    public DBExercise getDbExercise() {
        return dbExercise;
    }

    public InputMethod getInputMethod() {
        // A null stored value gives null; otherwise it is an index into the type's input methods,
        // e.g. INTERVALS with 1 gives BUTTONS. An index past the end of the list throws.
        if (dbExercise.getInputMethod() == null)
            return null;
        int im = dbExercise.getInputMethod();
        return (InputMethod) getType().getInputMethods().get(im);
    }

    public String getDescriptionText(Context context, boolean isUiSettings) {
        String main = getMainText(context, isUiSettings),
                sub = getSubText(context, isUiSettings);
        // The sub text is appended after a comma only when it is non-null and non-empty.
        return sub != null && sub.length() > 0 ? (main + ", " + sub) : main;
    }

    public int getStepCount() { return 1; }

    /**
     * Subclasses supply the choices here; tryGenerate reads question.choices from the result.
     */
    protected Question createQuestion(Context ctx, int level, int lowBound, int highBound) {
        return null;
    }

    public int getRangeMax(Context context) {
        return parseRange(context, 1);
    }

    public int getRangeMin(Context context) {
        return parseRange(context, 0);
    }

    /**
     * The range is stored as "min,max", with index 0 the minimum and 1 the maximum, e.g. "2,5"
     * gives 2 and 5. A null range returns -1 silently, while a wrong number of parts or a
     * non-integer part is logged to Analytics and also returns -1.
     */
    public int parseRange(Context context, int index) {
        String r = dbExercise.getRange();
        if (r == null)
            return -1;
        String[] parts = r.split(",");
        if (parts.length != 2) {
            Analytics.getInstance(context).logException(new Exception("Exercise.range format1: [" + r + "]"));
            return -1;
        }
        try {
            return Integer.parseInt(parts[index]);
        } catch (NumberFormatException ex) {
            Analytics.getInstance(context).logException(new Exception("Exercise.range format2: [" + r + "]"));
            return -1;
        }
    }

    public String getLocalizedTitle(Context ctx) {
        // A built-in localized name takes priority; otherwise the stored title is used.
        String localTitle = BuiltinExerciseNames.getLocalizedTitle(ctx, dbExercise);
        return localTitle != null ? localTitle : dbExercise.getTitle();
    }
}
