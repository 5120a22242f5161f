package com.calrilia.eartraining.school.course.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.calrilia.eartrainingpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.sync.AppPreferences;
import app.util.AppUtils;
import courseserver.CourseServer;

@RunWith(RobolectricTestRunner.class)
public class JoinCourseTest {
    private CourseServer server;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, so runs do not clash.
        server = CourseServer.start(0);
    }

    @After
    public void stopServer() {
        // Stopped after every test so its port and threads are released.
        server.stop();
    }

    private void join(JoinCourseActivity activity, String code) {
        ((EditText) activity.findViewById(R.id.courseCode)).setText(code);
        activity.findViewById(R.id.join_course_button).performClick();
        // A 30-second cap, so a server that never answers fails the test instead of hanging it.
        long end = System.currentTimeMillis() + 30000;
        // joinTask turns null once the request has finished; idling the main looper lets its
        // result callback run.
        while (activity.joinTask != null) {
            if (System.currentTimeMillis() > end) fail("no answer from the server");
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void wrongCodeIsRejectedRightCodeJoins() {
        server.addTeacher("teacher@example.org", AppUtils.sha1Hex("teach"), "Ms Cole");
        server.addCourse("teacher@example.org", "EAR123", "Intervals 1", 0L, 0L, "Hello class");
        server.addStudent("ann@example.org", AppUtils.sha1Hex("secret1"), "Ann");
        Application app = (Application) org.robolectric.RuntimeEnvironment.getApplication();
        // Saved with the same SHA-1 hex as the server stores for the student, so the join request
        // is accepted.
        AppPreferences.saveSignIn(app, "ann@example.org", AppUtils.sha1Hex("secret1"));
        JoinCourseActivity activity = Robolectric.buildActivity(JoinCourseActivity.class).setup().get();

        // An unknown code must set the field error and leave no course saved.
        join(activity, "EAR999");
        assertEquals(activity.getString(R.string.school_course_code_invalid),
                ((EditText) activity.findViewById(R.id.courseCode)).getError().toString());
        assertFalse(AppPreferences.hasCourseId(app));

        join(activity, "EAR123");
        assertEquals("Intervals 1", AppPreferences.getCourseName(app));
        assertEquals("Ms Cole", AppPreferences.getTeacherName(app));
        assertEquals(CourseInfoActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The screen closes itself after starting CourseInfoActivity.
        assertTrue(activity.isFinishing());
    }
}
