package music;

import static org.junit.Assert.assertEquals;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import answer.ScaleAnswer;

@RunWith(RobolectricTestRunner.class)
public class KeyAndScaleTest {

    @Test
    public void keySignatureCountsSharpsAndFlatsOfTheTonic() {
        // The boolean chooses major (true) or minor (false): A major has three sharps, E minor one
        // sharp, F minor four flats.
        assertKey(Accidental.SHARP, 0, new KeySignature(true, Pitch.NOTE_C_4));
        assertKey(Accidental.SHARP, 3, new KeySignature(true, Pitch.NOTE_A_4));
        assertKey(Accidental.FLAT, 3, new KeySignature(true, Pitch.parse("Eb4")));
        assertKey(Accidental.SHARP, 1, new KeySignature(false, Pitch.NOTE_E_4));
        assertKey(Accidental.FLAT, 4, new KeySignature(false, Pitch.NOTE_F_4));
        // a scale whose third note is a major third gives a major key
        assertKey(Accidental.SHARP, 2, new KeySignature(ScaleTypes.majorScale, Pitch.NOTE_D_4));
        assertKey(Accidental.FLAT, 1, new KeySignature(ScaleTypes.harmonicMinorScale, Pitch.NOTE_D_4));
    }

    private static void assertKey(Accidental accidental, int count, KeySignature key) {
        assertEquals(accidental, key.accidental);
        assertEquals(count, key.count);
    }

    @Test
    public void scaleIsBuiltFromItsIntervalsOnTheTonic() {
        // Entry 1 of majorScales, built on D, gives only white keys from D to D.
        Scale dorian = (Scale) ScaleRegistry.majorScales.get(1);
        assertEquals(Arrays.asList(Pitch.parse("D4"), Pitch.parse("E4"), Pitch.parse("F4"), Pitch.parse("G4"),
                        Pitch.parse("A4"), Pitch.parse("B4"), Pitch.parse("C5"), Pitch.parse("D5")),
                dorian.getPitches(Pitch.NOTE_D_4, true));
        // The parsed string lists the intervals above the tonic without the unison, yet the tonic
        // still comes first.
        Scale harmonicMinor = Scale.parse("M2,m3,P4,P5,m6,M7");
        // The boolean adds the octave on top: true ends the Dorian list on D5, while false stops
        // the harmonic minor at G#5.
        assertEquals(Arrays.asList(Pitch.parse("A4"), Pitch.parse("B4"), Pitch.parse("C5"), Pitch.parse("D5"),
                        Pitch.parse("E5"), Pitch.parse("F5"), Pitch.parse("G#5")),
                harmonicMinor.getPitches(Pitch.NOTE_A_4, false));
    }
}
