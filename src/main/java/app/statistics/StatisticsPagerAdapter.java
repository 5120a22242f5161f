package app.statistics;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.o_2;

/**
 * Pager for the three statistics tabs. The count comes from the caller.
 */
public class StatisticsPagerAdapter extends o_2 {

    int pageCount = 0;
    public StatisticsPagerAdapter(FragmentManager fm, int pageCount) {
        super(fm);

        this.pageCount = pageCount;
    }

    @Override
    public int c() {
        return pageCount;
    }

    @Override
    public Fragment q(int position) {
        if(position == 0)
            return new StatisticsOverviewFragment();
        else if(position == 1)
            return new StatisticsQuestionsFragment();
        else if(position == 2)
            return new SessionStatsFragment();
        // Any position outside 0 to 2 returns null.
        return null;
    }

    @Override
    public int d(Object object) {
        // POSITION_NONE: pages are always recreated
        return -2;
    }
}
