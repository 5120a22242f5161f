package app.settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;

import com.calrilia.eartraining.settings.SingingRangeActivity;
import com.calrilia.eartrainingpro.R;
import com.calrilia.guitartuner.modes.tuner.TunerIndicatorView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.lang.reflect.Field;

import app.pitch.PitchDetector;
import training.Microphone;

@RunWith(RobolectricTestRunner.class)
public class SingingRangeScreenTest {

    @After
    public void tearDown() {
        // The detector is a process-wide instance. It is stopped and the fake source cleared so
        // that later tests hear nothing left over from this one.
        PitchDetector.getInstance(RuntimeEnvironment.getApplication()).stop();
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void tunerShowsTheSungNote() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before the activity is built, so the screen finds the permission already held.
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Microphone microphone = new Microphone(44100);
        // 69 + 12 * log2(220 / 440) = 69 - 12 = 57.
        microphone.toneHz = 220f;   // A3, MIDI 57
        ShadowAudioRecord.setSource(microphone);

        ActivityController<SingingRangeActivity> controller = Robolectric.buildActivity(SingingRangeActivity.class).setup();
        TunerIndicatorView tuner = controller.get().findViewById(R.id.tunerIndicator);
        // the detector's median window still holds what it heard before: half a second more
        int[] polls = {0};
        Microphone.runUntil(() -> tuner.hasPitch && ++polls[0] > 50);

        // noteIndex is private, so it is read through reflection.
        Field noteIndex = TunerIndicatorView.class.getDeclaredField("noteIndex");
        noteIndex.setAccessible(true);
        assertEquals(57, noteIndex.getInt(tuner));
        controller.pause();
    }
}
