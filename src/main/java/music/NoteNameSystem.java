package music;

/**
 * How note letters are written: with B, or with H for B (B then means B flat).
 */
public enum NoteNameSystem {
    CDEFGAB, CDEFGAH;

    /**
     * The sign written after the letter; empty for no accidental and for a natural.
     */
    public String accidentalSymbol(Accidental accidental) {
        if (accidental == null || accidental == Accidental.NATURAL)
            return "";
        // The number of signs follows the size of the shift: +2 gives two sharps, -1 gives one
        // flat.
        String sign = accidental.getSemitones() > 0 ? "\u266F" : "\u266D";
        String r = "";
        for (int i = 0; i < Math.abs(accidental.getSemitones()); i++)
            r += sign;
        return r;
    }
}
