package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.fragment.app.DialogFragment;
import androidx.preference.Preference;
import androidx.preference.SwitchPreferenceCompat;

import com.calrilia.eartraining.settings.SettingsActivity;
import com.calrilia.eartrainingpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private Application app;
    private SettingsActivity activity;
    private SettingsFragment fragment;

    @Before
    public void openSettings() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs the activity through resume. The idle lets the fragment transaction commit
        // so findFragmentById finds it.
        activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        idle();
        fragment = (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Preference click(String key) {
        Preference preference = fragment.findPreference(key);
        // Click handlers post their dialogs, so the idle runs them before the caller looks for
        // one.
        preference.performClick();
        idle();
        return preference;
    }

    private static void pickOctaves(AlertDialog dialog, int lowest, int highest) {
        ((Spinner) dialog.findViewById(R.id.spinnerLowestOctave)).setSelection(lowest);
        ((Spinner) dialog.findViewById(R.id.spinnerHighestOctave)).setSelection(highest);
        // The positive button validates the choice. On an error the dialog stays open and only the
        // error text changes.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
    }

    @Test
    public void octaveRangeRefusesInvertedAndTooSmallRangesAndStoresAValidOne() {
        click("octave_range");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        TextView error = dialog.findViewById(R.id.textViewError);

        // Lowest index 3 lies above highest index 0, so the range is refused as inverted.
        pickOctaves(dialog, 3, 0); // C5 .. C3
        assertEquals(app.getString(R.string.range_invalid), error.getText().toString());
        pickOctaves(dialog, 0, 0); // C2 .. C3: 24 notes
        assertEquals(app.getString(R.string.range_min), error.getText().toString());
        assertTrue(dialog.isShowing());
        // After both refusals nothing has been stored, and the minimum is still the default of 48.
        assertEquals(48, SettingsFragment.getOctaveRangeMin(app, null));

        pickOctaves(dialog, 0, 1); // C2 .. C4: 36 notes
        assertFalse(dialog.isShowing());
        // C2 .. C4 is stored as MIDI 36 .. 71, which is 71 - 36 + 1 = 36 notes.
        assertEquals(36, SettingsFragment.getOctaveRangeMin(app, null));
        assertEquals(71, SettingsFragment.getOctaveRangeMax(app, null));
    }

    @Test
    public void autoAdvanceSwitchIsWhatTrainingReads() {
        // The switch starts off, so one click must turn it on for the static reader.
        assertFalse(SettingsFragment.isAutoAdvanceEnabled(app));
        SwitchPreferenceCompat autoAdvance = (SwitchPreferenceCompat) click(SettingsFragment.KEY_AUTO_ADVANCE_TO_NEXT_QUESTION);
        assertTrue(autoAdvance.isChecked());
        assertTrue(SettingsFragment.isAutoAdvanceEnabled(app));
    }

    @Test
    public void dailyGoalIsStoredAndShown() {
        Preference goal = click(SettingsFragment.PREF_DAILY_PRACTICE_MINIMUM_DURATION);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.editTextDuration)).setText("15");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(15, TrainingSettings.getDailyPracticeTime(app));
        assertEquals("15 minutes", goal.getSummary().toString());
    }

    @Test
    public void tonalExercisesDialogStoresTheNoteNames() {
        click("PREF_TONAL_EXERCISES");
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("TonalExercisesSettingsDialogFragment");
        dialog.getDialog().findViewById(R.id.radioNumbers).performClick();
        dialog.getDialog().findViewById(R.id.btnOK).performClick();
        idle();
        assertEquals(ExercisePrefs.TonalNoteNames.NUMBERS, ExercisePrefs.getToneNames(app));
    }

    @Test
    public void choosingAnotherThemeStoresItAndRestartsTheApp() {
        click(SettingsFragment.PREF_THEME);
        // no idle(): the night mode change also recreates activities earlier tests left behind in this JVM
        ShadowDialog.getLatestDialog().findViewById(R.id.radio1).performClick(); // dark

        // radio1 is the dark theme. Choosing it also sets the global night mode.
        assertEquals(TrainingSettings.ThemeMode.DARK, TrainingSettings.getTheme(app));
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        // The restart goes to the launcher with FLAG_ACTIVITY_CLEAR_TASK set, and the settings
        // screen finishes.
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.calrilia.eartraining.MainActivity", restart.getComponent().getClassName()); // the launcher
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(activity.isFinishing());
    }
}
