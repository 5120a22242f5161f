package app.sound;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioTrack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import music.Pitch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SoundPathTest.CapturingAudioTrack.class)
public class SoundPathTest {

    /** Keeps the 16-bit samples the app writes to the AudioTrack (the stock shadow drops them). */
    @Implements(AudioTrack.class)
    public static class CapturingAudioTrack extends ShadowAudioTrack {
        /**
         * Holds only the range of the latest write.
         */
        static short[] written;

        @Implementation
        protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
            // A copy, so the test keeps the samples even if the app later reuses its array.
            written = Arrays.copyOfRange(audioData, offsetInShorts, offsetInShorts + sizeInShorts);
            return sizeInShorts;
        }
    }

    private static List<List<Pitch>> groups(Pitch... notes) {
        List<List<Pitch>> groups = new ArrayList<>();
        for (Pitch note : notes) {
            List<Pitch> group = new ArrayList<>();
            group.add(note);
            groups.add(group);
        }
        return groups;
    }

    private static int peak(short[] pcm, int from, int to) {
        int peak = 0;
        for (int i = from; i < to; i++) {
            // The int holds Math.abs of any short, 32768 included, without overflow.
            peak = Math.max(peak, Math.abs(pcm[i]));
        }
        return peak;
    }

    @Test
    public void melodicIntervalIsRenderedFromTheSamplesAndPlayed() {
        Context context = RuntimeEnvironment.getApplication();
        AudioTrackPlayer player = SoundPlayerManager.getInstance(context).getTrackPlayer();

        // C4 then G4, one beat each at 120 bpm: 2 x 0.5 s of 44.1 kHz stereo
        player.prepareNoteGroups(0, groups(Pitch.NOTE_C_4, Pitch.NOTE_G_4), 120, false);
        long millis = player.playBuffer(null, 0);

        short[] pcm = CapturingAudioTrack.written;
        // Two beats of 500 ms each give 1000 ms.
        assertEquals(1000, millis);
        // 88200 shorts are 44100 stereo frames, which is 1 s.
        assertEquals(2 * 44100, pcm.length);
        // Each half carries one note. 4000 is the floor that counts as audible.
        assertTrue(peak(pcm, 0, 44100) > 4000);
        assertTrue(peak(pcm, 44100, 88200) > 4000);

        // the same buffer id re-rendered with longer beats: what the 1 s samples leave free is silence,
        // not the earlier rendering
        player.prepareNoteGroups(0, groups(Pitch.NOTE_C_4, Pitch.NOTE_C_4, Pitch.NOTE_C_4,
                Pitch.NOTE_C_4, Pitch.NOTE_C_4, Pitch.NOTE_C_4), 120, false);
        // At 40 bpm a beat is 1.5 s = 66150 frames = 132300 shorts, so two beats are 2 x 132300.
        player.prepareNoteGroups(0, groups(Pitch.NOTE_G_4, Pitch.NOTE_G_4), 40, false);
        player.playBuffer(null, 0);

        pcm = CapturingAudioTrack.written;
        assertEquals(2 * 132300, pcm.length);
        // The second note starts at 132300 shorts, which is 1.5 s.
        assertTrue(peak(pcm, 132300, 132300 + 44100) > 4000);
        // From 88200 (1 s, where the first sample ends) to 132300 the output must be zero,
        // although the six-note rendering had sound there.
        assertEquals(0, peak(pcm, 88200, 132300));

        player.clearBuffers();
        // clearBuffers also drops buffer 0.
        assertTrue(!player.hasAudio(0));
    }

    @Test
    public void widerRangeLoadsEveryNoteMissingAroundTheLoadedOnes() {
        SoundPlayer soundPlayer = SoundPlayerManager.getInstance(RuntimeEnvironment.getApplication()).getSoundPlayer();
        soundPlayer.waitForInit(); // the default range 48..83 is loaded at start

        // Widening to the full range must load the notes below 48 and above 83, not only the ones
        // already loaded.
        soundPlayer.loadRange(SoundPlayerManager.minNote, SoundPlayerManager.maxNote);

        for (int note = SoundPlayerManager.minNote; note <= SoundPlayerManager.maxNote; note++) {
            assertTrue("note " + note, soundPlayer.soundIds.containsKey(note));
        }
    }
}
