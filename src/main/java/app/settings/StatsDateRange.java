/*
 * Lists the date spans offered for statistics, each pairing a label string resource with a day
 * count; ALL_TIME carries -1 instead.
 */
package app.settings;

import com.calrilia.eartrainingpro.R;

public enum StatsDateRange {
    LAST_7_DAYS(R.string.stats_date_range_last7days, 7),
    LAST_30_DAYS(R.string.stats_date_range_last30days, 30),
    LAST_90_DAYS(R.string.stats_date_range_last90days, 90),
    ALL_TIME(R.string.stats_date_range_all, -1);

    public final int labelResId;
    public final int dayCount;

    StatsDateRange(int labelResId, int dayCount) {
        this.labelResId = labelResId;
        this.dayCount = dayCount;
    }
}
