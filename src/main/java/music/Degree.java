package music;

/**
 * The seven natural note letters, in scale order from C. Also called the note name.
 */
public enum Degree {
    /**
     * Each value is its semitones above C. Pitch classes 1, 3, 6, 8 and 10 have no letter of their
     * own.
     */
    C(0), D(2), E(4), F(5), G(7), A(9), B(11);

    private final int semitones;

    Degree(int semitones) {
        this.semitones = semitones;
    }

    /**
     * Semitones above C of the natural note.
     */
    public int baseSemitones() {
        return semitones;
    }

    /**
     * The letter for a pitch class 0 to 11. A black key takes the letter below when the preferred
     * accidental is SHARP, else the letter above.
     */
    public static Degree ofSemitones(int pitchClass, Accidental preferred) {
        for (Degree d : values()) {
            if (d.semitones == pitchClass)
                return d;
        }
        // For example, 1 gives C with SHARP and D otherwise. Passing null is enough because the
        // neighbours of a black key are always white keys.
        if (preferred == Accidental.SHARP)
            return ofSemitones(pitchClass - 1, null);
        return ofSemitones(pitchClass + 1, null);
    }

    public String localizedName(NoteNameSystem noteNameSystem) {
        // Only B changes under CDEFGAH. Other letters keep their enum name.
        if (this == B && noteNameSystem == NoteNameSystem.CDEFGAH)
            return "H";
        return name();
    }
}
