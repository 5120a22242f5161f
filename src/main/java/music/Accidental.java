/*
 * Maps each of nine accidentals, from four flats to four sharps, between its semitone offset and
 * its text symbol. In the symbols, "b" repeats per flat, "#" per sharp, and "n" marks natural.
 * fromSemitones and getSemitones are inverses, as are fromSymbol and getSymbol.
 */
package music;

/**
 * An accidental for a note.
 */
public enum Accidental {

    /**
     * Constants run from flattest to sharpest, so ordinal() - 4 equals getSemitones():
     * QUADRUPLE_FLAT gives 0 - 4 = -4, and NATURAL gives 4 - 4 = 0.
     */
    QUADRUPLE_FLAT, TRIPPLE_FLAT, DOUBLE_FLAT, FLAT, NATURAL, SHARP, DOUBLE_SHARP, TRIPPLE_SHARP, QUADRUPLE_SHARP;

    /**
     * Only -4 to 4 map to a constant; any other offset throws IllegalArgumentException.
     */
    public static Accidental fromSemitones(int semitones) {
        switch(semitones) {
            case -4: return QUADRUPLE_FLAT;
            case -3: return TRIPPLE_FLAT;
            case -2: return DOUBLE_FLAT;
            case -1: return FLAT;
            case 0: return NATURAL;
            case 1: return SHARP;
            case 2: return DOUBLE_SHARP;
            case 3: return TRIPPLE_SHARP;
            case 4: return QUADRUPLE_SHARP;
        }

        throw new IllegalArgumentException("wrong semitones " + semitones);
    }

    /**
     * Matches whole strings only. An unknown symbol throws RuntimeException, and a null one throws
     * NullPointerException from the string switch.
     */
    public static Accidental fromSymbol(String symbol) {
        switch (symbol) {
            case "bbbb": return QUADRUPLE_FLAT;
            case "bbb": return TRIPPLE_FLAT;
            case "bb": return DOUBLE_FLAT;
            case "b": return FLAT;
            case "n": return NATURAL;
            case "#": return SHARP;
            case "##": return DOUBLE_SHARP;
            case "###": return TRIPPLE_SHARP;
            case "####": return QUADRUPLE_SHARP;
        }

        throw new RuntimeException();
    }

    public String getSymbol() {
        switch (this) {
            case QUADRUPLE_FLAT: return "bbbb";
            case TRIPPLE_FLAT: return "bbb";
            case DOUBLE_FLAT: return "bb";
            case FLAT: return "b";
            case NATURAL: return "n";
            case SHARP: return "#";
            case DOUBLE_SHARP: return "##";
            case TRIPPLE_SHARP: return "###";
            case QUADRUPLE_SHARP: return "####";
        }

        throw new RuntimeException();
    }

    public int getSemitones() {
        switch(this) {
            case QUADRUPLE_FLAT: return -4;
            case TRIPPLE_FLAT: return -3;
            case DOUBLE_FLAT: return -2;
            case FLAT: return -1;
            case NATURAL: return 0;
            case SHARP: return 1;
            case DOUBLE_SHARP: return 2;
            case TRIPPLE_SHARP: return 3;
            case QUADRUPLE_SHARP: return 4;
        }

        throw new RuntimeException();
    }
}
