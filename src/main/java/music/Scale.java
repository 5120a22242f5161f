/*
 * Holds a scale as intervals measured upward from its root. A scale is built from a parsed pattern
 * and turned into pitches from a given root, a comma-joined pattern or a registered display name.
 * The constructor makes every interval ascending, and equals and hashCode rely on that when scales
 * serve as registry keys.
 */
package music;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import app.analytics.Analytics;

public class Scale implements Serializable {
    public final Interval[] intervals;

    /**
     * Copies into a fresh array rather than keeping the caller's, rebuilding each interval with
     * its number and quality but an ascending direction.
     */
    public Scale(Interval[] intervals) {
        this.intervals = new Interval[intervals.length];
        for (int i = 0; i < intervals.length; i++)
            this.intervals[i] = new Interval(intervals[i].number, intervals[i].quality, Interval.Direction.ASCENDING);
    }

    public static Scale parse(String scale) {
        Interval[] result = Intervals.parseIntervals(scale);
        return new Scale(result);
    }

    /**
     * Builds a new list on each call; with includeUnison a perfect unison comes first, so seven
     * intervals yield eight entries.
     */
    public List<Interval> getIntervals(boolean includeUnison) {
        List<Interval> arguments = new ArrayList<>();
        if (includeUnison)
            arguments.add(new Interval(Interval.IntervalNumber.UNISON, Interval.Quality.PERFECT, Interval.Direction.ASCENDING));
        for (int i = 0; i < intervals.length; i++)
            arguments.add(intervals[i]);
        return arguments;
    }

    /**
     * The resource id comes from ScaleRegistry, keyed through this scale's equals and hashCode; a
     * scale not registered there is reported to Analytics.
     */
    public String getDisplayName(Context context) {
        Integer result = (Integer) ScaleRegistry.scaleNames.get(this);
        if (result == null) {
            Analytics.getInstance(context).logException(new Exception("Unknown scale"));
        }
        return context.getString(result);
    }

    /**
     * Every interval is applied to the root, not to the previous pitch, giving the root, one pitch
     * per interval and, optionally, the octave above the root.
     */
    public List<Pitch> getPitches(Pitch latos, boolean includeOctave) {
        List<Pitch> left = new ArrayList<>();
        left.add(latos);
        for (int i = 0; i < intervals.length; i++) {
            left.add(intervals[i].noteAbove(latos));
        }
        if (includeOctave)
            left.add(new Interval(Interval.IntervalNumber.OCTAVE, Interval.Quality.PERFECT, Interval.Direction.ASCENDING).noteAbove(latos));
        return left;
    }

    public String toPatternString() {
        return Intervals.joinIntervals(intervals, ",");
    }

    /**
     * The first interval numbered as a third decides the result: major gives true, minor gives
     * false, and thirds of other qualities are skipped. It throws when no third decides.
     */
    public boolean isMajor() {
        for (Interval interval : intervals) {
            if (interval.number == Interval.IntervalNumber.THIRD) {
                if (interval.quality == Interval.Quality.MAJOR)
                    return true;
                else if (interval.quality == Interval.Quality.MINOR)
                    return false;
            }
        }
        throw new RuntimeException("scale major/minor");
    }

    @Override
    public boolean equals(Object a) {
        if (a instanceof Scale) {
            Scale b = (Scale) a;
            if (intervals.length != b.intervals.length)
                return false;
            else {
                for (int i = 0; i < intervals.length; i++) {
                    if (!intervals[i].equals(b.intervals[i]))
                        return false;
                }
                return true;
            }
        } else
            return false;
    }

    @Override
    public int hashCode() {
        // Sums the semitones, so equal scales hash alike while the same intervals in a different
        // order collide.
        int nn = 0;
        for (Interval i : intervals) {
            nn += i.getSemitones();
        }
        return Integer.valueOf(nn).hashCode();
    }
}
