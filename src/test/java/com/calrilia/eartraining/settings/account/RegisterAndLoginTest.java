package com.calrilia.eartraining.settings.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.calrilia.eartrainingpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.sync.AppPreferences;
import courseserver.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterAndLoginTest {
    private CourseServer server;
    private RegisterAndLoginActivity activity;

    @Before
    public void startServer() throws Exception {
        server = CourseServer.start(0);
        // Built after the server starts, so the screen's first request already has a server to
        // reach.
        activity = Robolectric.buildActivity(RegisterAndLoginActivity.class).setup().get();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void submit(String name, String email, String password) {
        ((TextView) activity.findViewById(R.id.txtName)).setText(name);
        ((TextView) activity.findViewById(R.id.txtEmail)).setText(email);
        ((TextView) activity.findViewById(R.id.txtPassword)).setText(password);
        activity.findViewById(R.id.btnAction).performClick();
        long end = System.currentTimeMillis() + 30000;
        // currentTask turns null once the request finishes; the 30-second cap fails the test
        // instead of hanging it.
        while (activity.currentTask != null) {
            if (System.currentTimeMillis() > end) fail("no answer from the server");
            shadowOf(Looper.getMainLooper()).idle();
        }
        // One more idle runs work posted after the task cleared, such as the result dialog.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String latestDialogMessage() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Assumes a dialog was shown; with none, getLatestDialog returns null and this throws.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void registerAnswersOkThenExists() {
        // switchMode puts the screen in register mode, and the terms box must be ticked before
        // registering.
        activity.findViewById(R.id.switchMode).performClick();
        activity.findViewById(R.id.chkTerms).performClick();

        submit("Ann", "ann@example.org", "secret1");
        assertEquals(activity.getString(R.string.school_registration_instruction), latestDialogMessage());
        // Registering shows the instruction dialog but does not sign the user in.
        assertFalse(AppPreferences.isSignedIn(activity));

        // The same address in other letter case counts as already registered.
        submit("Ann", "ANN@example.org", "other1");
        assertEquals(activity.getString(R.string.school_error_email_registered), latestDialogMessage());
    }

    @Test
    public void loginAnswersWrongPasswordThenSignsIn() {
        activity.findViewById(R.id.switchMode).performClick();
        activity.findViewById(R.id.chkTerms).performClick();
        submit("Ben", "ben@example.org", "secret2");
        // Dismissed so it cannot be taken for a later result, then switched back to login mode.
        ShadowDialog.getLatestDialog().dismiss();
        activity.findViewById(R.id.switchMode).performClick();

        // A wrong password is reported on the email field, and the user stays signed out.
        submit("", "ben@example.org", "secret3");
        assertEquals("Username or password incorrect",
                ((TextView) activity.findViewById(R.id.txtEmail)).getError().toString());
        assertFalse(AppPreferences.isSignedIn(activity));

        submit("", "ben@example.org", "secret2");
        assertTrue(AppPreferences.isSignedIn(activity));
        assertEquals("ben@example.org", AppPreferences.getSignedInUsername(activity));
        assertTrue(activity.isFinishing());
    }
}
