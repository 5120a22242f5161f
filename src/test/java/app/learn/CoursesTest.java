package app.learn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioTrack;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.TestApp;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.NotationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import app.db.ExerciseRepository;
import app.settings.CourseLessonPrefs;
import training.ResultReport;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CoursesTest.CapturingAudioTrack.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CoursesTest {

    /** The speaker: keeps how many 16-bit samples each play wrote (44.1 kHz stereo). */
    @Implements(AudioTrack.class)
    public static class CapturingAudioTrack extends ShadowAudioTrack {
        /**
         * Integer rather than int so that null means "nothing was played". It holds only the size
         * of the latest write.
         */
        static Integer written;

        @Implementation
        protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
            written = sizeInShorts;
            return sizeInShorts;
        }
    }

    /**
     * 44100 shorts are 22050 stereo frames, which is 0.5 s at 44.1 kHz. At 120 bpm one beat is 60
     * / 120 = 0.5 s.
     */
    private static final int HALF_SECOND = 44100; // one beat at 120 bpm, stereo samples

    /** Home -> Courses -> topic card {@code topic} -> row {@code lesson} of its lesson list. */
    private static MainActivity openLesson(int topic, int lesson) {
        MainActivity activity = TestApp.start();
        TestApp.click(activity, R.id.buttonCourses);
        LinearLayout cards = activity.findViewById(R.id.topicsCardsLayout);
        // Topic cards are the layout's children in display order, so the index picks the topic.
        cards.getChildAt(topic).performClick();
        TestApp.idle();
        TestApp.clickRow(activity.getWindow().getDecorView(), R.id.lessonsList, lesson);
        // a frame: the new screen is measured and laid out
        org.robolectric.Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return activity;
    }

    private static List<NotationView> staves(ViewGroup container) {
        List<NotationView> views = new ArrayList<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof NotationView) views.add((NotationView) container.getChildAt(i));
        }
        return views;
    }

    /** Draws the staff, then taps it from left to right; gives the lengths of what the taps played. */
    private static Set<Integer> playedAcross(NotationView view) {
        // A zero size means the layout frame in openLesson did not run, and then no tap could hit
        // a note.
        assertTrue(view.getWidth() > 0 && view.getHeight() > 0);
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
        Set<Integer> played = new TreeSet<>();
        // Taps every 4 px at mid-height. The set keeps each distinct length once, so many taps on
        // one zone add a single entry.
        for (int x = 0; x < view.getWidth(); x += 4) {
            // Reset so that a tap which plays nothing leaves nothing to collect.
            CapturingAudioTrack.written = null;
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, view.getHeight() / 2f, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, view.getHeight() / 2f, 0));
            if (CapturingAudioTrack.written != null) played.add(CapturingAudioTrack.written);
        }
        return played;
    }

    @Test
    public void textLessonOpensIsMarkedReadAndItsIntervalsPlayOnTap() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        // Intervals basics, lesson 3 "Perfect intervals": text and the intervals 0, 5, 7, 12
        MainActivity activity = openLesson(0, 2);

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof LessonFragment);
        LinearLayout container = activity.findViewById(R.id.lessonContainer);
        assertEquals(activity.getString(R.string.learn_lesson_intervals_simple_Pall_text1),
                ((TextView) container.getChildAt(2)).getText().toString());
        // Opening the lesson is enough to mark it read, under course key "int_smp" and lesson key
        // "Pall".
        assertTrue(CourseLessonPrefs.isCourseLessonRead(context, "int_smp", "Pall"));

        List<NotationView> staves = staves(container);
        assertEquals(4, staves.size());
        // unison: one zone, the two notes one after the other
        assertEquals(Set.of(2 * HALF_SECOND), playedAcross(staves.get(0)));
        // fourth: up and down (two notes each) and both together (one beat)
        assertEquals(Set.of(HALF_SECOND, 2 * HALF_SECOND), playedAcross(staves.get(1)));
    }

    @Test
    public void chordLessonPlaysBlockChordAndArpeggio() {
        // Chords, lesson 1 "Triads": major, minor, diminished, augmented triad
        MainActivity activity = openLesson(2, 0);

        List<NotationView> staves = staves(activity.findViewById(R.id.lessonContainer));
        assertEquals(4, staves.size());
        // block chord: one beat; arpeggio: three
        assertEquals(Set.of(HALF_SECOND, 3 * HALF_SECOND), playedAcross(staves.get(0)));
    }

    @Test
    public void exerciseLessonStartsItsExercise() {
        // Intervals basics, lesson 4: the perfect intervals exercise (learn mode 34)
        MainActivity activity = openLesson(0, 3);
        // Looked up so its id can be compared with the "exid" argument of the start dialog.
        DBExercise exercise = ExerciseRepository.getInstance(activity).getExerciseByLearnMode(34);

        Fragment startDialog = activity.getSupportFragmentManager().findFragmentByTag("ExerciseStartDialog");
        assertNotNull(startDialog);
        assertEquals((long) exercise.getId(), startDialog.requireArguments().getLong("exid"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Picks button input before starting the exercise.
        dialog.findViewById(R.id.radioInputMethodButtons).performClick();
        dialog.findViewById(R.id.btnStartExercise).performClick();
        TestApp.idle();

        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TrainingFragment"));
    }

    private static void session(Context context, int learnMode, int correct, int incorrect, long time) {
        DBExercise exercise = ExerciseRepository.getInstance(context).getExerciseByLearnMode(learnMode);
        ResultReport report = new ResultReport();
        // The correct count goes to the fourth (5) and the incorrect count to the fifth (7). The
        // rate is correct / (correct + incorrect), e.g. 9 / (9 + 1) = 90%.
        report.recordAnswer(new answer.Interval(5), true, correct);
        report.recordAnswer(new answer.Interval(7), false, incorrect);
        ExerciseRepository.getInstance(context).saveResult(null, exercise, new Date(time), report, null);
    }

    @Test
    public void exerciseLessonPassesWhenItsLastTryScoredNinetyPercent() {
        Context context = org.robolectric.RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        session(context, 34, 9, 1, now);          // lesson 4: 90% -> passed
        session(context, 6, 89, 11, now);         // lesson 10: 89% -> not passed
        // This try is a minute older than the next one, so only the 8 / 10 = 80% try counts for
        // the lesson.
        session(context, 7, 10, 0, now - 60000);  // lesson 11: 100%, then its last try 80% -> not passed
        session(context, 7, 8, 2, now);

        MainActivity activity = TestApp.start();
        TestApp.click(activity, R.id.buttonCourses);
        View card = ((LinearLayout) activity.findViewById(R.id.topicsCardsLayout)).getChildAt(0);
        // 1 of 19 lessons done
        assertEquals("5%", ((TextView) card.findViewById(R.id.topicStatus)).getText().toString());
        card.performClick();
        TestApp.idle();

        ListView lessons = activity.findViewById(R.id.lessonsList);
        assertRow(lessons, 3, "90%", true);
        assertRow(lessons, 9, "89%", false);
        assertRow(lessons, 10, "80%", false);
        // A lesson with no sessions has no rate key at all, rather than a 0%.
        assertFalse(((Map<?, ?>) lessons.getItemAtPosition(5)).containsKey("DATA_KEY_SUCCESS_RATE"));
    }

    private static void assertRow(ListView list, int position, String rate, boolean passed) {
        TextView shown = list.getAdapter().getView(position, null, list).findViewById(R.id.txtViewSuccessRate);
        assertEquals(rate, shown.getText().toString());
        // Green marks a passed lesson and red a failed one. The colour is compared as a resolved
        // int.
        int colour = list.getContext().getColor(passed ? R.color.lesson_item_green : R.color.lesson_item_red);
        assertEquals(colour, shown.getCurrentTextColor());
    }
}
