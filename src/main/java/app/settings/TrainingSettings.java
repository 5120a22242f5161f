/*
 * Reads and writes most training settings in the default shared preferences: database setup flags,
 * singing range, per-type tempos and input methods, custom interval songs, daily practice time,
 * statistics start date and theme. Getters supply defaults when a key is absent. Some derive a
 * value instead: tempo falls back from the exercise's own tempo to a category key and then to a
 * general tempo key. Stored input methods are checked against what the training type allows. Enum
 * settings are saved as ordinals, so the constant order of ThemeMode and the input method enum is
 * part of the stored format.
 */
package app.settings;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.exercise.Exercise;
import app.util.AppUtils;
import com.calrilia.eartrainingpro.R;
import exercise.ChordProgressionExercise;

import java.util.Date;
import java.util.List;

public abstract class TrainingSettings {
    // to select training groups active tab
    public static final String KEY_EXERCISE_GROUP_ACTIVE_TAB = "KEY_EXERCISE_GROUP_ACTIVE_TAB";

    /**
     * The database suffix is appended to this base key, giving one done flag per suffix.
     */
    private static final String KEY_DB_HELPER_UPDATE_DONE = "KEY_DB_HELPER_UPDATE_DONE";

    // whether the initial exercise data has been stored in the DB
    private static final String KEY_EXERCISES_DB_INITED = "KEY_EXERCISES_DB_INITED";

    /**
     * Public because ExercisePrefs reads and writes the singing minimum time under this key.
     */
    public final static String KEY_SINGING_SENSITIVITY_MIN_TIME = "KEY_SINGING_SENSITIVITY_MIN_TIME";

    /**
     * Public because ExercisePrefs reads and writes the singing cent range under this key.
     */
    public final static String KEY_SINGING_SENSITIVITY_RANGE = "KEY_SINGING_SENSITIVITY_RANGE";

    // the user's max singing range as a MIDI value
    private final static String KEY_SINGING_RANGE_MAX_MIDI_VAL = "KEY_SINGING_RANGE_MAX_MIDI_VAL";

    // the user's min singing range as a MIDI value
    private final static String KEY_SINGING_RANGE_MIN_MIDI_VAL = "KEY_SINGING_RANGE_MIN_MIDI_VAL";

    // is first warning about singing range shown to user?
    private final static String KEY_SINGING_RANGE_MSG_SHOWN = "KEY_SINGING_RANGE_MSG_SHOWN";

    // date since when the training statistics data starts
    public static final String KEY_STATISTICS_BARS_STATS_START_DATE="stats_start_date";

    /**
     * One tempo key per exercise category; getExerciseTempo maps each training type onto one of
     * these five.
     */
    private final static String KEY_TEMPO_INTERVALS = "KEY_TEMPO_INTERVALS";
    private final static String KEY_TEMPO_MELODIES = "KEY_TEMPO_MELODIES";
    private final static String KEY_TEMPO_CHORDPROGS = "KEY_TEMPO_CHORDPROGS";
    private final static String KEY_TEMPO_RHYTHM = "KEY_TEMPO_RHYTHM";
    private final static String KEY_TEMPO_SCALES = "KEY_TEMPO_SCALES";

    /**
     * Only a prefix: the training type's string form is appended, giving one stored input method
     * per type.
     */
    private final static String KEY_INPUT_METHOD = "input_method_";

    private final static String KEY_DAILY_PRACTICE_TIME_MINIMUM = "KEY_DAILY_PRACTICE_TIME_MINIMUM";

    private final static String KEY_PREDEF_EXERCISES_VERSION = "KEY_PREDEF_EXERCISES_VERSION";

    /**
     * Suffixed with the song number; song 3 gives KEY_INTERVAL_SONG_INDEX_3.
     */
    private final static String KEY_INTERVAL_SONG_INDEX_ = "KEY_INTERVAL_SONG_INDEX_";
    /**
     * Followed by a SongField name, an underscore and the song number; the NAME field of song 3
     * gives KEY_INTERVAL_SONG_CUSTOM_NAME_3.
     */
    private final static String KEY_INTERVAL_SONG_CUSTOM_ = "KEY_INTERVAL_SONG_CUSTOM_";
    private final static String RAW_FILES_ON_STORAGE_CLEANED = "RAW_FILES_ON_STORAGE_CLEANED";

    /**
     * Holds a ThemeMode ordinal; getTheme defaults to SYSTEM.
     */
    public final static String KEY_THEME = "KEY_THEME";

