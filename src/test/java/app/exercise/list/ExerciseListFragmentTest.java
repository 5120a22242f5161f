package app.exercise.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.TestApp;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.inappbilling.UpgradeActivity;
import com.calrilia.eartrainingpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import app.db.ExerciseRepository;
import app.exercise.Exercise;

/**
 * The DeviceAudioTrack shadow is needed for MainActivity to start under Robolectric.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = com.calrilia.eartraining.DeviceAudioTrack.class)
public class ExerciseListFragmentTest {

    private static Exercise exerciseAt(ListView list, int position) {
        // Each row is a map that holds its exercise under "EXERCISE".
        return (Exercise) ((Map<?, ?>) list.getItemAtPosition(position)).get("EXERCISE");
    }

    private static Fragment listFragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
    }

    /** The row's context menu item (0 edit, 1 delete, 2 duplicate). */
    private static void contextAction(MainActivity activity, ListView list, int itemId, int position) {
        // The position picks the row. The view passed is the first child, and the id is 0.
        ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), position, 0);
        // getMenuInfo is overridden so the fragment sees the chosen row.
        RoboMenuItem item = new RoboMenuItem(itemId) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return info;
            }
        };
        listFragment(activity).onContextItemSelected(item);
        // Called after every action so the assertions see its effects.
        TestApp.idle();
    }

    @Test
    public void deleteArchivesCustomExerciseAndGatesBuiltIns() {
        MainActivity activity = TestApp.start();
        DBExercise custom = new DBExercise();
        custom.setTitle("My intervals");
        custom.setTrainingType(Exercise.TrainingType.INTERVALS.ordinal());
        custom.setCustom(1);
        custom.setParams(exerciseTemplateParams(activity));
        // Inserted before the list opens, so the list includes it.
        ExerciseRepository.getInstance(activity).insertExercise(custom);

        ListView list = TestApp.openExerciseList(activity, 0);
        int count = list.getCount();
        int position = -1;
        for (int i = 0; i < count; i++) {
            // The row is found by id because its position depends on the list order.
            if (exerciseAt(list, i).getDbExercise().getId().equals(custom.getId())) position = i;
        }
        assertTrue(position >= 0);

        // a free user may not delete a built-in exercise: the upgrade screen opens instead
        int builtIn = position == 0 ? 1 : 0;
        contextAction(activity, list, 1, builtIn);
        Intent upgrade = shadowOf(activity).getNextStartedActivity();
        assertEquals(UpgradeActivity.class.getName(), upgrade.getComponent().getClassName());
        // The count is unchanged, so nothing was deleted.
        assertEquals(count, list.getCount());

        contextAction(activity, list, 1, position);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Deleting needs the positive button of the confirmation dialog.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.idle();

        // The list view is looked up again after the change.
        list = activity.findViewById(R.id.exercise_list_fragment_list);
        assertEquals(count - 1, list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            assertFalse(exerciseAt(list, i).getDbExercise().getId().equals(custom.getId()));
        }
        // The row is archived, not removed.
        assertEquals(Integer.valueOf(1), ExerciseRepository.getInstance(activity).loadExercise(custom.getId()).getArchived());
    }

    @Test
    public void sortDialogOrdersBySessionCount() {
        MainActivity activity = TestApp.start();
        ListView list = TestApp.openExerciseList(activity, 0);
        // Rows 3 and 1 get 3 sessions and 1 session. Sorted by count descending, they must come
        // first and second.
        long mostPlayed = exerciseAt(list, 3).getDbExercise().getId();
        long oncePlayed = exerciseAt(list, 1).getDbExercise().getId();
        addSessions(activity, mostPlayed, 3);
        addSessions(activity, oncePlayed, 1);

        MenuItem sorting = new RoboMenuItem(R.id.menuitem_sorting);
        listFragment(activity).onOptionsItemSelected(sorting);
        TestApp.idle();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((Spinner) dialog.findViewById(R.id.spinnerSortType)).setSelection(SortPreferences.SortType.SESSION_COUNT.ordinal());
        ((Spinner) dialog.findViewById(R.id.spinnerSortAscDesc)).setSelection(1);
        dialog.findViewById(R.id.btnOK).performClick();
        TestApp.idle();

        list = activity.findViewById(R.id.exercise_list_fragment_list);
        assertEquals(mostPlayed, (long) exerciseAt(list, 0).getDbExercise().getId());
        assertEquals(oncePlayed, (long) exerciseAt(list, 1).getDbExercise().getId());
    }

    private static void addSessions(MainActivity activity, long exerciseId, int n) {
        for (int i = 0; i < n; i++) {
            DBExerciseResult result = new DBExerciseResult();
            result.setExerciseId(exerciseId);
            result.setDate(new Date());
            // Each result gets a duration, as a finished session has one.
            result.setDuration(60);
            ExerciseRepository.getInstance(activity).insertResultWithDetails(result, new ArrayList<>());
        }
    }

    /** Params of the first built-in interval exercise, so the custom one is a valid exercise. */
    private static String exerciseTemplateParams(MainActivity activity) {
        return ExerciseRepository.getInstance(activity)
                .queryExercises(Exercise.TrainingType.INTERVALS, false, false, null, false).get(0).getParams();
    }
}
