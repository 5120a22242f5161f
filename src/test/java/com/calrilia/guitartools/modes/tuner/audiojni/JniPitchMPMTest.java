package com.calrilia.guitartools.modes.tuner.audiojni;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JniPitchMPMTest {

    // as PitchDetector uses it: first rate of its list, 1024-sample window
    private static final int SAMPLE_RATE = 44100;
    private static final int WINDOW = 1024;

    @Test
    public void sineTonesGiveTheirFrequency() {
        // Initialised with the same rate and window as the buffers passed below.
        assertTrue(JniPitchMPM.initMPM(SAMPLE_RATE, WINDOW));
        for (double hz : new double[] {110, 220, 440}) {
            float[] samples = new float[WINDOW];
            for (int i = 0; i < WINDOW; i++) {
                // Amplitude 0.5; at 440 Hz the 1024-sample window holds about 10.2 cycles, at 110
                // Hz about 2.55.
                samples[i] = (float) (0.5 * Math.sin(2 * Math.PI * hz * i / SAMPLE_RATE));
            }
            float pitch = JniPitchMPM.getPitchMPM(samples);
            // Error in cents is 1200 * log2(pitch / hz); the limit is 3, so 441 Hz against 440
            // (about 3.9 cents) would fail.
            assertEquals("cents off at " + hz + " Hz", 0, 1200 * Math.log(pitch / hz) / Math.log(2), 3);
        }
    }

    @Test
    public void silenceGivesNoPitch() {
        assertTrue(JniPitchMPM.initMPM(SAMPLE_RATE, WINDOW));
        // An all-zero window yields -1, meaning no pitch found.
        assertEquals(-1f, JniPitchMPM.getPitchMPM(new float[WINDOW]), 0f);
    }
}
