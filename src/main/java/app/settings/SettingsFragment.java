/*
 * Builds the app's settings screen from a preference XML resource and also offers static helpers
 * that read and write the same shared-preference keys, so other classes can use these settings
 * without the fragment. onCreatePreferences looks up each preference by key, keeps the ones whose
 * text changes, and attaches click handlers that open dialogs or other activities. Dialog
 * callbacks write the chosen values to the default shared preferences. While the fragment is
 * resumed it listens for preference changes, and every change re-runs updateSummaries to refresh
 * titles and summaries. The preference fields are assigned in onCreatePreferences, so that must
 * run before onResume calls updateSummaries.
 */
package app.settings;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import app.analytics.Analytics;
import app.analytics.PermissionHelper;
import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.settings.ExercisePrefs.PianoKeyWidth;
import app.settings.TrainingSettings.ThemeMode;
import app.sync.AppPreferences;
import app.sync.AppSession;
import app.util.AppUtils;
import music.Pitch;
import music.TrainingNote;

import com.calrilia.eartraining.AboutActivity;
import com.calrilia.eartraining.inappbilling.UpgradeActivity;
import com.calrilia.eartraining.school.course.activity.JoinCourseActivity;
import com.calrilia.eartraining.school.course.activity.LeaveCourseActivity;
import com.calrilia.eartraining.serverservices.ServerSyncDiagnosisActivity;
import com.calrilia.eartraining.settings.SingSensitivitySettingsActivity;
import com.calrilia.eartraining.settings.SingingRangeActivity;
import com.calrilia.eartraining.settings.TempoSettingsActivity;
import com.calrilia.eartraining.settings.account.RegisterAndLoginActivity;
import com.calrilia.eartrainingpro.R;

/**
 * App Settings, stored in shared preferences. Logic parts of the settings (reading/saving) are defined in
 * static methods so that they can be accessed from other classes
 *
 */
