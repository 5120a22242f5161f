package app.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.widget.TextView;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseGroup;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;
import com.calrilia.eartraining.serverservices.ServerSyncDiagnosisActivity;
import com.calrilia.eartrainingpro.R;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import com.calrilia.eartraining.TestApp;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.URL;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.util.AppUtils;
import courseserver.CourseServer;
import training.ResultReport;

/** One background sync pass up (local result and custom exercise), then one down (server's group, exercise, result). */
@RunWith(RobolectricTestRunner.class)
public class SyncPassTest {
    private CourseServer server;
    private Context context;

    @Before
    public void freshProcess() throws Exception {
        // A sync thread from an earlier test in this JVM has to end before its state is reset.
        stopSession();
        // FirebaseAuth keeps its singleton in a private static field; clearing it makes this test
        // sign in again.
        Field auth = FirebaseAuth.class.getDeclaredField("instance");
        auth.setAccessible(true);
        auth.set(null, null);
        TestApp.freshDatabase();
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the system pick a free port.
        server = CourseServer.start(0);
    }

    @After
    public void stop() throws Exception {
        // The session stops first, while the server its thread talks to is still up.
        stopSession();
        server.stop();
    }

    /** Ends the sync thread a previous sign-in started in this process (it stops on an interrupt while it sleeps). */
    private static void stopSession() throws Exception {
        Field field = AppSession.class.getDeclaredField("thread");
        field.setAccessible(true);
        Thread thread = (Thread) field.get(null);
        // Up to 100 rounds of interrupt plus a 100 ms join, about 10 seconds, since an interrupt
        // that arrives outside the sleep does not stop the thread.
        for (int i = 0; thread != null && thread.isAlive() && i < 100; i++) {
            thread.interrupt();
            thread.join(100);
        }
        // Clearing both statics makes the next AppSession.start build a new session and thread.
        field.set(null, null);
        AppSession.instance = null;
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // A 90-second deadline; the failure message carries the session's last sync message.
        long end = System.currentTimeMillis() + 90000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail(what + "; last sync message: " + (AppSession.instance == null ? null : AppSession.instance.lastMessage));
            // Idling runs what the sync thread posts to the main thread, such as status and log
            // updates.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A final idle runs what the step that met the condition queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Map<String, Object> remote(DatabaseReference ref) {
        Map<String, Object> values = new HashMap<>();
        // fetchValue fills the map; any status other than OK fails the test.
        assertEquals(ValueWaiter.ReadStatus.OK, ValueWaiter.fetchValue(ref, values, "test"));
        return values;
    }

