package app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final int[] calls = new int[1];

    private AlertDialog showDialog() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        return AppUtils.createDialog(activity, "Exercise of the day", "Connecting to server...", "Cancel",
                () -> calls[0]++);
    }

    @Test
    public void createDialogShowsItselfAndRunsCallbackOnItsButton() {
        AlertDialog dialog = showDialog();
        assertTrue(dialog.isShowing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(1, calls[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void createDialogCallbackDoesNotRunWhenDialogIsCancelled() {
        // HomeScreenFragment's worker cancels the progress dialog itself and then reads whether
        // the user pressed the button: a cancel must not count as the button.
        AlertDialog dialog = showDialog();

        dialog.cancel();
        ShadowLooper.idleMainLooper();

        assertEquals(0, calls[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void percentageRoundsAndIsZeroForNoTotal() {
        assertEquals(0, AppUtils.percentage(0, 0));
        assertEquals(67, AppUtils.percentage(3, 2));
        assertEquals(100, AppUtils.percentage(7, 7));
        assertEquals(0, AppUtils.percentage(5, 0));
    }

    @Test
    public void formatDurationLeavesOutZeroParts() {
        assertEquals("0s", AppUtils.formatDuration(0));
        assertEquals("59s", AppUtils.formatDuration(59));
        assertEquals("1m", AppUtils.formatDuration(60));
        assertEquals("1m 5s", AppUtils.formatDuration(65));
        assertEquals("1h", AppUtils.formatDuration(3600));
        assertEquals("1h 1m 1s", AppUtils.formatDuration(3661));
    }
}
