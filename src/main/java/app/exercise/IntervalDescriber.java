/*
 * Builds a localized, readable summary of a set of intervals without changing the caller's list. A
 * sorted copy is first tested for an unbroken run starting at one semitone; a run longer than four
 * that covers every interval becomes a single "up to" phrase. Otherwise, when pairs is set,
 * adjacent minor and major intervals of the same kind merge into one plural name, and the text is
 * used if it fits in 40 characters. In every other case the result lists each interval's short
 * name, joined with commas and a localized "and".
 */
package app.exercise;

import android.content.Context;

import com.calrilia.eartrainingpro.R;

import answer.Interval;

import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public abstract class IntervalDescriber {
    private static String joinWithAnd(Context context, List<String> items) {
        return AppUtils.joinWithFinalSeparator(items,
                ", ",
                " " + context.getString(R.string.general_and) + " ");
    }

    /**
     * Returns the plural name for the first matching minor and major pair, or null when none of
     * the four pairs is complete.
     */
    private static String getIntervalPairName(Context context, List<Interval> intervals) {
        if (intervals.contains(Interval.MINOR_SECOND) &&
                intervals.contains(Interval.MAJOR_SECOND))
            return context.getResources().getString(R.string.intervals_seconds);

        if (intervals.contains(Interval.MINOR_THIRD) &&
                intervals.contains(Interval.MAJOR_THIRD))
            return context.getResources().getString(R.string.intervals_thirds);

        if (intervals.contains(Interval.MINOR_SIXTH) &&
                intervals.contains(Interval.MAJOR_SIXTH))
            return context.getResources().getString(R.string.intervals_sixths);

        if (intervals.contains(Interval.MINOR_SEVENTH) &&
                intervals.contains(Interval.MAJOR_SEVENTH))
            return context.getResources().getString(R.string.intervals_sevenths);

        return null;
    }

    public static String describeIntervals(Exercise exercise, boolean pairs,
                                           List<Interval> _intervals, Context context) {
        List<String> partNames = new ArrayList<String>();

        List<Interval> intervals = new ArrayList<Interval>(_intervals);
        // Sorting a copy keeps the caller's list in its original order.
        Collections.sort(intervals, (lhs, rhs) -> compareSemitones(lhs, rhs));

        // check whether they form scale
        int upTo = 0;
        // Counts how many leading intervals climb by exactly one semitone from 1, e.g. 1,2,3,4,5
        // gives 5 and 1,2,4 gives 2.
        for (Interval iv : intervals)
            if (iv.getHalftones() == upTo + 1)
                upTo++;
            else
                break;

        // The run must be longer than four and cover every interval, so 1 to 5 semitones is
        // described as up to the 5-semitone interval.
        if (upTo > 4 && upTo == intervals.size())
            return describeUpTo(context, exercise, intervals.get(intervals.size() - 1));

        // check whether it has pairs
        if (pairs) {
            for (int i = 0; i < intervals.size(); i++) {
                if (i < intervals.size() - 1) { // check for pair
                    // Only neighbours in sorted order are tested; on a match both are consumed, so
                    // i skips the second member.
                    String intervalPairName = getIntervalPairName(context, intervals.subList(i, i + 2));
                    if (intervalPairName != null) {
                        partNames.add(intervalPairName);
                        i++;
                        continue;
                    }
                }
                partNames.add(intervals.get(i).getLabel(context, exercise));
            }


            String s = joinWithAnd(context, partNames);
            // Past 40 characters the pair-based text is dropped and rebuilt from short names.
            if (s.length() <= 40)
                return s;

            partNames.clear();
        }

        for (Interval iv : intervals)
            partNames.add(iv.getShortName(context, false));
        return joinWithAnd(context, partNames);
    }

    private static String describeUpTo(Context context, Exercise exercise, Interval intervalNumber) {

        String name = intervalNumber.getLabel(context, exercise);
        // For Slovak only, a final "a" becomes "u" and 'á' in the first word becomes 'ú' before
        // the label goes into the phrase.
        if (Locale.getDefault().getLanguage().toLowerCase().equals("sk")) {
            if (name.endsWith("a"))
                name = name.substring(0, name.length() - 1) + "u";

            String[] stringParts = name.split(" ");
            if (stringParts.length > 1)
                name = stringParts[0].replace('á', 'ú') + " " + stringParts[1];
        }

        return String.format(context.getResources().getString(R.string.intervals_up_to), name);
    }

    private static int compareSemitones(Interval i1, Interval i2) {
        return Integer.compare(i1.getHalftones(), i2.getHalftones());
    }
}
