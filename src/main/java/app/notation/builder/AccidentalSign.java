/*
 * Accidental signs a note or key signature may show.
 */
package app.notation.builder;

public enum AccidentalSign {
    NONE,
    NATURAL,
    FLAT,
    SHARP,
    DOUBLE_FLAT,
    DOUBLE_SHARP,
    TRIPPLE_FLAT,
    TRIPPLE_SHARP;

    private AccidentalSign() {
    }
}
