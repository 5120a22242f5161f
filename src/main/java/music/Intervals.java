/*
 * Static helpers over int arrays and lists of Pitch objects. They turn absolute values into
 * successive differences and back, check lists against a bound by MIDI number, and parse and join
 * comma-separated text. List arguments are raw Lists whose elements are cast to Pitch, so any
 * other element type fails with ClassCastException.
 */
package music;

import java.util.Iterator;
import java.util.List;

public abstract class Intervals {
    public static enum Direction {
        ASCENDING, DESCENDING, ANY
    }
    
    /**
     * Keeps the first value and replaces each later one by its step from the one before: [60, 64,
     * 67] gives [60, 4, 3], which prefixSums turns back into [60, 64, 67].
     */
    public static int[] differences(int[] item) {
        int[] diffs = new int[item.length];
        for (int i = 0; i < item.length; i++) {
            diffs[i] = item[i] - (i == 0 ? 0 : item[i - 1]);
        }
        return diffs;
    }

    /**
     * True for an empty list; otherwise every MIDI number must be at or above the bound.
     */
    public static boolean allAtLeast(int at, List toDirection) {
        for (Iterator i = toDirection.iterator(); i.hasNext(); ) {
            if (((Pitch)i.next()).midiNumber() < at) {
                return false;
            }
        }
        return true;
    }
    public static boolean allAtLeast(Pitch at, List toDirection) {
        return allAtLeast(at.midiNumber(), toDirection);
    }
    /**
     * Same check with an upper bound; also true when the list is empty.
     */
    public static boolean allAtMost(int at, List toDirection) {
        for (Iterator i = toDirection.iterator(); i.hasNext(); ) {
            if (((Pitch)i.next()).midiNumber() > at) {
                return false;
            }
        }
        return true;
    }
    public static boolean allAtMost(Pitch at, List toDirection) {
        return allAtMost(at.midiNumber(), toDirection);
    }
    


    /**
     * Matches by MIDI number only, so two Pitch objects with the same number count as a match
     * here.
     */
    public static boolean containsPitch(List items, Pitch target) {
        for (Iterator i = items.iterator(); i.hasNext();) {
            if (((Pitch) i.next()).midiNumber() == target.midiNumber()) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null array yields an empty string; otherwise the trailing separator is cut, so {1, 2} with
     * ", " gives "1, 2".
     */
    public static String joinInts(int[] props, String seperator) {
        String joinedString = "";
        if (props != null) {
            int length = props.length;
            for (int i = 0; i < length; i++) {
                joinedString += props[i] + seperator;
            }
        }
        if (joinedString.length() > 0) {
            joinedString = joinedString.substring(0, joinedString.length() - seperator.length());
        }
        return joinedString;
    }
    
    /**
     * Like joinInts, but uses each Interval's format(false); a null array throws
     * NullPointerException here.
     */
    public static String joinIntervals(Interval[] props, String seperator) {
        int length = props.length;
        String joinedString = "";
        for (int i = 0; i < length; i++) {
            joinedString += props[i].format(false) + seperator;
        }
        if (joinedString.length() > 0) {
            joinedString = joinedString.substring(0, joinedString.length() - seperator.length());
        }
        return joinedString;
    }

    /**
     * Strictly above; false for an empty list, as anyBelow is.
     */
    public static boolean anyAbove(int at, List items) {
        for (Iterator i = items.iterator(); i.hasNext();) {
            if (((Pitch) i.next()).midiNumber() > at) {
                return true;
            }
        }
        return false;
    }

    public static boolean anyAbove(Pitch at, List items) {
        return anyAbove(at.midiNumber(), items);
    }

    public static boolean anyBelow(int at, List items) {
        for (Iterator i = items.iterator(); i.hasNext();) {
            if (((Pitch) i.next()).midiNumber() < at) {
                return true;
            }
        }
        return false;
    }

    public static boolean anyBelow(Pitch at, List items) {
        return anyBelow(at.midiNumber(), items);
    }

    /**
     * Splits on bare commas without trimming, so "1,2" parses while "1, 2" or an empty string
     * throws NumberFormatException.
     */
    public static int[] parseInts(String props) {
        String[] parts = props.split(",");
        int[] ints = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ints[i] = Integer.valueOf(parts[i]).intValue();
        }
        return ints;
    }

    /**
     * Each part goes untrimmed to Interval.parseSimple.
     */
    public static Interval[] parseIntervals(String props) {
        String[] parts = props.split(",");
        Interval[] ints = new Interval[parts.length];
        for (int i = 0; i < parts.length; i++) {
            ints[i] = Interval.parseSimple(parts[i]);
        }
        return ints;
    }

    /**
     * Running totals: [60, 4, 3] gives [60, 64, 67].
     */
    public static int[] prefixSums(int[] ints) {
        int[] sums = new int[ints.length];
        int sum = 0;
        for (int i = 0; i < ints.length; i++) {
            sum += ints[i];
            sums[i] = sum;
        }
        return sums;
    }
}
