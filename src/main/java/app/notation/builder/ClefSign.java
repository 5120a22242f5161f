/*
 * Clef letters G, F and C.
 */
package app.notation.builder;

public enum ClefSign {
    G,
    F,
    C;

    private ClefSign() {
    }
}
