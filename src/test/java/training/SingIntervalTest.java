package training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.TestApp;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;
import com.calrilia.eartrainingpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import answer.Interval;
import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.exercise.ExerciseNavigator;
import app.exercise.Question;
import app.pitch.PitchDetector;
import app.pitch2.ValueScaler;
import app.settings.SingingRangeFragment;
import app.settings.TrainingSettings;
import app.sound.SoundPlayerManager;
import app.sound.SoundsInitFragment;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = Microphone.LoadingSoundPool.class)
public class SingIntervalTest {

    private final Microphone microphone = new Microphone(44100);
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        ShadowAudioRecord.setSource(microphone);
        // The sound player is one per process: a fresh one loads its notes through this test's SoundPool
        // (the stock shadow's load is not thread-safe and can leave an earlier test's player stuck).
        Field player = SoundPlayerManager.class.getDeclaredField("instance");
        player.setAccessible(true);
        player.set(null, null);
    }

    private long singIntervalExerciseId() {
        return ExerciseRepository.getInstance(app)
                .getExercisesByType(Exercise.TrainingType.SING_INTERVAL).keySet().iterator().next();
    }

    @After
    public void tearDown() {
        PitchDetector.getInstance(app).stop();
        ShadowAudioRecord.clearSource();
    }

    /** The frequency of the interval's second note from the question's base note. */
    private static float targetHz(Fragment training) throws Exception {
        Field field = TrainingFragment.class.getDeclaredField("question");
        field.setAccessible(true);
        Question question = (Question) field.get(training);
        int midi = ((Interval) question.getChoice()).transpose(question.answer).midiNumber();
        return ValueScaler.midiToFrequency(midi, 440f);
    }

    /** Sings at the frequency once the question has played and waits for the judgement. */
    private String singAndJudge(MainActivity activity, float hz) throws InterruptedException {
        microphone.toneHz = hz;
        activity.findViewById(R.id.btnStartSinging).performClick();
        View next = activity.findViewById(R.id.btnNext);
        Microphone.runUntil(() -> next.getVisibility() == View.VISIBLE);
        return ((TextView) activity.findViewById(R.id.textViewTrainingCaption)).getText().toString();
    }

    @Test
    public void sungIntervalIsJudgedByItsPitchAndSaved() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = TestApp.start();
        long exerciseId = singIntervalExerciseId();
        Exercise exercise = Exercise.loadExercise(activity, exerciseId);

        // the start dialog of a singing exercise, two questions
        ExerciseNavigator.navigateToExercise(null, activity, exercise);
        TestApp.idle();
        Dialog startDialog = ShadowDialog.getLatestDialog();
        ((EditText) startDialog.findViewById(R.id.editTextQuestionCount)).setText("2");
        startDialog.findViewById(R.id.btnStartExercise).performClick();
        TestApp.idle();

        // no voice range yet: the range screen comes first and starts the exercise once saved
        Fragment range = activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment);
        assertTrue(range instanceof SingingRangeFragment);
        ((Spinner) activity.findViewById(R.id.spinnerLowestNote)).setSelection(48 - 40);   // C3
        ((Spinner) activity.findViewById(R.id.spinnerHighestNote)).setSelection(67 - 40);  // G4
        activity.findViewById(R.id.btnOK).performClick();
        TestApp.idle();
        assertEquals(67, TrainingSettings.getSingingRangeMax(app, -1));

        // the voice sounds load, then the singing session runs
        Microphone.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TrainingFragment") != null);
        Fragment training = activity.getSupportFragmentManager().findFragmentByTag("TrainingFragment");
        assertTrue(training instanceof TrainingFragment);

        assertEquals("Correct", singAndJudge(activity, targetHz(training)));

        activity.findViewById(R.id.btnNext).performClick();
        TestApp.idle();
        // a semitone above the target is outside the tolerance
        float wrongHz = targetHz(training) * (float) Math.pow(2, 1 / 12.0);
        assertEquals("Wrong", singAndJudge(activity, wrongHz));

        int correct = 0, incorrect = 0;
        for (DBExerciseResultDetail detail : ExerciseRepository.getInstance(app).getDetailsForResult(
                ExerciseRepository.getInstance(app).getLatestResultForExercise(exerciseId))) {
            correct += detail.getCorrect();
            incorrect += detail.getIncorrect();
        }
        assertEquals(1, correct);
        assertEquals(1, incorrect);

        // after the last question the results replace the session
        activity.findViewById(R.id.btnNext).performClick();
        TestApp.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TrainingFragment"));
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TrainingResultFragment"));
    }

    @Test
    public void microphoneAnswerIsRelayedToTheSingingStart() throws Exception {
        TrainingSettings.setSingingRangeMinMidi(app, 48);
        TrainingSettings.setSingingRangeMaxMidi(app, 67);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        Exercise exercise = Exercise.loadExercise(activity, singIntervalExerciseId());

        // refused: the session does not start
        ExerciseNavigator.navigate(activity, exercise);
        TestApp.idle();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        controller.resume();
        TestApp.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TrainingFragment"));

        // allowed: the voice sounds load and the session starts
        ExerciseNavigator.navigate(activity, exercise);
        TestApp.idle();
        request = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        controller.pause();
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        controller.resume();
        Microphone.runUntil(() -> activity.getSupportFragmentManager().findFragmentByTag("TrainingFragment") != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("TrainingFragment").isResumed());
    }

    @Test
    public void leavingTheVoiceSoundsLoadingStartsNoSession() throws Exception {
        TrainingSettings.setSingingRangeMinMidi(app, 48);
        TrainingSettings.setSingingRangeMaxMidi(app, 67);
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MainActivity activity = TestApp.start();
        // an exception on the loading thread would end the app on a device
        List<Throwable> crashes = new CopyOnWriteArrayList<>();
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        try {
            ExerciseNavigator.navigate(activity, Exercise.loadExercise(activity, singIntervalExerciseId()));
            TestApp.idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.main_fragment) instanceof SoundsInitFragment);
            activity.onBackPressed();
            TestApp.idle();
            // the sounds load on, then the loading thread ends
            Microphone.runUntil(() -> SoundsInitFragment.isVocalReady(app) || !crashes.isEmpty());
            Thread.sleep(500);
            TestApp.idle();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
        assertEquals(Collections.emptyList(), crashes);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TrainingFragment"));
    }
}
