/*
 * Represents a written note as a letter degree, an octave and an optional accidental, and carries
 * a duration and a flag so it can serve as an Exercise element. Static factories build pitches
 * from MIDI numbers, spelled by preference or by key, and from text made of a letter, an
 * accidental symbol and a one-digit octave. midiNumber is the common measure behind comparison,
 * while equals keeps enharmonic spellings distinct. Transposition and accidental changes return
 * new pitches with the default whole duration.
 */
package music;

import app.math.Multiplier;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Pitch implements Serializable, Exercise, Comparable {
    /**
     * Octave 1 includes both sharp and flat spellings because fromMidiByKey reads its spelling
     * tables from these constants; octaves 2 to 4 define only naturals and sharps.
     */
    public static final Pitch NOTE_CFLAT_1 = new Pitch(Degree.C, 1, Accidental.FLAT);
    public static final Pitch NOTE_C_1 = new Pitch(Degree.C, 1, null);
    public static final Pitch NOTE_CSHARP_1 = new Pitch(Degree.C, 1, Accidental.SHARP);
    public static final Pitch NOTE_DFLAT_1 = new Pitch(Degree.D, 1, Accidental.FLAT);
    public static final Pitch NOTE_D_1 = new Pitch(Degree.D, 1, null);
    public static final Pitch NOTE_DSHARP_1 = new Pitch(Degree.D, 1, Accidental.SHARP);
    public static final Pitch NOTE_EFLAT_1 = new Pitch(Degree.E, 1, Accidental.FLAT);
    public static final Pitch NOTE_E_1 = new Pitch(Degree.E, 1, null);
    public static final Pitch NOTE_F_1 = new Pitch(Degree.F, 1, null);
    public static final Pitch NOTE_FSHARP_1 = new Pitch(Degree.F, 1, Accidental.SHARP);
    public static final Pitch NOTE_GFLAT_1 = new Pitch(Degree.G, 1, Accidental.FLAT);
    public static final Pitch NOTE_G_1 = new Pitch(Degree.G, 1, null);
    public static final Pitch NOTE_GSHARP_1 = new Pitch(Degree.G, 1, Accidental.SHARP);
    public static final Pitch NOTE_AFLAT_1 = new Pitch(Degree.A, 1, Accidental.FLAT);
    public static final Pitch NOTE_A_1 = new Pitch(Degree.A, 1, null);
    public static final Pitch NOTE_ASHARP_1 = new Pitch(Degree.A, 1, Accidental.SHARP);
    public static final Pitch NOTE_BFLAT_1 = new Pitch(Degree.B, 1, Accidental.FLAT);
    public static final Pitch NOTE_B_1 = new Pitch(Degree.B, 1, null);

    public static final Pitch NOTE_C_2 = new Pitch(Degree.C, 2, null);
    public static final Pitch NOTE_CSHARP_2 = new Pitch(Degree.C, 2, Accidental.SHARP);
    public static final Pitch NOTE_D_2 = new Pitch(Degree.D, 2, null);
    public static final Pitch NOTE_DSHARP_2 = new Pitch(Degree.D, 2, Accidental.SHARP);
    public static final Pitch NOTE_E_2 = new Pitch(Degree.E, 2, null);
    public static final Pitch NOTE_F_2 = new Pitch(Degree.F, 2, null);
    public static final Pitch NOTE_FSHARP_2 = new Pitch(Degree.F, 2, Accidental.SHARP);
    public static final Pitch NOTE_G_2 = new Pitch(Degree.G, 2, null);
    public static final Pitch NOTE_GSHARP_2 = new Pitch(Degree.G, 2, Accidental.SHARP);
    public static final Pitch NOTE_A_2 = new Pitch(Degree.A, 2, null);
    public static final Pitch NOTE_ASHARP_2 = new Pitch(Degree.A, 2, Accidental.SHARP);
    public static final Pitch NOTE_B_2 = new Pitch(Degree.B, 2, null);

    public static final Pitch NOTE_C_3 = new Pitch(Degree.C, 3, null);
    public static final Pitch NOTE_CSHARP_3 = new Pitch(Degree.C, 3, Accidental.SHARP);
    public static final Pitch NOTE_D_3 = new Pitch(Degree.D, 3, null);
    public static final Pitch NOTE_DSHARP_3 = new Pitch(Degree.D, 3, Accidental.SHARP);
    public static final Pitch NOTE_E_3 = new Pitch(Degree.E, 3, null);
    public static final Pitch NOTE_F_3 = new Pitch(Degree.F, 3, null);
    public static final Pitch NOTE_FSHARP_3 = new Pitch(Degree.F, 3, Accidental.SHARP);
    public static final Pitch NOTE_G_3 = new Pitch(Degree.G, 3, null);
    public static final Pitch NOTE_GSHARP_3 = new Pitch(Degree.G, 3, Accidental.SHARP);
    public static final Pitch NOTE_A_3 = new Pitch(Degree.A, 3, null);
    public static final Pitch NOTE_ASHARP_3 = new Pitch(Degree.A, 3, Accidental.SHARP);
    public static final Pitch NOTE_B_3 = new Pitch(Degree.B, 3, null);

    public static final Pitch NOTE_C_4 = new Pitch(Degree.C, 4, null);
    public static final Pitch NOTE_CSHARP_4 = new Pitch(Degree.C, 4, Accidental.SHARP);
    public static final Pitch NOTE_D_4 = new Pitch(Degree.D, 4, null);
    public static final Pitch NOTE_DSHARP_4 = new Pitch(Degree.D, 4, Accidental.SHARP);
    public static final Pitch NOTE_E_4 = new Pitch(Degree.E, 4, null);
    public static final Pitch NOTE_F_4 = new Pitch(Degree.F, 4, null);
    public static final Pitch NOTE_FSHARP_4 = new Pitch(Degree.F, 4, Accidental.SHARP);
    public static final Pitch NOTE_G_4 = new Pitch(Degree.G, 4, null);
    public static final Pitch NOTE_GSHARP_4 = new Pitch(Degree.G, 4, Accidental.SHARP);
    public static final Pitch NOTE_A_4 = new Pitch(Degree.A, 4, null);
    public static final Pitch NOTE_ASHARP_4 = new Pitch(Degree.A, 4, Accidental.SHARP);
    public static final Pitch NOTE_B_4 = new Pitch(Degree.B, 4, null);
    public final Degree note;

    public final int octave;

    /**
     * @nullable
     */
    public final Accidental accidental;

    /**
     * Defaults to WHOLE in the three-argument constructor. It takes part in equals and hashCode,
     * so pitches that differ only in duration are not equal.
     */
    public final NoteDuration duration;

    /**
     * When set, getLength throws instead of returning a length; the flag also takes part in equals
     * and hashCode.
     */
    public final boolean unimplemented;

    /**
     * Every factory and transform in this class goes through this constructor, so their results
     * always have a whole duration and are never flagged unimplemented.
     */
    public Pitch(Degree note, int octave, Accidental accidental) {
        this(note, octave, accidental, NoteDuration.WHOLE, false);
    }

    public Pitch(Degree note, int octave, Accidental accidental, NoteDuration duration, boolean unimplemented) {
        this.note = note;
        this.octave = octave;
        this.accidental = accidental;
        this.duration = duration;
        this.unimplemented = unimplemented;
    }

    /**
     * Each element must be either a TrainingNote, whose midi field is used, or an Integer;
     * anything else fails the cast. Results are spelled with sharps.
     */
    public static List<Pitch> fromMidiList(List<?> answers) {
        List<Pitch> pitches = new ArrayList<Pitch>();
        for (Object answer : answers) {
            pitches.add(fromMidiSharp(answer instanceof TrainingNote ? ((TrainingNote) answer).midi : (Integer) answer));
        }
        return pitches;
    }

    /**
     * The octave is integer division minus one, so numbers 0–11 fall in octave -1, and 61 gives
     * pitch class 1 in octave 4. The degree comes from Degree.ofSemitones with the preferred
     * accidental, and accidentalFor then derives the accidental that takes that degree to the
     * pitch class.
     */
    public static Pitch fromMidi(int midiNumber, Accidental preferredAccidental) {
        int midiClass = midiNumber % 12;
        Degree note = Degree.ofSemitones(midiClass, preferredAccidental);
        Accidental accidental = accidentalFor(note, midiClass);
        int octave = midiNumber / 12 - 1;
        return new Pitch(note, octave, accidental);
    }

    public static Pitch fromMidiSharp(int midiNumber) {
        return fromMidi(midiNumber, Accidental.SHARP);
    }

    /**
     * Looks up the spelling by pitch class in a fixed table, takes only its degree and accidental,
     * and recomputes the octave. With flat set, 61 becomes D flat in octave 4; without it, C
     * sharp. Both tables spell class 10 as B flat. A negative number gives a negative index and
     * throws.
     */
    public static Pitch fromMidiByKey(int midiNumber, boolean flat) {
        Pitch[] order = flat ?
                new Pitch[]{NOTE_C_1, NOTE_DFLAT_1, NOTE_D_1, NOTE_EFLAT_1, NOTE_E_1, NOTE_F_1, NOTE_FSHARP_1, NOTE_G_1, NOTE_AFLAT_1, NOTE_A_1, NOTE_BFLAT_1, NOTE_B_1} :
                new Pitch[]{NOTE_C_1, NOTE_CSHARP_1, NOTE_D_1, NOTE_DSHARP_1, NOTE_E_1, NOTE_F_1, NOTE_FSHARP_1, NOTE_G_1, NOTE_GSHARP_1, NOTE_A_1, NOTE_BFLAT_1, NOTE_B_1}
                ;
        int midiClass = midiNumber % 12;
        int octave = midiNumber / 12 - 1;
        Pitch chromaticNote = order[midiClass];
        return new Pitch(chromaticNote.note, octave, chromaticNote.accidental);
    }

    /**
     * The accidental is the semitone distance between the requested height and the degree's base.
     * A distance that Accidental.fromSemitones rejects is rethrown as an unchecked
     * RuntimeException.
     */
    public static Accidental accidentalFor(Degree note, int noteHeight) {
        int offset = noteHeight - note.baseSemitones();
        try {
            return Accidental.fromSemitones(offset);
        } catch (IllegalArgumentException e) {
            throw new RuntimeException("noteHeight=" + note + ", semitones=" + noteHeight);
        }
    }

    /**
     * Expects the uppercase degree name as the first character and a single-digit octave as the
     * last. Whatever lies between is looked up as an accidental symbol, and an empty middle means
     * no accidental, so "C4" parses to C, octave 4, null accidental.
     */
    public static Pitch parse(String s) {
        Degree note = Degree.valueOf(s.substring(0, 1));
        String accString = s.substring(1, s.length() - 1);
        Accidental accidental;
        if (accString.length() == 0) {
            accidental = null;
        } else {
            accidental = Accidental.fromSymbol(accString);
        }
        int octave = Character.getNumericValue(s.charAt(s.length() - 1));
        return new Pitch(note, octave, accidental);
    }

    @Override
    public NoteDuration getDuration() {
        return duration;
    }

    @Override
    public Multiplier getLength() {
        if (unimplemented)
            throw new RuntimeException("NOT IMPLEMENTED");
        return duration.toFraction();
    }

    /**
     * Any argument that is not a Pitch fails the cast.
     */
    @Override
    public int compareTo(Object a) {
        return compareByPitch((Pitch) a);
    }


    /**
     * Orders by midiNumber first, so C sharp 4 sorts before D flat 4 because natural C 4 is lower
     * than natural D 4. Duration and the unimplemented flag are ignored, so a result of 0 does not
     * imply equals.
     */
    public int compareByPitch(Pitch a) {
        int md = midiNumber();
        int mda = a.midiNumber();

        if (md < mda)
            return -1;
        else if (md > mda) {
            return 1;
        } else {
            // same sounding pitch: order by the natural note
            Pitch mdd_b = withAccidental(Accidental.NATURAL);
            Pitch mda_b = a.withAccidental(Accidental.NATURAL);

            int mdb = mdd_b.midiNumber();
            int mdba = mda_b.midiNumber();

            if (mdb < mdba)
                return -1;
            else if (mdb > mdba)
                return 1;
            else return 0;
        }
    }

    /**
     * Compares letters and octaves only, ignoring accidentals. It returns 1 when this pitch's
     * letter is lower and -1 when it is higher, the opposite sign from compareByPitch.
     */
    public int compareNatural(Pitch other) {
        Pitch snc = new Pitch(note, octave, null);
        Pitch anc = new Pitch(other.note, other.octave, null);
        int md = snc.midiNumber();
        int mda = anc.midiNumber();

        if (md == mda) {
            return 0;
        } else return md < mda ? 1 : -1;
    }

    @Override
    public boolean equals(Object a) {
        if (a instanceof Pitch) {
            Pitch b = (Pitch) a;
            // Accidentals compare by identity, so a null accidental and an explicit NATURAL make
            // two pitches unequal.
            if (b.accidental != accidental)
                return false;
            else if (b.note != note)
                return false;
            else if (b.octave != octave)
                return false;
            else if (!b.duration.equals(duration))
                return false;
            else if (b.unimplemented != unimplemented)
                return false;
            else
                return true;
        } else return false;
    }


    @Override
    public int hashCode() {
        // Adds ten per degree ordinal, a hundred per octave, the accidental ordinal, the duration
        // hash times 1000 modulo 10000, and 10000 when unimplemented. A whole duration (hash 3)
        // adds 3000, and a dotted quarter (hash 105) adds 5000. Every term comes from a field that
        // equals compares.
        return Integer.valueOf(note.ordinal() * 10 + octave * 100 + (accidental == null ? 0 : accidental.ordinal()) + duration.hashCode() * 1000 % 10000 + (this.unimplemented ? 10000 : 0)).hashCode();
    }

    /**
     * Twelve per octave counted from octave -1, plus the degree's base semitones and any
     * accidental offset. This matches the octave arithmetic in fromMidi.
     */
    public int midiNumber() {
        int r = (octave + 1) * 12 + note.baseSemitones();
        if (accidental != null) {
            r += accidental.getSemitones();
        }
        return r;
    }

    public Pitch withAccidental(Accidental mover) {
        return new Pitch(note, octave, mover);
    }

    /**
     * Omits both null and NATURAL accidentals before appending the octave, so natural and unmarked
     * pitches print alike.
     */
    public String toNoteName() {
        String r = note.name();
        r += (accidental == null || accidental == Accidental.NATURAL ? "" : accidental.getSymbol());
        r += octave;
        return r;
    }

    /**
     * Moves a note up by a given number of notes in the diatonic scale
     */
    public Pitch transposeDiatonic(int steps) {
        // Works on one index that counts degrees across octaves. For negative indexes the
        // remainder is wrapped and the division is floored, so with n degrees an index of -1
        // becomes the last degree in octave -1. The accidental is carried over unchanged rather
        // than fitted to any key.
        int degrees = Degree.values().length;
        int b = note.ordinal() + octave * degrees + steps;
        Degree newNote;
        int newOctave;
        if (b >= 0) {
            newNote = Degree.values()[b % degrees];
            newOctave = b / degrees;
        } else {
            int o = b % degrees;
            newNote = Degree.values()[(o + degrees) % degrees];
            newOctave = (int) Math.floor((float) b / degrees);
        }
        return new Pitch(newNote, newOctave, accidental);
    }

    public Pitch shiftOctave(int doctave) {
        return new Pitch(note, octave + doctave, accidental);
    }

    public String toLocalizedName(NoteNameSystem noteNameSystem) {
        String[] strings = localizedParts(noteNameSystem);
        return strings[0] + strings[1];
    }

    public String toLocalizedNameWithOctave(NoteNameSystem noteNameSystem) {
        String[] strings = localizedParts(noteNameSystem);
        return strings[0] + strings[1] + strings[2];
    }

    /**
     * Puts the octave before the accidental's enum name, as in C4SHARP, unlike toNoteName.
     */
    @Override
    public String toString() {
        String n = "" + note.name();
        n += octave;
        if (accidental != null) {
            n += accidental.name();
        }
        return n;
    }

    /**
     * Returns the letter, accidental symbol and octave as three parts, treating a null system as
     * CDEFGAB. In CDEFGAH naming, a B flat is written as the single letter B with an empty
     * accidental part, following the German convention.
     */
    public String[] localizedParts(NoteNameSystem noteNameSystem) {
        if (noteNameSystem == null) {
            noteNameSystem = NoteNameSystem.CDEFGAB;
        }
        String s = "";
        String b = "";
        if (noteNameSystem == NoteNameSystem.CDEFGAH && note == Degree.B && accidental == Accidental.FLAT) {
            s = "B";
        } else {
            s = note.localizedName(noteNameSystem);
            b = noteNameSystem.accidentalSymbol(accidental);
        }
        String[] strings = new String[3];
        strings[0] = s;
        strings[1] = b;
        strings[2] = String.valueOf(octave);
        return strings;
    }
}
