package app.settings;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatisticsPrefsTest {

    @Test
    public void shorterRangeCapsGroupingAndAllTimeKeepsIt() {
        Context context = RuntimeEnvironment.getApplication();
        // Each step builds on the grouping stored by the step before, so the order matters.
        StatisticsPrefs.setStatisticsGroupBy(context, StatsGroupBy.YEARS);

        StatisticsPrefs.setStatisticsRangeClamped(context, StatsDateRange.ALL_TIME);
        assertEquals(StatsGroupBy.YEARS, StatisticsPrefs.getStatisticsGroupBy(context));

        // Thirty days caps the grouping at weeks, so the stored years drops to weeks and the range
        // is stored too.
        StatisticsPrefs.setStatisticsRangeClamped(context, StatsDateRange.LAST_30_DAYS);
        assertEquals(StatsDateRange.LAST_30_DAYS, StatisticsPrefs.getStatisticsRange(context));
        assertEquals(StatsGroupBy.WEEKS, StatisticsPrefs.getStatisticsGroupBy(context));

        // A grouping already finer than the cap stays.
        StatisticsPrefs.setStatisticsGroupBy(context, StatsGroupBy.DAYS);
        StatisticsPrefs.setStatisticsRangeClamped(context, StatsDateRange.LAST_90_DAYS);
        assertEquals(StatsGroupBy.DAYS, StatisticsPrefs.getStatisticsGroupBy(context));
    }
}
