package app.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.TestApp;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartrainingpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import app.share.SocialShareFragment;
import app.util.AppUtils;

@RunWith(RobolectricTestRunner.class)
public class TrainingResultScreenTest {

    @Before
    public void freshDatabase() throws Exception {
        // Each test starts with an empty database, so earlier sessions count neither toward
        // today's totals nor against the first-session greeting.
        TestApp.freshDatabase();
    }

    /** Opens the result screen the way TrainingHelper.finishTraining does. */
    private static void showResult(MainActivity activity, long resultId) {
        Fragment fragment = new TrainingResultFragment();
        Bundle bundle = new Bundle();
        // The key must match the one the fragment reads its result id from.
        bundle.putLong("PARAM_RESULT_ID", resultId);
        fragment.setArguments(bundle);
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, fragment, "TrainingResultFragment")
                .addToBackStack(null)
                .commit();
        // commit() is asynchronous, so the views exist only after the looper has run.
        TestApp.idle();
    }

    private static String text(MainActivity activity, int id) {
        // An id missing from the screen fails here with an exception, not with an assertion
        // message.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void resultScreenShowsScoreDurationTodayAndDailyGoal() {
        MainActivity activity = TestApp.start();
        DBExercise exercise = StatsFixtures.intervalExercise(activity);
        // Noon today, 300 seconds, 1 of 2 correct: this session adds to today's totals but is not
        // the one shown.
        StatsFixtures.session(activity, exercise, StatsFixtures.daysAgo(0), 300, 1, 1);
        DBExerciseResult last = StatsFixtures.session(activity, exercise, new Date(), 240, 3, 1);

        showResult(activity, last.getId());

        // 3 of 4 answers correct gives 75%.
        assertEquals("Success rate: 75% (3/4)", text(activity, R.id.txtLastTrainingTitle));
        assertEquals("Duration: " + AppUtils.formatDuration(240), text(activity, R.id.txtLastTrainingSubtitle1));
        assertEquals(1, ((LinearLayout) activity.findViewById(R.id.finishedDetailList)).getChildCount());
        // two sessions today: the card lists both, the goal (15 minutes) counts 9 minutes
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cardTodayTraining).getVisibility());
        LinearLayout today = activity.findViewById(R.id.todayDetailList);
        int sessionRows = 0;
        for (int i = 0; i < today.getChildCount(); i++) {
            // Only session rows have this view, so headers and other children in the list are not
            // counted.
            if (today.getChildAt(i).findViewById(R.id.textViewDateTime) != null) sessionRows++;
        }
        assertEquals(2, sessionRows);
        // 540 is 300 + 240 seconds, and 360 is 900 − 540, what is left of the 15-minute goal.
        assertTrue(text(activity, R.id.dailyGoalText2).contains(AppUtils.formatDuration(540)));
        assertTrue(text(activity, R.id.txtRemaining).contains(AppUtils.formatDuration(360)));

        // Back closes the result screen (MainActivity then runs TrainingResultActions)
        activity.onBackPressed();
        TestApp.idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TrainingResultFragment") == null);
    }

    @Test
    public void sessionWithoutStoredDurationShowsAndShareAndRepeatLeaveTheScreen() {
        MainActivity activity = TestApp.start();
        DBExercise exercise = StatsFixtures.intervalExercise(activity);
        // the training screen stores the duration only when it pauses
        DBExerciseResult last = StatsFixtures.session(activity, exercise, new Date(), null, 2, 0);
        showResult(activity, last.getId());
        // A missing duration is shown as zero.
        assertEquals("Duration: " + AppUtils.formatDuration(0), text(activity, R.id.txtLastTrainingSubtitle1));
        // the only session today: no today card; the first session ever is greeted
        assertEquals(View.GONE, activity.findViewById(R.id.cardTodayTraining).getVisibility());
        assertTrue(text(activity, R.id.dailyGoalText2).startsWith("Your first exercise is done! You practiced"));

        TestApp.click(activity, R.id.btnShare);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SocialShareFragment);

        // Back leaves the share screen and returns to the result screen, where btnRepeat lives.
        activity.onBackPressed();
        TestApp.idle();
        TestApp.click(activity, R.id.btnRepeat);
        // the same exercise starts again through the start dialog
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog");
        assertNotNull(dialog);
        // The cast unboxes the id, so the long overload of assertEquals is used and not the Object
        // one.
        assertEquals((long) exercise.getId(), dialog.getArguments().getLong("exid"));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TrainingResultFragment") == null);
    }
}