public class SettingsFragment extends PreferenceFragmentCompat implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Root screen of the inflated settings, captured in onCreatePreferences.
     */
    private PreferenceScreen preferenceScreen;
    /**
     * Kept so updateSummaries can switch its title and summary between the premium and upgrade
     * texts; it is removed from the general category when billing is unavailable.
     */
    private Preference premiumPreference;

    /**
     * These preferences are held as fields because updateSummaries rewrites their titles,
     * summaries or enabled state after onCreatePreferences assigns them.
     */
    private Preference signInPreference;
    private Preference joinCoursePreference;
    private Preference dailyPracticePreference, developerPreference;
    private Preference singingRangePreference, clefPreference;
    private Preference pianoKeyWidthPreference;
    private Preference themePreference;
    /**
     * Package-private, unlike the other preference fields; assigned in onCreatePreferences and
     * given a click handler that opens the server sync diagnosis.
     */
    Preference  diagnosisPreference;

    /**
     * A named span of MIDI notes used as a spinner item in the octave range dialog; toString
     * returns only the name, so ArrayAdapter shows the label.
     */
    public static class NoteRange {

        String name;

        int highNote;
        int lowNote;

        /**
         * Parameters come in the order name, low, high, as in the allRanges table of
         * showOctaveRangeDialog.
         */
        public NoteRange(String name, int lowNote, int highNote) {
            this.name = name;
            this.highNote = highNote;
            this.lowNote = lowNote;
        }

        @Override
        public String toString() {
            return name;
        }

    }

    /**
     * Each input method pairs a string resource for its visible label with a short key string.
     */
    public enum InputMethod {
        BUTTONS(R.string.input_method_buttons, "buttons"),
        PIANO(R.string.input_method_piano, "piano"),
        SOLFEGE_MELODY_BUTTONS(R.string.input_method_melody_buttons, "smbuttons"),
        NOTATION(R.string.input_method_notation, "notation"),
        CHORD_PROG_BUTTONS(R.string.input_method_chord_prog_buttons, "chbuttons"),
        HANDSFREE(R.string.input_method_handsfree, "handsfree");

        final int labelResId;
        public final String key;

        InputMethod(int labelResId, String key) {
            this.labelResId = labelResId;
            this.key = key;
        }

        /**
         * Resolves the label through the given context's resources, so the text follows the
         * current locale.
         */
        public String getLabel(Context context) {
            return context.getResources().getString(labelResId);
        }
    }

    /**
     * @return the maximum note to use for keyboards/qwizzes
     */
    public static int getOctaveRangeMax(Context context, Exercise exercise) {
        // A range set on the exercise wins over the global setting; -1 from the exercise means it
        // has none, so the stored global value is used.
        if(exercise != null) {
            int value = exercise.getRangeMax(context);
            if(value != -1) return value;
        }

        // MIDI 83 is the top of the c'' (C5) octave and 48 below is the bottom of the c (C3)
        // octave, so the defaults span 83 - 48 + 1 = 36 notes, exactly the minimum
        // onOctaveRangeConfirmed accepts.
        int defaultMidiMax = 83;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(KEY_OCTAVE_RANGE_MAX_NOTE, defaultMidiMax);
    }

    /**
     * Wraps the MIDI number from getOctaveRangeMax in a TrainingNote; getLowestOctaveNote does the
     * same for the minimum.
     */
    public static TrainingNote getHighestOctaveNote(Context context, Exercise exercise) {
        return new TrainingNote(getOctaveRangeMax(context, exercise));
    }

    public static int getOctaveRangeMin(Context context, Exercise exercise) {

        if(exercise != null) {
            int value = exercise.getRangeMin(context);
            if(value != -1) return value;
        }
        int defaultMidiMin = 48;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getInt(KEY_OCTAVE_RANGE_MIN_NOTE, defaultMidiMin);
    }

    public static TrainingNote getLowestOctaveNote(Context context, Exercise exercise) {
        return new TrainingNote(getOctaveRangeMin(context, exercise));
    }

    public static boolean isAutoAdvanceEnabled(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(SettingsFragment.KEY_AUTO_ADVANCE_TO_NEXT_QUESTION, false);
    }

    public static boolean isChordRootSeparate(Context context) {
        SharedPreferences sharedPref =
                PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPref.getBoolean(SettingsFragment.KEY_CHORD_EXERCISES_PLAY_SEPARATE_ROOT_NOTE, false);
    }

    public static boolean isPianoSizeLarge(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean(PREF_PIANO_SIZE_LARGE, false);
    }

    /**
     * The result comes only from the global flag, which defaults to true when it has never been
     * stored.
     */
    public static  boolean isExerciseStatsEnabled(Context context, Exercise exercise) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(KEY_PREF_EXERCISE_STATS, true);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so summaries are rewritten only while the
        // screen is in the foreground.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreen("SettingsFragment");
        // Summaries are refreshed before registering, so values changed while paused, for example
        // by the singing range or tempo screens, are shown on return.
        updateSummaries(PreferenceManager.getDefaultSharedPreferences(getActivity()));

        PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        // The key is not examined; any change refreshes all summaries.
        updateSummaries(sharedPreferences);
    }

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every key looked up below must exist in R.xml.settings, because findPreference returns
        // null for an unknown key and setting a listener on it would throw.
        setPreferencesFromResource(R.xml.settings, rootKey);
        preferenceScreen = getPreferenceScreen();
        Preference languagePreference = findPreference(PREF_LANGUAGE_PREF);
        Preference tempoPreference = findPreference(PREF_TEMPO);
        premiumPreference = findPreference(PREF_PREMIUM_UPGRADE);
        signInPreference = findPreference(KEY_SIGN_IN_REGISTER);
        joinCoursePreference = findPreference(KEY_JOIN_COURSE);
        Preference octaveRange = findPreference("octave_range");
        dailyPracticePreference = findPreference(PREF_DAILY_PRACTICE_MINIMUM_DURATION);
        developerPreference = findPreference(KEY_DEVELOPER_GENERATE_RANDOM_RESULTS);
        Preference tonalExercisesPreference = findPreference(PREF_TONAL_EXERCISES);
        singingRangePreference = findPreference(PREF_SINGING_RANGE);
        pianoKeyWidthPreference = findPreference(PREF_PIANO_KEY_WIDTH);
        Preference singSensitivityPreference = findPreference(KEY_PREF_SING_SENSITIVITY);
        themePreference = findPreference(PREF_THEME);
        clefPreference = findPreference(KEY_PREF_SING_CLEF);
        diagnosisPreference = findPreference(KEY_PREF_DIAGNOSIS);

        // Each handler returns true to tell the preference framework the click was handled.
        languagePreference.setOnPreferenceClickListener(v -> openLanguageSettings(v));
        premiumPreference.setOnPreferenceClickListener(v -> openPremiumUpgrade(v));
        signInPreference.setOnPreferenceClickListener(v -> openSignInOrOut(v));
        joinCoursePreference.setOnPreferenceClickListener(v -> openJoinCourse(v));

        octaveRange.setOnPreferenceClickListener(v -> openOctaveRange(v));
        dailyPracticePreference.setOnPreferenceClickListener(v -> openDailyPracticeGoal(v));
        tempoPreference.setOnPreferenceClickListener(v -> openTempoSettings(v));
        developerPreference.setOnPreferenceClickListener(v -> openDeveloperAction(v));
        tonalExercisesPreference.setOnPreferenceClickListener(v -> openTonalExercises(v));
        singingRangePreference.setOnPreferenceClickListener(v -> openSingingRange(v));
        pianoKeyWidthPreference.setOnPreferenceClickListener(v -> openPianoKeyWidth(v));
        singSensitivityPreference.setOnPreferenceClickListener(v -> openSingSensitivity(v));
        clefPreference.setOnPreferenceClickListener(v -> showClefDialog(v));

        Preference aboutPreference = findPreference(KEY_PREF_ABOUT);
        aboutPreference.setOnPreferenceClickListener(v -> openAbout(v));

        themePreference.setOnPreferenceClickListener((v)-> openThemeDialog(v));

        diagnosisPreference.setOnPreferenceClickListener((v)-> openServerDiagnosis(v));

        // When billing is unavailable the premium entry is removed, and updateSummaries skips it
        // under the same check.
        if(PremiumPrefs.isBillingUnavailable()) {
            PreferenceCategory category = (PreferenceCategory) findPreference("pref_category_general");
            category.removePreference(premiumPreference);
        }
    }

    /**
     * The open methods below adapt the click-listener signature to the action and return true; the
     * Preference argument is not used.
     */
    private boolean openLanguageSettings(Preference v) {
        LanguageHelper.INSTANCE.openLanguageSettings(getActivity());
        return true;
    }

    private boolean openPremiumUpgrade(Preference v) {
        Analytics.getInstance(getActivity()).logCustom("Settings", "Clicked Premium upgrade", "");
        Intent i = new Intent(getActivity(), UpgradeActivity.class);
        startActivity(i);
        return true;
    }

    private boolean openPianoKeyWidth(Preference preference) {
        showPianoKeyWidthDialog();
        return true;
    }

    private boolean openSingSensitivity(Preference preference) {
        openSingSensitivitySettings();
        return true;
    }

    private boolean showClefDialog(Preference preference) {
        showClefChoiceDialog();
        return true;
    }

    private boolean openAbout(Preference v) {
        Intent i = new Intent(getActivity(), AboutActivity.class);
        getActivity().startActivity(i);
        return true;
    }

    private boolean openThemeDialog(Preference v) {
            showThemeDialog(getActivity());
        return true;
    }

    private  boolean openServerDiagnosis(Preference p) {
        ServerSyncDiagnosisActivity.start(getActivity());
        return true;
    }

    private boolean openSignInOrOut(Preference v) {
        showSignInOrOutDialog(getActivity());

        return true;
    }

    private boolean openJoinCourse(Preference v) {
        startCourseActivity(getActivity());
        return true;
    }

    private boolean openOctaveRange(Preference v) {
        showOctaveRangeDialog(getActivity());
        return true;
    }

    private boolean openDailyPracticeGoal(Preference v) {
        showDailyPracticeGoalDialog();
        return true;
    }

    private boolean openTempoSettings(Preference v) {
        openTempoSettingsScreen();
        return true;
    }

    private boolean openDeveloperAction(Preference v) {
        runDeveloperAction();
        return true;
    }

    private boolean openTonalExercises(Preference v) {
        // Passes this fragment as target with no confirm listener and showAll set to true.
        showTonalExercisesDialog(this, null, true);
        return true;
    }

    private boolean openSingingRange(Preference v) {
        openSingingRangeWithPermission();
        return true;
    }

    /**
     * Shows an input dialog prefilled with the current daily goal; OK saves through
     * saveDailyPracticeGoal and the change listener then refreshes the summary.
     */
    private void showDailyPracticeGoalDialog() {

        Context context = getActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.daily_training_minimum_duration_dialog, null);

        // The current goal is shown so an unchanged OK writes back the same number.
        EditText textDuration = (EditText)view.findViewById(R.id.editTextDuration);
        int dailyPracticeTime = TrainingSettings.getDailyPracticeTime(context);
        textDuration.setText(String.valueOf(dailyPracticeTime));

        builder.setPositiveButton(getResources().getString(R.string.general_ok), (dialog, id) -> saveDailyPracticeGoal(textDuration, dialog,
            id));
        builder.setNegativeButton(getResources().getString(R.string.general_cancel), (dialog, id) ->
            onCancelClicked(dialog, id));
        builder.setTitle("Daily practice goal");
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Asks the repository to generate stress-test data, using the activity as context.
     */
    private void runDeveloperAction() {
        ExerciseRepository repository = ExerciseRepository.getInstance(getActivity());
        repository.generateStressTestData(getActivity());
    }

    /**
     * These strings are both the keys in the XML and the keys of stored values; changing one loses
     * the value already saved under it.
     */
    public static final String PREF_LANGUAGE_PREF = "KEY_LANGUAGE_PREF";
    public static final String PREF_THEME = "PREF_THEME";
    public static final String PREF_PREMIUM_UPGRADE = "KEY_PREMIUM_UPGRADE";
    public static final String KEY_SIGN_IN_REGISTER = "KEY_SIGN_IN_REGISTER";
    public static final String PREF_DAILY_PRACTICE_MINIMUM_DURATION = "PREF_DAILY_PRACTICE_MINIMUM_DURATION";
    private static final String KEY_DEVELOPER_GENERATE_RANDOM_RESULTS = "KEY_DEVELOPER_GENERATE_RANDOM_RESULTS";
    private static final String PREF_TONAL_EXERCISES = "PREF_TONAL_EXERCISES";
    /**
     * Lower-case key, unlike most of the others here.
     */
    private static final String PREF_SINGING_RANGE = "singing_range_pref";
    private static final String PREF_PIANO_KEY_WIDTH = "PREF_PIANO_KEY_WIDTH";
    public static final String PREF_PIANO_SIZE_LARGE = "PIANO_SIZE_LARGE";
    public static final String PREF_TEMPO = "PREF_TEMPO";
    public static final String KEY_OCTAVE_RANGE_MAX_NOTE = "KEY_OCTAVE_RANGE_MAX_NOTE";
    public static final String KEY_OCTAVE_RANGE_MIN_NOTE = "KEY_OCTAVE_RANGE_MIN_NOTE";
    public static final String KEY_AUTO_ADVANCE_TO_NEXT_QUESTION = "KEY_AUTO_ADVANCE_TO_NEXT_QUESTION";

    public static final String KEY_CHORD_EXERCISES_PLAY_SEPARATE_ROOT_NOTE = "KEY_CHORD_EXERCISES_PLAY_SEPARATE_ROOT_NOTE";

    public static final String KEY_PREF_SING_SENSITIVITY = "KEY_PREF_SING_SENSITIVITY";
    public static final String KEY_PREF_SING_CLEF = "KEY_PREF_SING_CLEF";
    public static final String KEY_PREF_ABOUT = "KEY_PREF_ABOUT";
    public static final String KEY_PREF_DIAGNOSIS = "KEY_PREF_DIAGNOSIS";

    public static final String KEY_PREF_EXERCISE_STATS = "exercise_stats";

    public static final String KEY_JOIN_COURSE = "KEY_JOIN_COURSE";

    /**
     * Rewrites the visible summaries from the given preferences; it reads every shown setting each
     * time rather than only the key that changed.
     */
    private void updateSummaries(SharedPreferences sharedPreferences) {

        // Daily practice goal

        int dailyPracticeMinutes = TrainingSettings.getDailyPracticeTime(sharedPreferences);
        // Zero or a negative value is shown as not set; for example 15 gives "15 minutes".
        if(dailyPracticeMinutes > 0) dailyPracticePreference.setSummary(dailyPracticeMinutes + " minutes");
        else dailyPracticePreference.setSummary("Not set");

        // Singing range
        int singingRangeMin = TrainingSettings.getSingingRangeMin(sharedPreferences, -1);
        // -1 is the not-set marker; both ends must be stored before a "low - high" note name
        // summary is built.
        int singingRangeMax = TrainingSettings.getSingingRangeMax(sharedPreferences, -1);
        if(singingRangeMin != -1 && singingRangeMax != -1) {
            Pitch lowPitch = Pitch.fromMidiSharp(singingRangeMin);
            Pitch highPitch = Pitch.fromMidiSharp(singingRangeMax);
            String summary = lowPitch.toLocalizedNameWithOctave(null) + " - " + highPitch.toLocalizedNameWithOctave(null);
            singingRangePreference.setSummary(summary);
        }
        else
            singingRangePreference.setSummary(R.string.settings_voice_range_not_set);

        // Piano key width
        ExercisePrefs.PianoKeyWidth pianoKeyWidth = ExercisePrefs.getPianoKeyWidth(sharedPreferences);
        // The enum carries its own label resource, which becomes the summary.
        pianoKeyWidthPreference.setSummary(pianoKeyWidth.labelResId);

        // Singing clef
        clefPreference.setSummary(ClefPrefs.getSingingClef(sharedPreferences).getName(getContext()));

        // Premium
        if(!PremiumPrefs.isBillingUnavailable()) {
            // Only reached when billing is available, because otherwise the preference has been
            // removed from the screen.
            if(PremiumPrefs.isPremium(sharedPreferences)) {
                premiumPreference.setTitle(R.string.settings_is_premium);
                premiumPreference.setSummary(R.string.settings_is_premium_summary);
            } else {
                premiumPreference.setTitle(R.string.settings_upgrade_to_premium);
                premiumPreference.setSummary(R.string.settings_upgrade_summary);
            }
        }

        // Sign in / Register
        if(AppPreferences.isSignedIn(sharedPreferences)) {
            signInPreference.setTitle(getResources().getString(R.string.school_sign_out));
            String displayName = AppSession.getUserName();
            // With a session display name the summary is the name followed by the signed-in
            // username in parentheses; without one it is the username alone.
            String summary = displayName != null ? displayName + "(" + AppPreferences.getSignedInUsername(getActivity()) + ")": AppPreferences.getSignedInUsername(getActivity());
            signInPreference.setSummary(summary);

            // Joining a course is only possible while signed in; the signed-out branch disables
            // it.
            joinCoursePreference.setEnabled(true);

            // Join course
            if(AppPreferences.hasCourseId(getActivity())) {
                joinCoursePreference.setTitle(getResources().getString(R.string.school_leave_course));
                // The summary names the course followed by the teacher in parentheses, inserted
                // into the school_joined_in_course string.
                String teacherName = AppPreferences.getCourseName(getActivity()) + "(" + AppPreferences.getTeacherName(sharedPreferences) + ")";
                joinCoursePreference.setSummary(getResources().getString(R.string.school_joined_in_course, teacherName));
            }
            else {
                joinCoursePreference.setTitle(getResources().getString(R.string.school_join_course));
                joinCoursePreference.setSummary("");
            }
        }
        else {
            signInPreference.setTitle(R.string.settings_login);
            signInPreference.setSummary(R.string.settings_login_summary);

            joinCoursePreference.setTitle(getResources().getString(R.string.school_join_course));
            joinCoursePreference.setSummary(getResources().getString(R.string.school_need_to_sign_in));
            joinCoursePreference.setEnabled(false);
        }

        // The theme is read through the activity rather than the sharedPreferences argument.
        ThemeMode themeMode = TrainingSettings.getTheme(getActivity());
        themePreference.setSummary(themeMode.stringResId);
    }

    /**
     * Shows the tonal exercises dialog on the host activity's support fragment manager, with the
     * calling fragment as target; showAll and the confirm listener are passed straight to the
     * dialog.
     */
    public static void showTonalExercisesDialog(Fragment fragment, final View.OnClickListener confirmListener, boolean showAll) {
        FragmentManager fm = fragment. getActivity().getSupportFragmentManager();
        TonalExercisesDialogFragment settingsDialogFragment = new TonalExercisesDialogFragment();
        settingsDialogFragment.showAll = showAll;
        settingsDialogFragment.setListener(confirmListener);
        settingsDialogFragment.setTargetFragment(fragment, 0);
        settingsDialogFragment.show(fm, "TonalExercisesSettingsDialogFragment");
    }

    /**
     * Same pattern as showTonalExercisesDialog, but for the first-run dialog, whose confirm
     * callback is set directly on its field.
     */
    public static void showFirstRunDialog(Fragment fragment, final View.OnClickListener confirmListener) {
        FragmentManager fm = fragment. getActivity().getSupportFragmentManager();
        TonalExercisesFirstRunDialog settingsDialogFragment = new TonalExercisesFirstRunDialog();
        settingsDialogFragment.dialogConfirmedCallback =(confirmListener);
        settingsDialogFragment.setTargetFragment(fragment, 0);
        settingsDialogFragment.show(fm, "TonalExercisesSettingsFirstRunDialogFragment");
    }

    /**
     * The theme is read once when the dialog opens, and each radio handler compares its own mode
     * against this captured value.
     */
    public static void showThemeDialog(Activity activity) {
        final ThemeMode theme = TrainingSettings.getTheme(activity);

        LayoutInflater inflater = activity.getLayoutInflater();
        View v = inflater.inflate(R.layout.settings_theme, null);
        RadioGroup radioGroup = (RadioGroup)v.findViewById(R.id.radioGroup1);
        // Preselects the radio that matches the current theme so the dialog opens showing the
        // active mode.
        switch(theme) {
            case LIGHT:
                radioGroup.check(R.id.radio0);
                break;
            case DARK:
                radioGroup.check(R.id.radio1);
                break;
            case SYSTEM:
                radioGroup.check(R.id.radio2);
                break;
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
        builder.setTitle(activity.getResources().getString(R.string.settings_theme_dialog_title));
        builder.setView(v);

        // Created before the listeners are attached so each lambda can capture the dialog and
        // dismiss it.
        androidx.appcompat.app.AlertDialog dialog = builder.create();

        // Choosing the mode already active only closes the dialog; choosing another one applies it
        // and restarts the app.
        v.findViewById(R.id.radio0).setOnClickListener((view)-> applyLightTheme(theme, activity, dialog, view));
        v.findViewById(R.id.radio1).setOnClickListener((view)-> applyDarkTheme(theme, activity, dialog, view));
        v.findViewById(R.id.radio2).setOnClickListener((view)-> applySystemTheme(theme, activity, dialog, view));

        dialog.show();
    }

    private static  void applyLightTheme(ThemeMode theme, Activity activity, androidx.appcompat.app.AlertDialog d, View v) {
        if(theme != ThemeMode.LIGHT) applyTheme(activity, ThemeMode.LIGHT, d);
        else d.dismiss();
    }

    private static  void applyDarkTheme(ThemeMode theme, Activity activity, androidx.appcompat.app.AlertDialog d, View v) {
        if(theme != ThemeMode.DARK) applyTheme(activity, ThemeMode.DARK, d);
        else d.dismiss();
    }

    private static  void applySystemTheme(ThemeMode theme, Activity activity, androidx.appcompat.app.AlertDialog d, View v) {
        if(theme != ThemeMode.SYSTEM) applyTheme(activity, ThemeMode.SYSTEM, d);
        else d.dismiss();
    }

    /**
     * Order matters: the mode is stored before it is applied and before the app restarts, so the
     * restarted app reads the new mode.
     */
    private static void applyTheme(Activity activity, ThemeMode mode, Dialog dialog) {
        TrainingSettings.setTheme(activity, mode);
        Analytics.getInstance(activity).logCustom("Settings", "Theme", "Changed to " + mode.name());
        TrainingSettings.applyTheme(activity);
        AppUtils.restartApp(activity);
    }

    /**
     *
     * Closes the dialog when the user has selected a range
     *
     */
    public static  void showOctaveRangeDialog(Activity activity) {

        // Lets the user pick the lowest and highest octave for keyboards and quizzes from two
        // spinners and stores the result as MIDI note numbers.
        Context context = activity;

        // Five one-octave spans in MIDI numbers, each 12 notes wide, from 36 to 95.
        NoteRange[] allRanges = new NoteRange[5];
        allRanges[0] = new NoteRange("C (C2)", 36, 47);
        allRanges[1] = new NoteRange("c (C3)", 48, 59);
        allRanges[2] = new NoteRange("c' (C4)", 60, 71);
        allRanges[3] = new NoteRange("c'' (C5)", 72, 83);
        allRanges[4] = new NoteRange("c''' (C6)", 84, 95);

        NoteRange[]  lowestNoteRanges = new NoteRange[4];
        NoteRange[]  highestNoteRanges = new NoteRange[4];
        // The lowest spinner offers the first four spans and the highest spinner the last four, so
        // the lowest can never be C6 and the highest never C2.
        for(int i = 0; i < 4; i++) {
            lowestNoteRanges[i] = allRanges[i];
            highestNoteRanges[i] = allRanges[i+1];
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.settings_octaves_range_dialog, null);

        final Spinner lowestSpinner = (Spinner)view.findViewById(R.id.spinnerLowestOctave);
        final Spinner highestSpinner = (Spinner)view.findViewById(R.id.spinnerHighestOctave);
        ArrayAdapter<NoteRange> lowAdapter = new ArrayAdapter<NoteRange>(activity,
            android.R.layout.simple_spinner_dropdown_item, lowestNoteRanges);
        lowestSpinner.setAdapter(lowAdapter);
        ArrayAdapter<NoteRange> highAdapter = new ArrayAdapter<NoteRange>(activity,
            android.R.layout.simple_spinner_dropdown_item, highestNoteRanges);
        highestSpinner.setAdapter(highAdapter);

        // Passing null skips exercise overrides so the stored global range is edited.
        int currentLow = getLowestOctaveNote(activity, null).midi;
        int currentHigh = getHighestOctaveNote(activity, null).midi;
        for(int i = 0; i < 4; i++) {
            // A stored value that matches no span boundary leaves that spinner at its first item.
            // With the defaults, 48 selects index 1 (c (C3)) and 83 selects index 2 of the highest
            // list (c'' (C5)).
            if(lowestNoteRanges[i].lowNote == currentLow) lowestSpinner.setSelection(i);
            if(highestNoteRanges[i].highNote == currentHigh) highestSpinner.setSelection(i);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // This listener does nothing; the real OK handler is installed on the button after show so
        // an invalid choice can keep the dialog open.
        builder.setPositiveButton(activity.getResources().getString(R.string.general_ok),
            (dialog, id)-> onOkClicked(dialog, id));
        builder.setNegativeButton(activity.getResources().getString(R.string.general_cancel),
            (dialog, id)-> onDismissClicked(dialog, id));
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        dialog.show();

        // The button can only be fetched after show because AlertDialog creates its buttons then;
        // this listener replaces the default one that would always close the dialog.
        final Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        okButton.setOnClickListener(v -> onOctaveRangeConfirmed(lowestNoteRanges, lowestSpinner, highestNoteRanges, highestSpinner, activity, view, dialog, v));
    }

    /**
     * Opens the leave-course screen when a course is stored, otherwise the join-course screen.
     */
    public static void startCourseActivity(Activity activity) {
        if(!AppPreferences.hasCourseId(activity)) {
            Intent i = new Intent(activity, JoinCourseActivity.class);
            activity.startActivity(i);
        }
        else {
            Intent i = new Intent(activity, LeaveCourseActivity.class);
            activity.startActivity(i);
        }
    }

    private static void onOctaveRangeConfirmed(NoteRange[] lowestNoteRanges, Spinner lowestSpinner, NoteRange[] highestNoteRanges, Spinner highestSpinner, Activity activity, View view, AlertDialog dialog, View v) {
        // Spinner positions index directly into the same arrays that back the adapters.
        NoteRange lowRange = lowestNoteRanges[lowestSpinner.getSelectedItemPosition()];
        NoteRange highRange = highestNoteRanges[highestSpinner.getSelectedItemPosition()];
        int selectedLow = lowRange.lowNote;
        int selectedHigh = highRange.highNote;

        // Check to see if the octave range has actually changed
        boolean hasChanged = selectedLow != getLowestOctaveNote(activity, null).midi ||
            selectedHigh != getHighestOctaveNote(activity, null).midi;

        // Rejects an inverted choice, for example lowest c'' (72) with highest c (59).
        if (selectedLow >= selectedHigh) {
            TextView error = (TextView) view
                .findViewById(R.id.textViewError);
            error.setTextColor(Color.RED);
            error.setText(activity.getResources().getString(
                R.string.range_invalid));
        }
        // Make sure any keyboard wont have fewer than 3 octaves (36 notes)
        else if (selectedHigh - selectedLow + 1 < 36) {
            TextView error = (TextView) view
                .findViewById(R.id.textViewError);
            error.setTextColor(Color.RED);
            error.setText(activity.getResources().getString(
                R.string.range_min));
        } else {
            // Save the new range
            saveOctaveRange(activity, selectedLow, selectedHigh);

            if(hasChanged) {
                // The request to AppSession is made off the main thread.
                Thread thread = new Thread(() -> triggerSync(activity));
                thread.start();
            }

            // Only a valid choice closes the dialog; on error it stays open with the message
            // shown.
            dialog.dismiss();
        }
    }

    private static void triggerSync(Activity activity) {
        AppSession.requestSkipWait();
    }

    /**
     * Shows radio buttons for piano key width preselected from the stored value; any width other
     * than the first three checks the large option.
     */
    private void showPianoKeyWidthDialog() {

        Context context = getActivity();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflate and set the layout for the dialog
        // Pass null as the parent view because its going in the dialog layout
        View view = inflater.inflate(R.layout.settings_piano_key_width, null);

        RadioGroup radioGroup = (RadioGroup)view.findViewById(R.id.radioGroup);
        PianoKeyWidth pianoKeyWidth = ExercisePrefs.getPianoKeyWidth(context);
        if(pianoKeyWidth == PianoKeyWidth.SMALLEST) radioGroup.check(R.id.radioSmallest);
        else if(pianoKeyWidth == PianoKeyWidth.SMALL) radioGroup.check(R.id.radioSmall);
        else if(pianoKeyWidth == PianoKeyWidth.NORMAL) radioGroup.check(R.id.radioNormal);
        else radioGroup.check(R.id.radioLarge);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // OK saves through savePianoKeyWidth and the change listener updates the summary.
        builder.setPositiveButton(getResources().getString(R.string.general_ok), (dialog, id)->
            savePianoKeyWidth(radioGroup, dialog, id));
        builder.setNegativeButton(getResources().getString(R.string.general_cancel), (dialog, id)-> onPianoCancelClicked(dialog, id));
        builder.setTitle(getResources().getString(R.string.piano_key_width_dialog_title));
        builder.setView(view);

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Lists the clef names; tapping one closes the dialog and stores its position through
     * onClefSelected.
     */
    private void showClefChoiceDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Select clef");
        builder.setItems(ClefPrefs.getClefNames(getContext()),
            (dialog, id)-> onClefSelected(dialog, id));
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openSingSensitivitySettings() {
        Intent intent = new Intent(getActivity(), SingSensitivitySettingsActivity.class);
        startActivity(intent);
    }

    private void openTempoSettingsScreen() {
        Intent tempoSettingsIntent = new Intent(getActivity(), TempoSettingsActivity.class);
        startActivity(tempoSettingsIntent);
    }

    /**
     * Both bounds are written in one edit and applied asynchronously; no validation happens here,
     * so callers must pass low below high.
     */
    public static void saveOctaveRange(Context context, int low, int high) {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt(KEY_OCTAVE_RANGE_MIN_NOTE, low);
        editor.putInt(KEY_OCTAVE_RANGE_MAX_NOTE, high);
        editor.apply();
    }

    /**
     * The singing range screen needs the microphone, so it opens only once RECORD_AUDIO is
     * granted; a denial is only logged.
     */
    private void openSingingRangeWithPermission() {
        PermissionHelper.requestPermission(getActivity(), PermissionHelper.PermissionType.RECORD_AUDIO, new PermissionHelper.PermissionListener() {
            @Override
            public void onGranted(Activity activity) {
                Intent intent = new Intent(getActivity(), SingingRangeActivity.class);
                startActivity(intent);
            }

            @Override
            public void onDenied(Activity activity) {
                Analytics.getInstance(activity).logCustom(Analytics.warningLevel, "Permissions", "record audio not granted [settings]");
            }
        });
    }

    private void savePianoKeyWidth(RadioGroup radioGroup, DialogInterface dialog, int id) {
        PianoKeyWidth newWidth;
        // The checked button maps to a width; no selection or the large button both give LARGE.
        int selectedId = radioGroup.getCheckedRadioButtonId();
        if(selectedId == R.id.radioSmallest) newWidth = PianoKeyWidth.SMALLEST;
        else if(selectedId == R.id.radioSmall) newWidth = PianoKeyWidth.SMALL;
        else if(selectedId == R.id.radioNormal) newWidth = PianoKeyWidth.NORMAL;
        else newWidth = PianoKeyWidth.LARGE;

        // Logged before storing; the change listener then refreshes the summary.
        Analytics.getInstance(getActivity()).logCustom("Settings", "Changed pianoKeyWidth", "to " + newWidth.name());
        ExercisePrefs.setPianoKeyWidth(getActivity(), newWidth);
    }

    private void saveDailyPracticeGoal(EditText editText, DialogInterface dialog, int id) {
        String text = editText.getText().toString();
        // An empty field leaves the stored goal unchanged; otherwise the text is parsed with
        // Integer.parseInt, which throws on text that is not an int.
        if(text.length() == 0) return;
        int minutes = Integer.parseInt(text);
        TrainingSettings.setDailyPracticeTimeMinimum(getActivity(), minutes);
    }

    // Empty dialog button callbacks
    private static void onCancelClicked(DialogInterface dialog, int id) {}
    /**
     * Empty handlers still let the dialog buttons close their dialogs.
     */
    private static void onOkClicked(DialogInterface dialog, int id) {}
    private static void onDismissClicked(DialogInterface dialog, int id) {}
    private static void onPianoCancelClicked(DialogInterface dialog, int id) {}
    private static void onSignInCancelClicked(DialogInterface dialog, int id) {}
    /**
     * Signing out clears the stored sign-in and all course fields, so the course entry is disabled
     * after the summary refresh.
     */
    private static void signOut(Activity activity, DialogInterface dialog, int id) {
        AppPreferences.saveSignIn(activity, null, null);
        AppPreferences.saveCourse(activity, null, null, null,
                null, 0, 0,null);
    }

    private void onClefSelected(DialogInterface dialog, int id) {
        // The id is the position of the tapped item in ClefPrefs.getClefNames.
        ClefPrefs.setSingingClef(getContext(), id);
    }

    /**
     * Opens the login screen when signed out; when signed in it asks for confirmation first.
     */
    public void showSignInOrOutDialog(Activity activity) {

        if(!AppPreferences.isSignedIn(activity)) {
            // Not logged in, show the login activity
            Intent intent = new Intent(activity, RegisterAndLoginActivity.class);
            activity.startActivity(intent);
            return;
        }

        // Logged in, show a dialog if the user wants to log out

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        // The positive button is the "No" choice and the negative button performs the sign-out.
        builder.setPositiveButton("No", (dialog, id)-> onSignInCancelClicked(dialog, id));
        builder.setNegativeButton("Sign out", (dialog, id)-> signOut(activity, dialog, id));
        builder.setMessage("Do you want to sign out?");

        AlertDialog dialog = builder.create();
        dialog.show();
    }
}
