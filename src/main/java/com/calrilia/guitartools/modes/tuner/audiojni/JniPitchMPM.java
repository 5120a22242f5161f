/*
 * Exposes native pitch detection from the guitaraudiojni library, which is loaded once when this
 * class initializes.
 */
package com.calrilia.guitartools.modes.tuner.audiojni;

public abstract class JniPitchMPM {

    static {
        System.loadLibrary("guitaraudiojni");
    }

    public static native boolean initMPM(float sampleRateHz, int inputSize);

    public static native float getPitchMPM(float[] input);
}
