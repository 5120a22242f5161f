/*
 * Keeps the statistics grouping and date range as enum ordinals in the default shared preferences.
 * The range can only be changed through setStatisticsRangeClamped, which stores it and then caps
 * the grouping to suit that range.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public abstract class StatisticsPrefs {
    private static final String KEY_STATISTICS_GROUP_BY = "KEY_STATISTICS_GROUP_BY";
    private static final String KEY_STATISTICS_RANGE = "KEY_STATISTICS_RANGE";

    public static StatsGroupBy getStatisticsGroupBy(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default ordinal 0 selects the first StatsGroupBy constant; an out-of-range ordinal makes
        // the lookup throw.
        return StatsGroupBy.values()[prefs.getInt(KEY_STATISTICS_GROUP_BY, 0)];
    }

    public static StatsDateRange getStatisticsRange(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Default ordinal 0 selects the first StatsDateRange constant.
        return StatsDateRange.values()[prefs.getInt(KEY_STATISTICS_RANGE, 0)];
    }

    public static void setStatisticsGroupBy(Context context, StatsGroupBy statsGroupBy) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_STATISTICS_GROUP_BY, statsGroupBy.ordinal());
        editor.apply();
    }

    /**
     * Private, so its only caller is setStatisticsRangeClamped.
     */
    private static void setStatisticsRange(Context context, StatsDateRange statsDateRange) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(KEY_STATISTICS_RANGE, statsDateRange.ordinal());
        editor.apply();
    }

    public static void setStatisticsRangeClamped(Context context, StatsDateRange range) {
        setStatisticsRange(context, range);
        // Read after the range is stored. A grouping whose ordinal is above DAYS becomes DAYS for
        // LAST_7_DAYS, above WEEKS becomes WEEKS for LAST_30_DAYS, and above MONTHS becomes MONTHS
        // for LAST_90_DAYS. Any other range leaves the grouping as it is, and all of this depends
        // on the StatsGroupBy constant order.
        StatsGroupBy groupBy = getStatisticsGroupBy(context);
        if (range == StatsDateRange.LAST_7_DAYS) {
            setStatisticsGroupBy(context, StatsGroupBy.values()[Math.min(groupBy.ordinal(), StatsGroupBy.DAYS.ordinal())]);
        } else if (range == StatsDateRange.LAST_30_DAYS) {
            setStatisticsGroupBy(context, StatsGroupBy.values()[Math.min(groupBy.ordinal(), StatsGroupBy.WEEKS.ordinal())]);
        } else if (range == StatsDateRange.LAST_90_DAYS) {
            setStatisticsGroupBy(context, StatsGroupBy.values()[Math.min(groupBy.ordinal(), StatsGroupBy.MONTHS.ordinal())]);
        }
    }
}
