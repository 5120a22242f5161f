package answer;

import android.content.Context;

import app.exercise.Exercise;
import app.statistics.ExerciseReport;
import music.Intervals;
import music.Pitch;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Sequence of scale degrees, counted from 1, in a key.
 */
public class RomanDegrees extends TrainingItem {

    ScaleAnswer key;

    List degrees;

    /**
     * Builds a chord on a scale degree from step sizes. Two adjacent steps are summed for each
     * chord interval, for example steps 2 and 2 make 4 semitones. Indices wrap modulo the scale
     * length.
     */
    private Chord buildChord(int degree1) {
        int[] halftones = key.getIntervals(true);

        int[] stack = new int[] {
                       halftones[(degree1 - 1) % halftones.length]
                       + halftones[degree1 % halftones.length],
                       halftones[(degree1 + 1) % halftones.length]
                       + halftones[(degree1 + 2) % halftones.length]
        };
        return new Chord(stack);
    }

    private String romanNumeral(int degree1) {
        String[] numerals = new String[] {"I", "II", "III", "IV", "V", "VI", "VII", "VIII" };
        // Accepts only degrees 1 to 8; other values throw ArrayIndexOutOfBoundsException.
        return numerals[degree1-1];
    }

    public static RomanDegrees parse(String code) {
        String[] parts = code.split(";");

        RomanDegrees degrees = new RomanDegrees();
        degrees.key = ScaleAnswer.parse(parts[0]);

        List digits = new ArrayList();
        for (String romanDegree : parts[1].split(","))
            digits.add(Integer.valueOf(romanDegree));

        degrees.degrees = digits;

        return degrees;
    }

    @Override
    public Intervals.Direction getKeyType() {
        return Intervals.Direction.ANY;
    }

    @Override
    public int getSpan(Exercise exercise, boolean up) {
        if (up) {
            // Uses the chord built one degree past the last scale step, stacked on the key span.
            // The downward span is always 0.
            Chord top = buildChord(key.getIntervals(false).length + 1);
            return key.getSpan(exercise, true) + top.getSpan(exercise, true);
        } else {
            return 0;
        }
    }

    @Override
    public String format(Context c, Exercise exercise, ExerciseReport.Mode displayMode) {
        String display = "";
        for (Object oi : degrees)
            display += formatDegree((Integer)oi) + " - ";
                 
        // Removes the trailing " - "; with no degrees this throws.
        return display.substring(0, display.length()-3);
    }

    @Override
    public List getNotes(Pitch root, Exercise exercise) {
        return null;
    }

    @Override
    public String getCode() {
        String s = key.getCode() + ";";
        for (Object oi : degrees)
            s += ((Integer)oi).intValue() + ",";

        // Always true because the key code and ";" are present. With no degrees this removes the
        // ";" instead of a comma.
        if (s.length() > 0)
            s = s.substring(0, s.length()-1);
        return s;
    }

    public String formatDegree(int degree1) {
        Chord chord = buildChord(degree1);
        String degree = romanNumeral(degree1).toUpperCase(Locale.getDefault());

        if (chord.isMinorSixth()) {
            degree = degree.toLowerCase(Locale.getDefault()) + "\ufffd";
        } else if (chord.isMinor()) {
            degree = degree.toLowerCase(Locale.getDefault());
        }

        return degree;
    }

}