    @Test
    public void onePassUpThenOnePassDown() throws Exception {
        ExerciseRepository repo = ExerciseRepository.getInstance(context);
        DBExercise template = Exercise.loadExercisesByType(context, Exercise.TrainingType.INTERVALS, false).get(0).getDbExercise();
        DBExercise custom = new DBExercise();
        custom.setTitle("My fourths");
        custom.setTrainingType(template.getTrainingType());
        custom.setParams(template.getParams());
        custom.setCustom(1);
        custom.setArchived(0);
        custom.setLastUpdateDate(-1L);
        repo.insertExercise(custom);
        ResultReport report = new ResultReport();
        report.recordAnswer(Exercise.loadExercisesByType(context, Exercise.TrainingType.INTERVALS, false).get(0)
                .nextQuestion(context, Integer.MAX_VALUE).getChoice(), true, 1);
        // A fixed date, so the server copy's "t" can be compared exactly below.
        DBExerciseResult local = repo.saveResult(null, custom, new Date(1700000000000L), report, null);
        repo.syncResults();

        server.addStudent("sync@example.org", AppUtils.sha1Hex("secret9"), "Sync");
        // The stored sign-in uses the same password hash as the server's student record.
        AppPreferences.saveSignIn(context, "sync@example.org", AppUtils.sha1Hex("secret9"));
        AppSession.start(context);
        // A status beginning with "idle" is taken as the end of the first pass.
        await("first pass", () -> AppSession.instance.statusText != null && AppSession.instance.statusText.startsWith("idle"));

        // up: the custom exercise and its result are on the server, the result under the exercise's key
        String uid = AppSession.instance.userId;
        DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        DBExercise customNow = repo.loadExercise(custom.getId());
        assertNotNull(customNow.getServerId());
        // Custom exercises are stored under userexercises/uid, keyed by their server id.
        assertEquals("My fourths", ((Map<?, ?>) remote(root.child("userexercises").child(uid)).get(customNow.getServerId())).get("title"));
        DBExerciseResult sent = repo.loadResult(local.getId());
        assertEquals(ExerciseRepository.SyncStatus.SYNCED_TO_FIREBASE.getValue(), (int) sent.getSyncStatus());
        Map<String, Object> sentRemote = remote(root.child("results").child(uid).child(sent.getServerId()));
        // "e" holds the exercise's server id, not its local id.
        assertEquals(customNow.getServerId(), sentRemote.get("e"));
        assertEquals(1700000000000L, sentRemote.get("t"));
        assertTrue(remote(root.child("resultIDs").child(uid)).containsValue(sent.getServerId()));

        // down: the user joins a teacher's course, the teacher adds an exercise (a group with it), the backend a result of it
        server.addTeacher("teacher@example.org", AppUtils.sha1Hex("teach"), "Teacher");
        String courseId = server.addCourse("teacher@example.org", "ABC", "Choir", 0, 0, "");
        // Joining goes through the course server's HTTP endpoint; opening and closing the stream
        // is enough to send the request.
        new URL(System.getProperty(CourseServer.URL_PROPERTY) + "joincourse?action=1&coursecode=ABC&username=sync@example.org&pwdhash="
                + AppUtils.sha1Hex("secret9")).openStream().close();
        String x1 = server.addExercise("ABC", "Week 1", template.getTrainingType(), template.getParams(), "Class thirds");
        Map<String, Object> detail = new HashMap<>();
        detail.put("me", "m3");
        detail.put("c", 4L);
        detail.put("i", 1L);
        Map<String, Object> result = new HashMap<>();
        result.put("t", 1700000500000L);
        result.put("l", 60L);
        result.put("e", x1);
        result.put("a", "web");
        result.put("c", 1L);
        result.put("d", Collections.singletonList(detail));
        // The result is written under results and its key under resultIDs, the same two places the
        // upload filled.
        root.child("results").child(uid).child("r1").setValue(result, null);
        root.child("resultIDs").child(uid).push().setValue("r1", null);

        // the diagnosis screen's "sync now" runs the next pass and shows its log and counts
        ServerSyncDiagnosisActivity diagnosis = Robolectric.buildActivity(ServerSyncDiagnosisActivity.class).setup().get();
        diagnosis.findViewById(R.id.btnSyncNow).performClick();
        TextView log = diagnosis.findViewById(R.id.txtServerSyncLog);
        // The log line marks the end of the pass that sync now started.
        await("second pass", () -> log.getText().toString().contains("-- Sync finished"));

        DBExerciseGroup localGroup = null;
        // The course's group is found by its course id.
        for (DBExerciseGroup g : repo.loadAllExerciseGroups())
            if (courseId.equals(g.getCourseId())) localGroup = g;
        assertNotNull(localGroup);
        DBExercise down = repo.getExerciseByServerId(x1);
        assertEquals("Class thirds", down.getTitle());
        assertEquals((long) localGroup.getId(), down.getGroupId());
        List<DBExerciseResult> downResults = repo.getResultsForExercise(down.getId());
        assertEquals(1, downResults.size());
        assertEquals("r1", downResults.get(0).getServerId());
        // The server's "l" of 60 becomes the local duration.
        assertEquals(60, (int) downResults.get(0).getDuration());
        List<DBExerciseResultDetail> details = repo.getDetailsForResult(downResults.get(0));
        assertEquals("m3", details.get(0).getMusicElement());
        assertEquals(4, details.get(0).getCorrect());

        // 2 is the uploaded local result plus r1.
        assertEquals("Synced results 2", ((TextView) diagnosis.findViewById(R.id.serverSyncedResults)).getText().toString());
        // Two results with one detail each give 2 details.
        assertEquals("Results 2 (2 details)", ((TextView) diagnosis.findViewById(R.id.localResults)).getText().toString());
    }
}
