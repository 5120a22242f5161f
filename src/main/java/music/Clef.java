/*
 * Models a clef as a letter, a staff line and an octave shift between -2 and +2, with named
 * constants for the fourteen standard clefs. getBasePitch gives the letter's reference pitch,
 * adjusted by the octave shift. getBottomPitch moves that pitch to the middle line, and the
 * fifth-up and fifth-down pitches are derived from that result. encode and parse convert a clef to
 * and from a short string made of the letter ordinal, the line digit and an optional shift letter.
 * Clefs compare by value, and getName maps the standard ones to string resources.
 */
package music;

import android.content.Context;

import com.calrilia.eartrainingpro.R;

import java.io.Serializable;

public class Clef implements Serializable {
    public static final Clef TREBLE = new Clef(ClefLetter.G, 2);
    public static final Clef FRENCH_VIOLIN = new Clef(ClefLetter.G, 1);
    public static final Clef TREBLE_15MB = new Clef(ClefLetter.G, 2, -2);

    public static final Clef TREBLE_8VB = new Clef(ClefLetter.G, 2, -1);
    public static final Clef TREBLE_8VA = new Clef(ClefLetter.G, 2, +1);
    public static final Clef TREBLE_15MA = new Clef(ClefLetter.G, 2, +2);
    public static final Clef BARITONE_F = new Clef(ClefLetter.F, 3);
    public static final Clef BASS = new Clef(ClefLetter.F, 4);
    public static final Clef SUBBASS = new Clef(ClefLetter.F, 5);
    public static final Clef SOPRANO = new Clef(ClefLetter.C, 1);
    public static final Clef MEZZO_SOPRANO = new Clef(ClefLetter.C, 2);
    public static final Clef ALTO = new Clef(ClefLetter.C, 3);
    public static final Clef TENOR = new Clef(ClefLetter.C, 4);
    public static final Clef BARITONE_C = new Clef(ClefLetter.C, 5);
    
    /**
     * parse and encode use the declared order as a code: G is 0, F is 1 and C is 2. Reordering
     * these values changes the meaning of every stored code.
     */
    public enum ClefLetter {
        G,
        F,
        C
    }

    public static Clef parse(String encoded) {
        // 21M
        int segment0 = Integer.parseInt(encoded.substring(0, 1));
        int segment1 = Integer.parseInt(encoded.substring(1, 2));
        int octaveShift = 0;
        if (encoded.length() > 2) {
            String segment2 = encoded.substring(2);
            if (segment2.equals("m"))
                octaveShift = -2;
            else if (segment2.equals("s"))
                octaveShift = -1;
            else if (segment2.equals("S"))
                octaveShift = +1;
            else if (segment2.equals("M"))
                octaveShift = +2;
            else
                throw new RuntimeException("NOT IMPLEMENTED [" + segment2 + "]");
        }
        return new Clef(ClefLetter.values()[segment0], segment1, octaveShift);
    }

    /**
     * The constructors are private, so clefs come only from the constants and parse.
     */
    private Clef(ClefLetter letter, int line) {
        this(letter, line, 0);
    }

    private Clef(ClefLetter letter, int line, int octaveShift) {
        this.letter = letter;
        this.line = line;
        // The range check guarantees that encode's switch has a case for every instance.
        if (octaveShift < -2 || octaveShift > 2)
            throw new RuntimeException("MClef ctor octaveShift=" + octaveShift);
        this.octaveShift = octaveShift;
    }

    public ClefLetter getLetter() {
        return this.letter;
    }

    private final ClefLetter letter;
    private final int line;
    private final int octaveShift;

    /**
     * Both fifth pitches start from the middle-line pitch, so they follow the clef's line and
     * octave shift.
     */
    public Pitch getFifthUpPitch() {
        return getBottomPitch().transposeDiatonic(+5);
    }

    public Pitch getFifthDownPitch() {
        return getBottomPitch().transposeDiatonic(-5);
    }

