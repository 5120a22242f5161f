/*
 * Note bounds for question generation: a general range and a singing range.
 */
package app.exercise;

public interface NoteRange {

    int getLowBound();

    int getHarmonicHighBound();

    int getHarmonicLowBound();

    int getHighBound();
}
