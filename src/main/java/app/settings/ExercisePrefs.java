/*
 * Holds exercise settings in the default shared preferences: piano key width, round count, singing
 * sensitivity, tonal context, note naming and where minor keys start in solfege. Enum choices are
 * saved as ordinals and read back through values(), so each enum's constant order is part of the
 * stored format. Several getters first use a value carried by the exercise itself, either the DB
 * exercise's question count or the interval exercise's sensitivity fields. They fall back to the
 * user preference only when that value is null. Writes use apply(), which updates the in-memory
 * preferences at once and saves to disk in the background.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;

import app.exercise.TonalCenter;

import exercise.IntervalExercise2;

public abstract class ExercisePrefs {
    private final static String KEY_PIANO_KEY_WIDTH = "KEY_PIANO_KEY_WIDTH";

    /**
     * Pairs a width factor with the string resource used as its label; the constant order is
     * persisted by setPianoKeyWidth.
     */
    public enum PianoKeyWidth {
        SMALLEST(0.2f, R.string.piano_key_width_smallest),
        SMALL(0.25f, R.string.piano_key_width_small),
        NORMAL(0.3f, R.string.piano_key_width_normal),
        LARGE(0.35f, R.string.piano_key_width_large);

        public final float widthFactor;
        public final int labelResId;

        PianoKeyWidth(float widthFactor, int labelResId) {
            this.widthFactor = widthFactor;
            this.labelResId = labelResId;
        }
    }

    public static PianoKeyWidth getPianoKeyWidth(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return getPianoKeyWidth(prefs);
    }

    public static PianoKeyWidth getPianoKeyWidth(SharedPreferences prefs) {
        // With nothing stored the default is NORMAL, giving a factor of 0.3; an ordinal outside
        // the four constants makes the lookup throw.
        return PianoKeyWidth.values()[prefs.getInt(KEY_PIANO_KEY_WIDTH, PianoKeyWidth.NORMAL.ordinal())];
    }

    public static float getPianoKeyWidthFactor(Context context) {
        return getPianoKeyWidth(context).widthFactor;
    }

    private static final String ROUNDS_COUNT_KEY = "rounds_count";
    /**
     * The count and the unlimited flag live under separate keys, so turning on unlimited leaves
     * the last finite count stored.
     */
    private static final String UNLIMITED_ROUNDS_COUNT_KEY = "unlimited_roundS_count";

    // number of rounds in exercise or 0 for unlimited
    public static int getEffectiveRoundsCount(Context context) {
        // The unlimited flag wins over any stored count: after setRoundsCount(30) then
        // setRoundsCount(0), this returns 0 while getStoredRoundsCount still returns 30.
        if (isUnlimitedRounds(context)) {
            return 0;
        }
        else
        {
            return getStoredRoundsCount(context);
        }
    }

    public static int getQuestionCount(Context context, DBExercise dbExercise) {
        // A question count fixed on the DB exercise overrides the user's round setting; only a
        // null count falls back, which can yield 0 for unlimited.
        if (dbExercise.getQuestionCount()!=null)
            return dbExercise.getQuestionCount();

        return getEffectiveRoundsCount(context);
    }

    public static int getStoredRoundsCount(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 20 rounds until a count is stored.
        return prefs.getInt(ROUNDS_COUNT_KEY, 20);
    }

    public static boolean isUnlimitedRounds(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(UNLIMITED_ROUNDS_COUNT_KEY, false);
    }


    public static int getSingingSensitivityMinTime(Context context, IntervalExercise2 intervalExercise2) {
        // An interval exercise's own minDurationPercent overrides the preference; a null exercise
        // or null field uses the stored value, default 70, under a key owned by TrainingSettings.
        if (intervalExercise2!=null && intervalExercise2.minDurationPercent!=null)
            return intervalExercise2.minDurationPercent;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(TrainingSettings.KEY_SINGING_SENSITIVITY_MIN_TIME, 70);
    }

    public static int getSingingSensitivityRange(Context context, IntervalExercise2 intervalExercise2) {
        // Same override order as the minimum time: the exercise's sensitivityCents if set, else
        // the stored preference, default 30.
        if (intervalExercise2!=null && intervalExercise2.sensitivityCents!=null)
            return intervalExercise2.sensitivityCents;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(TrainingSettings.KEY_SINGING_SENSITIVITY_RANGE, 30);
    }

    public static TonalCenter getTonalContext(Context context) {
        int tonalContextTypeIndex = getTonalContextTypeIndex(context);
        // The stored ordinal defaults to IV_V_I when nothing has been saved; an out-of-range
        // ordinal makes the lookup throw.
        return TonalCenter.values()[tonalContextTypeIndex];
    }

    private final static String KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE = "KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE";
    public static int getTonalContextTypeIndex(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE, TonalCenter.IV_V_I.ordinal());
    }

    public static TonalNoteNames getToneNames(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default ordinal 0 is MOVABLE_DO.
        return TonalNoteNames.values()[prefs.getInt(KEY_TONAL_EXERCISES_TONE_NAMES, 0)];
    }

    // whether minor keys start at La in solfege (default: true)
    private final static String KEY_SOLFEGE_MINOR_STARTS_AT_LA = "KEY_SOLFEGE_MINOR_STARTS_AT_LA";
    public static boolean isMinorStartsAtLa(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return isMinorStartsAtLa(prefs);
    }
    public static boolean isMinorStartsAtLa(SharedPreferences prefs){
        return prefs.getBoolean(KEY_SOLFEGE_MINOR_STARTS_AT_LA, true);
    }

    /**
     * setToneNames persists the constant order, so appending constants keeps saved choices valid,
     * while reordering changes what they mean.
     */
    public enum TonalNoteNames {
        MOVABLE_DO(R.string.tonal_exercise_note_names_solfege),
        NUMBERS(R.string.tonal_exercise_note_names_numbers);

        public final int labelResId;

        TonalNoteNames(int labelResId) {
            this.labelResId = labelResId;
        }
    }
    private final static String KEY_TONAL_EXERCISES_TONE_NAMES = "KEY_TONAL_EXERCISES_TONE_NAMES";

    public static void setPianoKeyWidth(Context context, ExercisePrefs.PianoKeyWidth pianoKeyWidth) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the ordinal, matching the values() lookup in getPianoKeyWidth.
        editor.putInt(KEY_PIANO_KEY_WIDTH, pianoKeyWidth.ordinal());
        editor.apply();
    }

    public static void setRoundsCount(Context context, int roundsCount) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Zero is the unlimited marker: only the flag is set, and the previous finite count stays
        // in place. Any other value clears the flag and replaces the count.
        if (roundsCount==0) {
            editor.putBoolean(UNLIMITED_ROUNDS_COUNT_KEY, true);
        }
        else {
            editor.putBoolean(UNLIMITED_ROUNDS_COUNT_KEY, false);
            editor.putInt(ROUNDS_COUNT_KEY, roundsCount);
        }
        editor.apply();
    }

    public static void setSingingSensitivityMinTime(Context context, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Writes the key that getSingingSensitivityMinTime reads; an exercise-level
        // minDurationPercent still takes precedence on read.
        editor.putInt(TrainingSettings.KEY_SINGING_SENSITIVITY_MIN_TIME , value);
        editor.apply();
    }

    public static void setSingingSensitivityRange(Context context, int value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Writes the key that getSingingSensitivityRange reads; an exercise-level sensitivityCents
        // still takes precedence on read.
        editor.putInt(TrainingSettings.KEY_SINGING_SENSITIVITY_RANGE, value);
        editor.apply();
    }

    public static void setMinorStartsAtLa(Context context, boolean isMinorStartsAtLa) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(KEY_SOLFEGE_MINOR_STARTS_AT_LA, isMinorStartsAtLa);
        editor.apply();
    }

    public static void setTonalContext(Context context, TonalCenter tonalCenterValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Stored as an ordinal and read back through TonalCenter.values() in getTonalContext.
        editor.putInt(KEY_TONAL_EXERCISES_TONAL_CONTEXT_TYPE, tonalCenterValue.ordinal());
        editor.apply();
    }

    public static void setToneNames(Context context, TonalNoteNames tonalNoteNames) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_TONAL_EXERCISES_TONE_NAMES, tonalNoteNames.ordinal());
        editor.apply();
    }

}
