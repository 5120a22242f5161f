package com.calrilia.eartraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrilia.eartrainingpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import app.analytics.HomeScreenFragment;
import training.TrainingIdentFragment;

/**
 * The audio shadow is needed because a started session plays its first question.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioTrack.class)
public class HomeScreenTest {

    @Test
    public void startShowsHomeButtons() {
        MainActivity activity = TestApp.start();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof HomeScreenFragment);
        // These buttons must be visible right after start, with no tap first.
        for (int id : new int[] {R.id.buttonExercises, R.id.buttonCourses, R.id.buttonStatistics, R.id.buttonExOfDay,
                R.id.followUsButton, R.id.upgradeBtn}) {
            assertEquals(View.VISIBLE, activity.findViewById(id).getVisibility());
        }
        // no course joined: no class button
        assertEquals(View.GONE, activity.findViewById(R.id.buttonClass).getVisibility());
    }

    @Test
    public void tapsReachRunningListeningSessionAndAnswer() throws Exception {
        MainActivity activity = TestApp.start();
        TestApp.openExerciseList(activity, 0);

        TestApp.clickRow(activity.getWindow().getDecorView(), R.id.exercise_list_fragment_list, 0);
        Dialog startDialog = ShadowDialog.getLatestDialog();
        assertTrue(startDialog.isShowing());
        // Answer buttons as the input method, so answerFirstQuestion finds Buttons in the answer
        // container.
        startDialog.findViewById(R.id.radioInputMethodButtons).performClick();
        startDialog.findViewById(R.id.btnStartExercise).performClick();
        TestApp.idle();

        // The tag must match the one the app gives the training fragment, or the lookup returns
        // null.
        Fragment training = activity.getSupportFragmentManager().findFragmentByTag("TrainingFragment");
        assertNotNull(training);
        assertTrue(training instanceof TrainingIdentFragment);
        assertTrue(training.isResumed());

        // the first question: once loaded, tapping an answer button answers it
        answerFirstQuestion(activity);
        String caption = ((TextView) activity.findViewById(R.id.textViewTrainingCaption)).getText().toString();
        assertTrue(caption, caption.startsWith(activity.getString(R.string.training_caption_correct))
                || caption.startsWith(activity.getString(R.string.training_caption_wrong)));
    }

    @Test
    public void backAfterAnAnswerEndsSessionWithItsResult() throws Exception {
        MainActivity activity = TestApp.start();
        TestApp.openExerciseList(activity, 0);
        TestApp.clickRow(activity.getWindow().getDecorView(), R.id.exercise_list_fragment_list, 0);
        Dialog startDialog = ShadowDialog.getLatestDialog();
        startDialog.findViewById(R.id.radioInputMethodButtons).performClick();
        startDialog.findViewById(R.id.btnStartExercise).performClick();
        TestApp.idle();
        answerFirstQuestion(activity);

        // Back from a session with an answer must replace the training fragment with its result
        // fragment.
        activity.onBackPressed();
        TestApp.idle();
        assertEquals(null, activity.getSupportFragmentManager().findFragmentByTag("TrainingFragment"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TrainingResultFragment"));
    }

    /** Waits until the first question is loaded, then taps its first answer button. */
    private static void answerFirstQuestion(MainActivity activity) throws InterruptedException {
        ViewGroup answers = activity.findViewById(R.id.answerViewContainer);
        Button first = null;
        // Up to 100 rounds of 50 ms, about 5 s, stopping at the first enabled button; the sleep
        // gives work off the main looper time that idling alone does not.
        for (int i = 0; i < 100 && (first == null || !first.isEnabled()); i++) {
            Thread.sleep(50);
            TestApp.idle();
            first = firstButton(answers);
        }
        assertNotNull(first);
        first.performClick();
        TestApp.idle();
    }

    /**
     * Depth-first in child order, so the first button in layout order wins; null when the tree
     * holds none.
     */
    private static Button firstButton(View view) {
        if (view instanceof Button) return (Button) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = firstButton(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