    /**
     * Steps from the clef's base pitch to the middle staff line (line 3); each line is two diatonic
     * steps. Example: treble G4 on line 2 goes up two steps to B4. The fifth up and down from it
     * are the first spaces outside the staff.
     */
    public Pitch getBottomPitch() {
        int deltas;

        switch (line) {
            case 5:
                deltas = -4;
                break;
            case 4:
                deltas = -2;
                break;
            case 3:
                deltas = 0;
                break;
            case 2:
                deltas = +2;
                break;
            case 1:
                deltas = +4;
                break;
            default:
                deltas = 0;
        }
        return getBasePitch().transposeDiatonic(deltas);
    }

    public String getName(Context context) {
        Integer nameId = null;
        if (this.equals(Clef.TREBLE))
            nameId = R.string.clef_name_treble;
        else if (this.equals(Clef.FRENCH_VIOLIN))
            nameId = R.string.clef_name_french_violin;
        else if (this.equals(Clef.TREBLE_8VA))
            nameId = R.string.clef_name_treble_octave_8va;
        else if (this.equals(Clef.TREBLE_8VB))
            nameId = R.string.clef_name_treble_octave_8vb;
        else if (this.equals(Clef.TREBLE_15MA))
            nameId = R.string.clef_name_treble_octave_15ma;
        else if (this.equals(Clef.TREBLE_15MB))
            nameId = R.string.clef_name_treble_octave_15mb;
        else if (this.equals(Clef.BARITONE_F))
            nameId = R.string.clef_name_baritone_f;
        else if (this.equals(Clef.BASS))
            nameId = R.string.clef_name_bass;
        else if (this.equals(Clef.SUBBASS))
            nameId = R.string.clef_name_subbass;
        else if (this.equals(Clef.SOPRANO))
            nameId = R.string.clef_name_soprano;
        else if (this.equals(Clef.MEZZO_SOPRANO))
            nameId = R.string.clef_name_mezzo_soprano;
        else if (this.equals(Clef.ALTO))
            nameId = R.string.clef_name_alto;
        else if (this.equals(Clef.TENOR))
            nameId = R.string.clef_name_tenor;
        else if (this.equals(Clef.BARITONE_C))
            nameId = R.string.clef_name_baritone_c;
        if (nameId == null)
            throw new RuntimeException("unknown clef: " + letter.name() + line + "(" + octaveShift + ")");
        return context.getResources().getString(nameId);
    }

    /**
     * It compares the same three fields that hashCode combines, so equal clefs hash alike.
     */
    public boolean equals(Object object) {
        if (object instanceof Clef) {
            Clef o = (Clef) object;
            if (o.letter != letter)
                return false;
            if (o.line != line)
                return false;
            if (o.octaveShift != octaveShift)
                return false;
            return true;
        }
        else
            return false;
    }

    public int getOctaveShift() {
        return octaveShift;
    }

    public int getLine() {
        return line;
    }

    /**
     * All three enum values set a pitch, so the switch default is never taken. The shift builds a
     * new Pitch from the base pitch's octave. For example, TREBLE_8VB's G4 becomes G3, with the
     * accidental left null.
     */
    public Pitch getBasePitch() {
        Pitch below = null;
        switch (letter) {
            case G:
                below = new Pitch(Degree.G, 4, null);
                break;
            case F:
                below = new Pitch(Degree.F, 3, null);
                break;
            case C:
                below = new Pitch(Degree.C, 4, null);
                break;
            default:
                break;
        }
        if (octaveShift != 0)
            below = new Pitch(below.note, below.octave + octaveShift, below.accidental);
        return below;
    }

    public int hashCode() {
        int result = 1;
        result = 31 * result + letter.ordinal();
        result = 31 * result + line;
        result = 31 * result + octaveShift;
        return result;
    }

    /**
     * encode is the inverse of parse. Example: TREBLE_8VB gives "0" for G, "2" for the line and
     * "s" for -1, making "02s".
     */
    public String encode() {
        String result = "" + letter.ordinal();
        result += line;
        switch (octaveShift) {
            case 0:
                break;
            case -1:
                result += "s";
                break;
            case -2:
                result += "m";
                break;
            case +1:
                result += "S";
                break;
            case +2:
                result += "M";
                break;
            default:
                throw new RuntimeException("NOT IMPLEMENTED");
        }
        return result;
    }
}
