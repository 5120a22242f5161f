package app.settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CourseLessonPrefsTest {

    @Test
    public void lessonReadMarkIsStoredPerCourseAndLesson() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(CourseLessonPrefs.isCourseLessonRead(context, "c1", "l2"));

        CourseLessonPrefs.setCourseLessonRead(context, "c1", "l2", true);

        assertTrue(CourseLessonPrefs.isCourseLessonRead(context, "c1", "l2"));
        assertFalse(CourseLessonPrefs.isCourseLessonRead(context, "c1", "l3"));
        assertFalse(CourseLessonPrefs.isCourseLessonRead(context, "c2", "l2"));
    }
}
