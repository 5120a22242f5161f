/*
 * Lists the time units statistics can be grouped by, each with its label string resource.
 */
package app.settings;

import com.calrilia.eartrainingpro.R;

public enum StatsGroupBy {
    DAYS(R.string.stats_groupby_days),
    WEEKS(R.string.stats_groupby_weeks),
    MONTHS(R.string.stats_groupby_months),
    YEARS(R.string.stats_groupby_years);

    public final int labelResId;

    StatsGroupBy(int labelResId) {
        this.labelResId = labelResId;
    }
}
