/*
 * Holds an ordered list of intervals that can be parsed from text, extended with a unison,
 * altered, rotated and turned into pitches above a base note. Stacks built from a list are sorted
 * by signed semitone size. alter, rotate and withUnison all build through that constructor, so
 * their results are sorted, while the text constructor keeps match order. The has- and is- queries
 * test for specific ascending intervals through Interval.equals.
 */
package music;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An interval stack is a core music structure defining a list of intervals.
 * Most commonly, tertian intervals for chords.
 */
public class IntervalStack implements Serializable {
    public final List intervals;

    /**
     * Each match of an optional + or -, one word character and a number goes to Interval.parse.
     * removeDirection true passes a null direction; false forces ascending.
     */
    public IntervalStack(String intervals, boolean removeDirection) {
        this.intervals = new ArrayList();
        Pattern p = Pattern.compile("[\\+\\-]?\\w\\d+");
        Matcher m = p.matcher(intervals);
        while (m.find()) {
            String intervalText = intervals.substring(m.start(), m.end());
            this.intervals.add(Interval.parse(intervalText, removeDirection ? null : Interval.Direction.ASCENDING));
        }
    }

    /**
     * Concatenates each interval's formatted text with no separator.
     */
    public String format(boolean singleLine) {
        String result = "";

        for (Interval interval : (List<Interval>) intervals) {
            result += interval.format(singleLine);
        }

        return result;
    }

    public IntervalStack withUnison() {
        List intervals = new ArrayList();
        intervals.add(new Interval(Interval.IntervalNumber.UNISON, Interval.Quality.PERFECT,
                Interval.Direction.ASCENDING));
        intervals.addAll(this.intervals);
        return new IntervalStack(intervals);
    }

    /**
     * intervalNumber counts from the top, so with four intervals, 1 selects index 3, the largest.
     * The moved interval is then re-sorted into place.
     */
    public IntervalStack alter(int intervalNumber, boolean up) {
        List newIntervals = new ArrayList();
        newIntervals.addAll(this.intervals);
        int index = intervals.size() - intervalNumber;
        newIntervals.set(index, ((Interval) intervals.get(index)).moveBy(up ? 1 : -1));
        return new IntervalStack(newIntervals);
    }

    /**
     * Repeats bySteps times: removes the first interval, moves it with moveBy(1) and appends it.
     * The list constructor then re-sorts the result.
     */
    public IntervalStack rotate(int bySteps) {
        List intervals = new ArrayList(this.intervals);
        for (int i = 0; i < bySteps; i++) {
            Interval first = (Interval) intervals.remove(0);
            first = first.moveBy(1);
            intervals.add(first);
        }
        return new IntervalStack(intervals);
    }

    /**
     * Returns one pitch per interval. The base note itself appears only if the stack holds a
     * unison, as after withUnison.
     */
    public List toNotes(Pitch base) {
        List intervals = new ArrayList();
        for (Interval interval : (List<Interval>) this.intervals) {
            intervals.add(interval.noteAbove(base));
        }
        return intervals;
    }

    /**
     * Compares element by element in order, so the same intervals in a different order are not
     * equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o instanceof IntervalStack) {
            IntervalStack b = (IntervalStack)o;
            if (b.intervals.size() != intervals.size()) {
                return false;
            }
            for (int i = 0; i < intervals.size(); i++) {
                if (!((Interval) b.intervals.get(i)).equals(intervals.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    public boolean hasAugmentedFifth() {
        if (intervals.contains(new Interval(Interval.IntervalNumber.FIFTH, Interval.Quality.AUGMENTED, Interval.Direction.ASCENDING))) {
            return true;
        }
        return false;
    }

    public boolean isDiminishedTriad() {
        return intervals.contains(new Interval(Interval.IntervalNumber.THIRD, Interval.Quality.MINOR, Interval.Direction.ASCENDING)) &&
                intervals.contains(new Interval(Interval.IntervalNumber.FIFTH, Interval.Quality.DIMINISHED, Interval.Direction.ASCENDING));
    }

    public boolean hasMajorSeventh() {
        if (intervals.contains(new Interval(Interval.IntervalNumber.SEVENTH, Interval.Quality.MAJOR, Interval.Direction.ASCENDING))) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        throw new RuntimeException("NOT IMPLEMENTED");
    }

    public boolean hasMinorThird() {
        if (intervals.contains(new Interval(Interval.IntervalNumber.THIRD, Interval.Quality.MINOR, Interval.Direction.ASCENDING))) {
            return true;
        }
        return false;
    }

    public boolean hasMinorSeventh() {
        if (intervals.contains(new Interval(Interval.IntervalNumber.SEVENTH, Interval.Quality.MINOR, Interval.Direction.ASCENDING))) {
            return true;
        }
        return false;
    }

    public IntervalStack(List intervals) {
        this.intervals = new ArrayList(intervals);
        // keeps the intervals ordered from the smallest to the largest
        Collections.sort(this.intervals, new Comparator<Interval>() {
            @Override
            public int compare(Interval interval, Interval interval2) {
                // Equal semitone counts compare as 0, and Collections.sort is stable, so such
                // intervals keep their input order.
                int s1 = interval.getSignedSemitones();
                int s2 = interval2.getSignedSemitones();

                if (s1 == s2) {
                    return 0;
                }
                return s1 > s2 ? 1 : -1;
            }
        });
    }
}
