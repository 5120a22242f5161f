package app.exercise.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.calrilia.eartraining.DeviceAudioTrack;
import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.TestApp;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseGroup;
import com.calrilia.eartrainingpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.sync.AppPreferences;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioTrack.class)
public class CourseAndDayTest {

    /**
     * Builds an unsaved exercise with its own title that copies type and params from the first
     * stored interval exercise. get(0) throws if none is stored.
     */
    private static DBExercise intervalExercise(Context context, String title) {
        DBExercise template = ExerciseRepository.getInstance(context)
                .queryExercises(Exercise.TrainingType.INTERVALS, false, false, null, false).get(0);
        DBExercise exercise = new DBExercise();
        exercise.setTitle(title);
        exercise.setTrainingType(template.getTrainingType());
        exercise.setParams(template.getParams());
        return exercise;
    }

    /**
     * Returns the id the group holds after the insert. The course id passed in decides which
     * course the exercises filed under it belong to.
     */
    private static long group(Context context, String courseId) {
        DBExerciseGroup group = new DBExerciseGroup(null, "server-" + courseId, "Week 1", "", courseId, 0, 1);
        ExerciseRepository.getInstance(context).insertExerciseGroup(group);
        return group.getId();
    }

    @Test
    public void classButtonOpensTheJoinedCoursesExercises() {
        Context context = RuntimeEnvironment.getApplication();
        // Joining course1 is what makes the class button visible and labelled with the course
        // name.
        AppPreferences.saveCourse(context, "course1", "ABC", "Choir class", "Teacher", 0, 0, "");
        DBExercise mine = intervalExercise(context, "Class intervals");
        mine.setGroupId(group(context, "course1"));
        ExerciseRepository.getInstance(context).insertExercise(mine);
        // An exercise of another course, so the count of 1 below proves the list filters by the
        // joined course.
        DBExercise other = intervalExercise(context, "Other course");
        other.setGroupId(group(context, "course2"));
        ExerciseRepository.getInstance(context).insertExercise(other);

        MainActivity activity = TestApp.start();
        Button classButton = activity.findViewById(R.id.buttonClass);
        assertEquals(View.VISIBLE, classButton.getVisibility());
        assertEquals("Choir class", classButton.getText().toString());
        TestApp.click(activity, R.id.buttonClass);

        ListView list = activity.findViewById(R.id.exercise_group_list_view);
        assertEquals(1, list.getCount());
        // List rows are maps, and the "EXERCISE" key holds the Exercise shown in the row.
        assertEquals(mine.getId(), ((Exercise) ((Map<?, ?>) list.getItemAtPosition(0)).get("EXERCISE")).getDbExercise().getId());
        TestApp.clickRow(activity.getWindow().getDecorView(), R.id.exercise_group_list_view, 0);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.btnStartExercise) != null);
    }

    @Test
    public void exerciseOfTheDayOpensTodaysExerciseElseSaysSo() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        MainActivity activity = TestApp.start();
        TestApp.click(activity, R.id.buttonExOfDay);
        // With no exercise of the day stored yet, the first press must end in the server
        // connection error message.
        Dialog dialog = waitForDialog(android.R.id.message);
        assertEquals(activity.getString(R.string.server_connection_error),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();

        DBExercise today = intervalExercise(context, "Today's intervals");
        // Locale.US keeps the yyyy-MM-dd text in ASCII digits whatever the default locale is. The
        // date is today in the local time zone.
        today.setExerciseOfTheDay(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
        ExerciseRepository.getInstance(context).insertExercise(today);
        TestApp.click(activity, R.id.buttonExOfDay);
        Dialog start = waitForDialog(R.id.btnStartExercise);
        assertEquals("Today's intervals", ((TextView) start.findViewById(R.id.lblExerciseDescr)).getText().toString());
    }

    /**
     * The loader looks on its own thread; its answer reaches the screen through the main looper. The
     * dialog sought is the shown one with the view, other than the "Connecting" progress dialog.
     */
    private static Dialog waitForDialog(int viewId) throws InterruptedException {
        // Up to 100 polls of 50 ms, about 5 s, before the test fails.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(50);
            TestApp.idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            View view = dialog == null ? null : dialog.findViewById(viewId);
            if (view != null && dialog.isShowing()
                    && !(view instanceof TextView && ((TextView) view).getText().toString().startsWith("Connecting"))) {
                return dialog;
            }
        }
        throw new AssertionError("no dialog");
    }
}
