/*
 * Converts between MIDI note numbers and frequency in equal temperament, with note 69 mapped to
 * the given reference frequency.
 */
package app.pitch2;

public abstract class ValueScaler {

    public static float midiToFrequency(float midi, float referenceFrequency) {
        return (float) (referenceFrequency * Math.pow(2, ((midi - 69) / (float) 12)));
    }

    public static float frequencyToMidi(float frequency, float referenceFrequency) {
        return (float) (69 + 12 * (Math.log(frequency / referenceFrequency) / Math.log(2)));
    }


}