    /**
     * false until stored as true; getPredefExercisesVersion also reads it to infer a version when
     * none is stored.
     */
    public static boolean isExercisesDbInited(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_EXERCISES_DB_INITED, false);
    }

    public static boolean isRawFilesOnStorageCleaned(Context context){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(RAW_FILES_ON_STORAGE_CLEANED, false);
    }

    public static void setDbHelperUpdateDone(Context context, String dbSuffix, boolean done) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // isDbHelperUpdateDone reads the same base key plus suffix, so both calls must pass the
        // same dbSuffix.
        editor.putBoolean(KEY_DB_HELPER_UPDATE_DONE + dbSuffix, done);
        editor.apply();
    }

    public static void setDailyPracticeTimeMinimum(Context context, int minutes) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_DAILY_PRACTICE_TIME_MINIMUM, minutes);
        editor.apply();
    }

    public static void setExerciseGroupActiveTab(Context context, int activeTab) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_EXERCISE_GROUP_ACTIVE_TAB, activeTab);
        editor.apply();
    }

    public static void setInputMethod(Context context, Exercise.TrainingType trainingType,
                                      SettingsFragment.InputMethod inputMethod) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Stores the ordinal; getInputMethod checks it against the type's allowed list again on
        // every read.
        editor.putInt(KEY_INPUT_METHOD+trainingType,inputMethod.ordinal());
        editor.apply();
    }

    public static void setIntervalSongCustom(Context context, int num, SongField field, String value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Each field of a custom song is a separate string entry; hasIntervalSongCustom looks only
        // at the NAME field.
        editor.putString(KEY_INTERVAL_SONG_CUSTOM_+field.name()+"_"+num, value);
        editor.apply();
    }

    public static void setIntervalSongIndex(Context context, int num, int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_INTERVAL_SONG_INDEX_+num, index);
        editor.apply();
    }

    public static void setPredefExercisesVersion(Context context, int version) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_PREDEF_EXERCISES_VERSION, version);
        editor.apply();
    }

    public static void setSingingRangeMaxMidi(Context context, int maxMidi) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_SINGING_RANGE_MAX_MIDI_VAL, maxMidi);
        editor.apply();
    }

    public static void setSingingRangeMinMidi(Context context, int minMidi) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_SINGING_RANGE_MIN_MIDI_VAL, minMidi);
        editor.apply();
    }

    public static void setSingingRangeMsgShown(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Only ever set to true; this class has no setter that clears it.
        editor.putBoolean(KEY_SINGING_RANGE_MSG_SHOWN, true);
        editor.apply();
    }

    public static void setStatsStartDate(Context context, Date statsStartDate){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        // Saved as milliseconds since the epoch. A Date exactly at the epoch would read back as
        // null, because getStatsStartDate treats 0 as unset.
        editor.putLong(KEY_STATISTICS_BARS_STATS_START_DATE, statsStartDate.getTime());
            editor.apply();
    }
    /**
     * The five tempo setters differ only in key and all delegate to setTempo.
     */
    public static void setTempoChordProgs(Context context, int tempo) {
        setTempo(context, KEY_TEMPO_CHORDPROGS, tempo);
    }
    public static void setTempoIntervals(Context context, int tempo) {
        setTempo(context, KEY_TEMPO_INTERVALS, tempo);
    }
    public static void setTempoMelodies(Context context, int tempo) {
        setTempo(context, KEY_TEMPO_MELODIES, tempo);
    }
    public static void setTempoRhythm(Context context, int tempo) {
        setTempo(context, KEY_TEMPO_RHYTHM, tempo);
    }
    public static void setTempoScales(Context context, int tempo) {
        setTempo(context, KEY_TEMPO_SCALES, tempo);
    }
    public static void setTheme(Context context, TrainingSettings.ThemeMode themeMode) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_THEME, themeMode.ordinal());
        editor.apply();
    }
    public static boolean usesWideLayout(Activity activity, Exercise exercise) {
        // Rhythm dictation and tonal melodies always get the wide layout; other types get it only
        // when the screen is at least 500 dp tall.
        return
                exercise.getType() == Exercise.TrainingType.RHYTHM_DICTATION ||
                        exercise.getType() == Exercise.TrainingType.TONAL_MELODIES ||
                        AppUtils.getScreenHeightDp(activity) >= 500;
    }

    public static boolean hasSingingRange (Context context) {
        // -1 acts as the not-set marker: a stored maximum means a range exists; otherwise the
        // result is whether the range message flag was set.
        if (TrainingSettings.getSingingRangeMax(context, -1) != -1)
            return true;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        return prefs.getBoolean(KEY_SINGING_RANGE_MSG_SHOWN, false);
    }

    /**
     * Public, so any key can be written; the named setters pass one of the five tempo keys.
     */
    public static void setTempo(Context context, String key, int tempo) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(key, tempo);
        editor.apply();
    }

    public static void applyTheme(Context context) {
        // Reads the stored ThemeMode, SYSTEM by default, and hands it to AppUtils to apply.
        ThemeMode themeMode = TrainingSettings.getTheme(context);
        AppUtils.applyTheme(themeMode);
    }

    public static boolean isDbHelperUpdateDone(Context context, String dbSuffix) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_DB_HELPER_UPDATE_DONE +dbSuffix, false);
    }

    public static int getDailyPracticeTime(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return getDailyPracticeTime(prefs);
    }

    public static int getDailyPracticeTime(SharedPreferences prefs) {
        // 15 when no minimum has been stored, in the same unit that setDailyPracticeTimeMinimum
        // was given.
        return prefs.getInt(KEY_DAILY_PRACTICE_TIME_MINIMUM, 15);
    }

    /**
     * The caller supplies the tab used before any tab has been saved.
     */
    public static int getExerciseGroupActiveTab(Context context, int defaultActiveTab) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(KEY_EXERCISE_GROUP_ACTIVE_TAB, defaultActiveTab);
    }

    public static float getReferencePitch() {
        // Constant; no preference is read.
        return (float)440;
    }

    public static SettingsFragment.InputMethod getInputMethod(Context context, Exercise.TrainingType trainingType) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

        // -1 marks no stored choice and yields the type's default input method.
        int ordinal = prefs.getInt(KEY_INPUT_METHOD+trainingType, -1);
        if (ordinal == -1) {
            return trainingType.getDefaultInputMethod();
        }
        // A stored ordinal beyond the enum's constants makes this lookup throw.
        SettingsFragment.InputMethod inputMethod = SettingsFragment.InputMethod.values()[ordinal];

        // The stored method is returned only if the type lists it among its input methods;
        // otherwise the type's default is used instead.
        for (SettingsFragment.InputMethod allowedInputMethod : (List<SettingsFragment.InputMethod>) trainingType.getInputMethods()) {
            if (allowedInputMethod == inputMethod) {
                return inputMethod;
            }
        }
        return trainingType.getDefaultInputMethod();
    }

    public static SettingsFragment.InputMethod getInputMethodForExercise(Context context, Exercise exercise) {
        // Chord progression exercises with a positive chordLength always use chord progression
        // buttons and ignore the stored per-type choice.
        if (exercise instanceof ChordProgressionExercise && ((ChordProgressionExercise)exercise).chordLength>0)
            return SettingsFragment.InputMethod.CHORD_PROG_BUTTONS;
        else
            return getInputMethod(context, exercise.getType());
    }

    public static String getIntervalSongCustom(Context context, int num, SongField field) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // null when this field of song num has never been stored.
        return prefs.getString(KEY_INTERVAL_SONG_CUSTOM_+field.name()+"_"+num, null);
    }

    public static int getIntervalSongIndex(Context context, int num) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // 0 when no index has been stored for that song number.
        return prefs.getInt(KEY_INTERVAL_SONG_INDEX_+num, 0);
    }

    public static int getPredefExercisesVersion(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int version = prefs.getInt(KEY_PREDEF_EXERCISES_VERSION, -1);
        // A fresh install with no version key and no initialised DB gets 0; one whose DB is
        // initialised but has no version key gets 1.
        if (version == -1)
        {
            // no stored version: derive it from whether the DB was already initialised
            return TrainingSettings.isExercisesDbInited(context) ?
                    1
                    : 0;
        }
        else {
            return version;
        }
    }

    // returns defaultValue if singing range is not set up
    public static int getSingingRangeMax(Context context, int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return getSingingRangeMax(prefs, defaultValue);
    }

    // returns defaultValue if singing range is not set up
    public static int getSingingRangeMax(SharedPreferences prefs, int defaultValue) {
        return prefs.getInt(KEY_SINGING_RANGE_MAX_MIDI_VAL, defaultValue);
    }

    // returns defaultValue if singing range is not set up
    public static int getSingingRangeMin(Context context, int defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return getSingingRangeMin(prefs, defaultValue);
    }

    // returns defaultValue if singing range is not set up
    public static int getSingingRangeMin(SharedPreferences prefs, int defaultValue) {
        return prefs.getInt(KEY_SINGING_RANGE_MIN_MIDI_VAL, defaultValue);
    }

    public static Date getStatsStartDate(Context context ){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        long dateLong = prefs.getLong(KEY_STATISTICS_BARS_STATS_START_DATE, 0);
        // 0 is the unset marker, so callers receive null until a start date is stored.
        if (dateLong == 0) {
            return null;
        }
        return new Date(dateLong);
    }

    public static int getExerciseTempo(Context context, Exercise exercise) {
        // An exercise's own tempo overrides the user's category tempo.
        if (exercise.getDbExercise().getTempo()!=null)
            return exercise.getDbExercise().getTempo();

        Exercise.TrainingType type = exercise.getType();
        // Chords, chord inversions, melodies, solfege melodies, tonal melodies and theory chord
        // identification share the melodies tempo. Solfege note, sing interval and both interval
        // identification types share the intervals tempo. Scales and theory scales use the scales
        // tempo, and any unlisted type throws.
        switch (type) {
            case INTERVALS: return getTempoIntervals(context);
            case CHORDS: return getTempoMelodies(context);
            case SCALES: return getTempoScales(context);
            case MELODIES: return getTempoMelodies(context);
            case CHORD_PROGRESSIONS: return getTempoChordProgs(context);
            case CHORD_INVERSIONS: return getTempoMelodies(context);
            case SOLFEGE_NOTE: return getTempoIntervals(context);
            case SOLFEGE_MELODY: return getTempoMelodies(context);
            case SING_INTERVAL: return getTempoIntervals(context);
            case RHYTHM_DICTATION: return getTempoRhythm(context);
            case TONAL_MELODIES: return getTempoMelodies(context);
            case THEORY_INTERVAL_NUMBERS_IDENT: return getTempoIntervals(context);
            case THEORY_INTERVALS_IDENT: return getTempoIntervals(context);
            case THEORY_CHORDS_IDENT: return getTempoMelodies(context);
            case THEORY_SCALES_IDENT: return getTempoScales(context);
            default: throw new RuntimeException("getTempo");
        }
    }
    public static int getTempoChordProgs(Context context) {
        return getTempoForKey(context, KEY_TEMPO_CHORDPROGS);
    }
    public static int getTempoIntervals(Context context) {
        return getTempoForKey(context, KEY_TEMPO_INTERVALS);
    }
    private static int getDefaultTempo(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The general tempo, 100 if unset, used when a category key has not been stored.
        return prefs.getInt("tempo", 100);
    }
    public static int getTempoMelodies(Context context) { return getTempoForKey(context, KEY_TEMPO_MELODIES); }
    public static int getTempoRhythm(Context context) {
        return getTempoForKey(context, KEY_TEMPO_RHYTHM);
    }
    public static int getTempoScales(Context context) {
        return getTempoForKey(context, KEY_TEMPO_SCALES);
    }
    private static int getTempoForKey(Context context, String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // With KEY_TEMPO_SCALES unset and "tempo" stored as 90, getTempoScales returns 90; with
        // neither stored it returns 100.
        return prefs.getInt(key,  getDefaultTempo(context));
    }




    public static ThemeMode getTheme(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default SYSTEM; an ordinal outside the three constants makes the lookup throw.
        int ordinal = prefs.getInt(KEY_THEME, ThemeMode.SYSTEM.ordinal());
        return ThemeMode.values()[ordinal];
    }

    public static boolean hasIntervalSongCustom(Context context, int num) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The NAME field alone decides whether a custom song exists; the other fields are not
        // checked.
        return prefs.contains(KEY_INTERVAL_SONG_CUSTOM_+SongField.NAME.name()+"_"+num);
    }

    /**
     * Constant names become part of the custom song keys, so renaming one leaves values stored
     * under the old name unreachable.
     */
    public enum SongField{
        NAME,
        DESCR,
        NOTE,
        VIDEOLINK
    }

    /**
     * setTheme saves the ordinal, so reordering constants changes what stored themes mean.
     */
    public enum ThemeMode {
        LIGHT(R.string.settings_theme_type_light),
        DARK(R.string.settings_theme_type_dark),
        SYSTEM(R.string.settings_theme_type_system);

        public final int stringResId;

        ThemeMode(int stringResId) {
            this.stringResId = stringResId;
        }
    }
}
