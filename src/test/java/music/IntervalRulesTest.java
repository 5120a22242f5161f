package music;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;

/**
 * Each case uses the Android application context that Robolectric provides, which describe and
 * getName read.
 */
@RunWith(RobolectricTestRunner.class)
public class IntervalRulesTest {

    @Test
    public void intervalBetweenPitchesIsNamedByLetterStepsAndSemitones() {
        Context context = RuntimeEnvironment.getApplication();
        // C4 to F#4 spans a fourth of 6 semitones, C4 to Gb4 a fifth of 6 semitones
        Interval fourth = Interval.ofNumber(Interval.IntervalNumber.FOURTH, 6, Interval.Direction.ASCENDING);
        Interval fifth = Interval.ofNumber(Interval.IntervalNumber.FIFTH, 6, Interval.Direction.ASCENDING);
        assertEquals("augmented fourth", fourth.describe(context, Locale.ENGLISH));
        // Short names put a quality letter before the number: A for augmented, d for diminished.
        assertEquals("A4", fourth.getName(context));
        assertEquals("d5", fifth.getName(context));
        // The spelling follows the letter steps: both notes are the same key, but the fourth lands
        // on F and takes a sharp, while the fifth lands on G and takes a flat.
        assertEquals(Pitch.parse("F#4"), fourth.noteAbove(Pitch.NOTE_C_4));
        assertEquals(Pitch.parse("Gb4"), fifth.noteAbove(Pitch.NOTE_C_4));
    }

    @Test
    public void noteAboveSpellsTheAccidentalAndFollowsTheDirection() {
        assertEquals(Pitch.parse("Eb4"), Interval.parse("m3", null).noteAbove(Pitch.NOTE_C_4));
        // A leading minus makes the interval descending, so a major third down from C4 is Ab3.
        assertEquals(Pitch.parse("Ab3"), Interval.parse("-M3", null).noteAbove(Pitch.NOTE_C_4));
        // From A4 the third passes C, so the octave number rises to 5.
        assertEquals(Pitch.parse("C#5"), Interval.parse("M3", null).noteAbove(Pitch.parse("A4")));
        assertEquals(Pitch.parse("F3"), Interval.parse("-P5", null).noteAbove(Pitch.NOTE_C_4));
    }

    @Test
    public void chordIsBuiltFromItsIntervalStackAndInverted() {
        // With the unison added, the root itself is the first note, followed by the three stacked
        // notes.
        IntervalStack dominant = ChordSpecCatalog.DOMINANT7_SPEC.withUnison();
        assertEquals(Arrays.asList(Pitch.parse("G4"), Pitch.parse("B4"), Pitch.parse("D5"), Pitch.parse("F5")),
                dominant.toNotes(Pitch.parse("G4")));
        // first inversion: the root goes up an octave
        assertEquals(Arrays.asList(Pitch.parse("E4"), Pitch.parse("G4"), Pitch.parse("C5")),
                ChordSpecCatalog.MAJOR_SPEC.withUnison().rotate(1).toNotes(Pitch.NOTE_C_4));
        // Letter steps are kept even when this needs a double flat: the top note is Bbb4, not A4.
        assertEquals(Arrays.asList(Pitch.parse("C4"), Pitch.parse("Eb4"), Pitch.parse("Gb4"), Pitch.parse("Bbb4")),
                ChordSpecCatalog.DIMINISHED7_SPEC.withUnison().toNotes(Pitch.NOTE_C_4));
    }

    @Test
    public void midiNumbersAreSpelledWithSharpsOrByKey() {
        // MIDI 61 is one key, spelled C#4 or Db4 depending on the accidental requested.
        assertEquals(Pitch.parse("C#4"), Pitch.fromMidiSharp(61));
        assertEquals(Pitch.parse("Db4"), Pitch.fromMidi(61, Accidental.FLAT));
        assertEquals(Pitch.parse("Ab3"), Pitch.fromMidiByKey(56, true));
        assertEquals(61, Pitch.parse("C#4").midiNumber());
        // both list kinds the training screens pass: MIDI numbers and TrainingNotes
        assertEquals(Arrays.asList(Pitch.parse("Cn4"), Pitch.parse("F#4")), Pitch.fromMidiList(Arrays.asList(60, 66)));
        assertEquals(Arrays.asList(Pitch.parse("Cn4"), Pitch.parse("F#4")),
                Pitch.fromMidiList(Arrays.asList(new TrainingNote(60), new TrainingNote(66))));
    }
}
