/*
 * Derives a key signature, meaning a sharp-or-flat kind and a count, from a tonic and a
 * major/minor flag. It finds the tonic's position in fixed circle-of-fifths lists of octave-1
 * pitches. The two convenience constructors only work out the major flag, from a ScaleAnswer or a
 * Scale, and then delegate. Tonics absent from the lists throw, and signatures compare and hash by
 * all three fields.
 */
package music;

import answer.ScaleAnswer;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class KeySignature implements Serializable {
    public final Accidental accidental;
    public final int count;
    public final boolean isMajor;

    public KeySignature(ScaleAnswer scale, Pitch tonic) {
        // The scale counts as major when its interval at index 1 spans 4 semitones.
        this(scale.toIntervals()[1].getSemitones() == 4, tonic);
    }

    @Override
    public boolean equals(Object object) {
        if (object instanceof KeySignature) {
            KeySignature o = (KeySignature) object;
            if (isMajor != o.isMajor)
                return false;
            if (accidental != o.accidental)
                return false;
            if (count != o.count)
                return false;
            return true;
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // The three parts add up at separate magnitudes (100 or 200, 1000 or 2000, then the count
        // 0 to 7), so different signatures get different values. Any accidental other than SHARP
        // counts as 2000.
        int result = isMajor ? 100 : 200;
        result += (accidental == Accidental.SHARP ? 1000 : 2000);
        result += count;
        return ((Integer) result).hashCode();
    }

    public KeySignature(Scale scale, Pitch tonic) {
        this(scale.isMajor(), tonic);
    }

    /**
     * The index in each list is the number of sharps or flats. For example, D major sits at index
     * 2 of the sharp list, giving two sharps. C major is at index 0 of both major lists, and A
     * minor is at index 0 of both minor lists.
     */
    static private final List SHARP_MAJOR_KEYS = Arrays.asList(new Pitch[] { Pitch.NOTE_C_1, Pitch.NOTE_G_1, Pitch.NOTE_D_1, Pitch.NOTE_A_1, Pitch.NOTE_E_1, Pitch.NOTE_B_1, Pitch.NOTE_FSHARP_1, Pitch.NOTE_CSHARP_1, });
    static private final List FLAT_MAJOR_KEYS = Arrays.asList(new Pitch[] { Pitch.NOTE_C_1, Pitch.NOTE_F_1, Pitch.NOTE_BFLAT_1, Pitch.NOTE_EFLAT_1, Pitch.NOTE_AFLAT_1, Pitch.NOTE_DFLAT_1, Pitch.NOTE_GFLAT_1, Pitch.NOTE_CFLAT_1, });

    static private final List SHARP_MINOR_KEYS = Arrays.asList(new Pitch[] { Pitch.NOTE_A_1, Pitch.NOTE_E_1, Pitch.NOTE_B_1, Pitch.NOTE_FSHARP_1, Pitch.NOTE_CSHARP_1, Pitch.NOTE_GSHARP_1, Pitch.NOTE_DSHARP_1, Pitch.NOTE_ASHARP_1, });

    static private final List FLAT_MINOR_KEYS = Arrays.asList(new Pitch[] { Pitch.NOTE_A_1, Pitch.NOTE_D_1, Pitch.NOTE_G_1, Pitch.NOTE_C_1, Pitch.NOTE_F_1, Pitch.NOTE_BFLAT_1, Pitch.NOTE_EFLAT_1, Pitch.NOTE_AFLAT_1, });

    public KeySignature(boolean isMajor, Pitch tonic) {
        this.isMajor = isMajor;
        // The tonic is rebuilt in octave 1 with NATURAL turned into null. indexOf matches with
        // equals, so it can only succeed against the list constants when the pitch has this form.
        tonic = new Pitch(tonic.note, 1, (tonic.accidental == Accidental.NATURAL ? null : tonic.accidental));
        if (isMajor) {
            // The sharp list is searched first, so C major and A minor come out as SHARP with a
            // count of 0.
            int index = SHARP_MAJOR_KEYS.indexOf(tonic);
            if (index >= 0) {
                accidental = Accidental.SHARP;
                count = index;
            }
            else {
                index = FLAT_MAJOR_KEYS.indexOf(tonic);
                if (index >= 0) {
                    accidental = Accidental.FLAT;
                    count = index;
                }
                else {
                    // This branch is reached by tonics in neither list, such as G-sharp major,
                    // which lies beyond C-sharp in the sharp list.
                    throw new RuntimeException("keySig ctor " + tonic.toLocalizedNameWithOctave(null) + (isMajor ? " major" : " minor"));
                }
            }
        }
        else {
            int index = SHARP_MINOR_KEYS.indexOf(tonic);
            if (index >= 0) {
                accidental = Accidental.SHARP;
                count = index;
            }
            else {
                // Example: A-flat minor is at index 7 of the flat list, giving seven flats.
                // D-sharp minor is found earlier, at index 6 of the sharp list.
                index = FLAT_MINOR_KEYS.indexOf(tonic);
                if (index >= 0) {
                    accidental = Accidental.FLAT;
                    count = index;
                }
                else {
                    throw new RuntimeException("keySig ctor " + tonic.toLocalizedNameWithOctave(null) + (isMajor ? " major" : " minor"));
                }
            }
        }
    }
}
