/*
 * Static entry points for range helpers. Each of the ten methods forwards its arguments, in order
 * and unchanged, to the method of the same name in RangeFunctionsBase and returns that result. No
 * logic or state of its own is added here.
 */
package app.range;

import app.random.RandomSource;

/**
 * Abstract with only static members, so it is never instantiated and is used through the class
 * name.
 */
public abstract class RangeFunctions extends RangeFunctionsBase {

    public static int maxInt(int i, int j) {
        return RangeFunctionsBase.maxInt(i, j);
    }

    public static long maxLong(long value, long min) {
        return RangeFunctionsBase.maxLong(value, min);
    }

    public static int minInt(int i, int j) {
        return RangeFunctionsBase.minInt(i, j);
    }

    public static long minLong(long value, long max) {
        return RangeFunctionsBase.minLong(value, max);
    }

    public static int clampInt(int value, int min, int max) {
        return RangeFunctionsBase.clampInt(value, min, max);
    }

    public static long clampLong(long value, long min, long max) {
        return RangeFunctionsBase.clampLong(value, min, max);
    }

    /**
     * Arguments reach RangeFunctionsBase.intRangeOf in the same order, whatever their names
     * suggest.
     */
    public static SteppedIntRange intRangeOf(int chordTypeCount, int value) {
        return RangeFunctionsBase.intRangeOf(chordTypeCount, value);
    }

    /**
     * This class holds no random state; the caller supplies the RandomSource used for the draw.
     */
    public static int nextIntFrom(IntBounds intRange, RandomSource other) {
        return RangeFunctionsBase.nextIntFrom(intRange, other);
    }

    public static SteppedIntRange stepBy(SteppedIntRange intProgression, int otherSteps) {
        return RangeFunctionsBase.stepBy(intProgression, otherSteps);
    }

    /**
     * Returns an IntBounds, unlike intRangeOf and stepBy, which return a SteppedIntRange.
     */
    public static IntBounds intRangeUntil(int from, int to) {
        return RangeFunctionsBase.intRangeUntil(from, to);
    }

}
