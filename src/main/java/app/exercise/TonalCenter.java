/*
 * Builds the four-voice chords of a short cadence that sets up a key for a given scale and tonic,
 * and measures how far those chords reach around the tonic. Each constant is one cadence, with a
 * string resource for its label. buildVoicings assembles that cadence's chords in playing order,
 * and spanBelow and spanAbove rebuild them on MIDI 60 to find the extreme notes.
 */
package app.exercise;

import com.calrilia.eartrainingpro.R;

import answer.ScaleAnswer;

import music.Pitch;
import music.Intervals;

import java.util.ArrayList;
import java.util.List;

public enum TonalCenter {

    IV_V_I(R.string.tonal_exercise_tonal_center_sound_IV_V_I),
    V_I(R.string.tonal_exercise_tonal_center_sound_V_I),
    ii_V_I(R.string.tonal_exercise_tonal_center_sound_ii_V_I),
    ii7_V7_IM7(R.string.tonal_exercise_tonal_center_sound_ii7_V7_IM7),
    I(R.string.tonal_exercise_tonal_center_sound_I);

    public final int stringId;

    TonalCenter(int stringId) {
        this.stringId = stringId;
    }


    /**
     * Returns one four-pitch list per chord, ending on a tonic chord. Degrees two to seven are the
     * tonic's MIDI number plus successive prefix sums of the scale intervals, from sums[0] for the
     * second up to sums[5] for the seventh, so the scale needs at least six sums.
     */
    public List buildVoicings(ScaleAnswer scaleAnswer, Pitch tonic) {

        boolean startWithFourth = scaleAnswer.startsWithFourth();

        List voicings = new ArrayList<>();
        int[] intervals = scaleAnswer.getIntervals(false);
        int[] sums = Intervals.prefixSums(intervals);
        int base = tonic.midiNumber();

        // The tonic doubled an octave lower is the bass of the tonic chord.
        Pitch scaleStartPitch = tonic.shiftOctave(-1);
        Pitch scale2 = Pitch.fromMidiByKey(base + sums[0], startWithFourth);
        Pitch scale3 = Pitch.fromMidiByKey(base + sums[1], startWithFourth);
        Pitch scale4 = Pitch.fromMidiByKey(base + sums[2], startWithFourth);
        Pitch scale5 = Pitch.fromMidiByKey(base + sums[3], startWithFourth);
        Pitch scale6 = Pitch.fromMidiByKey(base + sums[4], startWithFourth);
        Pitch scale7 = Pitch.fromMidiByKey(base + sums[5], startWithFourth);

        List I = new ArrayList();
        I.add(scaleStartPitch);
        I.add(tonic);
        I.add(scale3);
        I.add(scale5);

        List ii = new ArrayList();
        ii.add(scale2.shiftOctave(-1));
        ii.add(scale2);
        ii.add(scale4);
        ii.add(scale6);

        List IV_72 = new ArrayList();
        IV_72.add(scale4.shiftOctave(-1));
        IV_72.add(tonic);
        IV_72.add(scale4);
        IV_72.add(scale6);

        List V_72 = new ArrayList();
        V_72.add(scale5.shiftOctave(-1));
        V_72.add(scale7.shiftOctave(-1));
        V_72.add(scale2);
        V_72.add(scale5);

        // Only this cadence's chords are added, and ii7_V7_IM7 builds its own seventh-chord
        // voicings below.
        switch (this) {
            case I:
                voicings.add(I);
                break;
            case V_I:
                voicings.add(V_72);
                voicings.add(I);
                break;
            case ii_V_I:
                voicings.add(ii);
                voicings.add(V_72);
                voicings.add(I);
                break;
            case IV_V_I:
                voicings.add(IV_72);
                voicings.add(V_72);
                voicings.add(I);
                break;
            case ii7_V7_IM7:
                List ii7 = new ArrayList();
                ii7.add(scale2.shiftOctave(-1));
                ii7.add(tonic);
                ii7.add(scale4);
                ii7.add(scale6);

                List V4 = new ArrayList();
                V4.add(scale5.shiftOctave(-2));
                V4.add(scale7.shiftOctave(-1));
                V4.add(scale4);
                V4.add(scale5);

                List IM7 = new ArrayList();
                IM7.add(tonic.shiftOctave(-1));
                IM7.add(scale7.shiftOctave(-1));
                IM7.add(scale3);
                IM7.add(scale5);

                voicings.add(ii7);
                voicings.add(V4);
                voicings.add(IM7);
                break;
        }

        return voicings;
    }

    /**
     * Returns the semitones from the tonic down to the lowest note of any chord, never negative
     * because the search starts at the tonic. Fixing the tonic at MIDI 60 makes the result depend
     * only on the scale. With the fifth 7 semitones up and an octave shift of 12, ii7_V7_IM7
     * reaches 60 + 7 − 24 = 43, giving 17.
     */
    public int spanBelow(ScaleAnswer scaleAnswer) {
        int lowestLimit = 60;
        int lowestPitch = lowestLimit;
        Pitch tonic = Pitch.fromMidiSharp(lowestLimit); // to always be 1 = 'do'
        List<List<Pitch>> tonalSetups = buildVoicings(scaleAnswer, tonic); // 1 = do; always
        for (List<Pitch> tonalSetup : tonalSetups) {
            for (Pitch p : tonalSetup) {
                if (p.midiNumber() < lowestPitch) {
                    lowestPitch = p.midiNumber();
                }
            }
        }

        return tonic.midiNumber() - lowestPitch;
    }

    /**
     * Same scan for the highest note: with the sixth 9 semitones up, ii_V_I peaks at 69 and
     * returns 9.
     */
    public int spanAbove(ScaleAnswer scaleAnswer) {
        int highestLimit = 60;
        int highestPitch = highestLimit;
        Pitch tonic = Pitch.fromMidiSharp(highestLimit); // to always be 1 = 'do'
        List<List<Pitch>> tonalSetups = buildVoicings(scaleAnswer, tonic); // 1 = do; always
        for (List<Pitch> tonalSetup : tonalSetups) {
            for (Pitch p : tonalSetup) {
                if (p.midiNumber() > highestPitch) {
                    highestPitch = p.midiNumber();
                }
            }
        }

        return highestPitch - tonic.midiNumber();
    }
}
