package com.calrilia.eartraining.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.calrilia.eartrainingpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.settings.ExercisePrefs;
import app.settings.TrainingSettings;

/** The tempo and singing sensitivity screens refuse values out of their range with the screen's own message. */
@RunWith(RobolectricTestRunner.class)
public class ValueScreensTest {

    /**
     * Returns the message of a showing dialog, or null when the entry was accepted and no dialog
     * shows.
     */
    private static String enterAndConfirm(Activity activity, int field, String text, int okButton) {
        ((EditText) activity.findViewById(field)).setText(text);
        activity.findViewById(okButton).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // getLatestDialog still returns an earlier dialog after dismiss, so isShowing tells a new
        // rejection from an old one.
        return dialog != null && dialog.isShowing() ? ((TextView) dialog.findViewById(android.R.id.message)).getText().toString() : null;
    }

    @Test
    public void tempoAcceptsOnly20To500() {
        TempoSettingsActivity activity = Robolectric.buildActivity(TempoSettingsActivity.class).setup().get();
        // Rejected entries must leave this stored value untouched.
        int before = TrainingSettings.getTempoScales(activity);

        // 501 is one above the upper bound.
        assertEquals("Use values between 20 and 500", enterAndConfirm(activity, R.id.txtTempoScales, "501", R.id.tempoBtnOK));
        ShadowDialog.getLatestDialog().dismiss();
        // Empty text is not a number, which gets its own message apart from the range one.
        assertEquals("Not a valid number", enterAndConfirm(activity, R.id.txtTempoScales, "", R.id.tempoBtnOK));
        ShadowDialog.getLatestDialog().dismiss();
        assertEquals(before, TrainingSettings.getTempoScales(activity));
        assertFalse(activity.isFinishing());

        // 20, the lower bound, is accepted: the range is inclusive and the screen finishes.
        assertEquals(null, enterAndConfirm(activity, R.id.txtTempoScales, "20", R.id.tempoBtnOK));
        assertEquals(20, TrainingSettings.getTempoScales(activity));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void singSensitivityAcceptsOnly1To100() {
        SingSensitivitySettingsActivity activity = Robolectric.buildActivity(SingSensitivitySettingsActivity.class).setup().get();

        // 0 is one below the lower bound of 1.
        assertEquals("Use values between 1 and 100", enterAndConfirm(activity, R.id.txtSensitivityRange, "0", R.id.btnOK));
        ShadowDialog.getLatestDialog().dismiss();
        // 30 is the value before any entry; the rejected 0 did not replace it.
        assertEquals(30, ExercisePrefs.getSingingSensitivityRange(activity, null));
        assertFalse(activity.isFinishing());

        assertEquals(null, enterAndConfirm(activity, R.id.txtSensitivityRange, "45", R.id.btnOK));
        assertEquals(45, ExercisePrefs.getSingingSensitivityRange(activity, null));
        assertTrue(activity.isFinishing());
    }
}
