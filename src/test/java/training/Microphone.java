package training;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The device's microphone for the singing tests: a sine tone (or silence) delivered to AudioRecord
 * at the real sample rate, so the pitch detector gets its windows at the pace of a real device.
 */
public class Microphone implements ShadowAudioRecord.AudioRecordSource {

    /** The sung frequency in Hz; 0 is silence. */
    public volatile float toneHz;

    private final int sampleRate;
    private long position;

    public Microphone(int sampleRate) {
        this.sampleRate = sampleRate;
    }

    @Override
    public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
        // Read once, so a change from the test thread applies to whole buffers, never partway
        // through one.
        float hz = toneHz;
        for (int i = 0; i < sizeInShorts; i++) {
            // The phase counts every sample delivered so far, so the sine continues across reads
            // without a jump.
            double phase = 2 * Math.PI * hz * (position + i) / sampleRate;
            // Amplitude 12000 stays well inside the short range of ±32767.
            audioData[offsetInShorts + i] = (short) (hz > 0 ? 12000 * Math.sin(phase) : 0);
        }
        position += sizeInShorts;
        try {
            // Sleeping for the buffer's duration paces delivery at real time: 4410 samples at
            // 44100 Hz take 100 ms.
            Thread.sleep(sizeInShorts * 1000L / sampleRate);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return sizeInShorts;
    }

    /**
     * Runs the main looper until the condition holds (30 s at most), moving the app's clock along
     * with real time (it stands still under Robolectric) in steps of at most 10 ms.
     */
    public static void runUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; !condition.getAsBoolean(); i++) {
            assertTrue("timed out", i < 3000);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    /** SoundPool under Robolectric never reports a load; the device does, at once here. */
    @org.robolectric.annotation.Implements(android.media.SoundPool.class)
    public static class LoadingSoundPool extends org.robolectric.shadows.ShadowSoundPool {
        @org.robolectric.annotation.Implementation
        @Override
        protected synchronized int load(android.content.Context context, int resId, int priority) {
            int id = super.load(context, resId, priority);
            // Reports success at once, so code that waits for the load goes on.
            notifyResourceLoaded(resId, true);
            return id;
        }
    }
}
