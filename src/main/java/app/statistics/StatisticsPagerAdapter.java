/*
 * Supplies the statistics pages to a view pager: position 0 is the overview, 1 the per-question
 * statistics and 2 the session statistics. Returning POSITION_NONE makes reload drop and rebuild
 * every page.
 */
package app.statistics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

public class StatisticsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * The number of pages the pager shows, as given to the constructor.
     */
    int pageCount = 0;
    public StatisticsPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);

        this.pageCount = pageCount;
    }

    @Override
    public int getCount() {
        return pageCount;
    }

    @Override
    public Fragment getItem(int position) {
        if(position == 0)
            return new StatisticsOverviewFragment();
        else if(position == 1)
            return new StatisticsQuestionsFragment();
        else if(position == 2)
            return new SessionStatsFragment();
        return null;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }

    /** Recreates the pages, so they show the newly loaded report. */
    public void reload() {
        notifyDataSetChanged();
    }
}
