/*
 * Shows a statistics screen with three tabs in a view pager, fed by a report held in the shared
 * ReportCache. onCreateView builds the tabs and clears the cache, then onResume calls
 * loadStatistics, which shows the loading layout and starts a background load when the cache is
 * empty. The loader's listener hops back to the UI thread to reload the pager and hide the loading
 * layout. The options menu shows the current date range; picking a new one in a dialog saves it,
 * clears the cache and loads again, while all-time for non-premium users opens the upgrade screen
 * instead.
 */
package app.statistics;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calrilia.eartraining.inappbilling.UpgradeActivity;
import com.calrilia.eartrainingpro.R;

import app.settings.PremiumPrefs;
import app.settings.StatisticsPrefs;
import app.settings.StatsDateRange;

public class StatisticsFragment extends Fragment {

    /**
     * Each tab carries its title string resource; onCreateView adds the tabs in this declared
     * order.
     */
    public enum Tab {

        OVERVIEW(R.string.stats_tab_overview, "StatisticsOverviewFragment"),
        QUESTIONS(R.string.stats_tab_questions, "StatisticsQuestionsFragment"),
        SESSIONS(R.string.stats_tab_sessions, "StatisticsSessionsFragment");

        final int titleRes;
        final String fragmentName;

        Tab(int titleRes, String fragmentName) {
            this.titleRes = titleRes;
            this.fragmentName = fragmentName;
        }
    }

    ViewPager viewPager;
    TabLayout tabLayout;
    StatisticsPagerAdapter pagerAdapter;

    /**
     * Runs on the UI thread once the background load is done; the null check matters because
     * setLoading dereferences getView without checking.
     */
    private void reloadContent() {
        // The view may be gone by the time the load finishes (the user left the screen).
        if (getView() == null) {
            return;
        }
        pagerAdapter.reload();
        setLoading(false);
    }

    /**
     * Called from the listener, which runs on the loader thread, so view work has to be posted to
     * the UI thread, and only while the fragment is still attached to an activity.
     */
    private void refreshOnUiThread() {
        if (getActivity() == null || !isAdded() || isDetached()) {
            return;
        }
        getActivity().runOnUiThread(() -> reloadContent());
    }

    /**
     * Maps the checked radio button to a range. If all-time is picked without premium, or nothing
     * is checked, range stays null, so nothing is saved or reloaded.
     */
    private void onDateRangeSelected(RadioGroup radioGroup, boolean premium, DialogInterface dialog, int id) {
        int selectedId = radioGroup.getCheckedRadioButtonId();

        StatsDateRange range = null;
        if (selectedId == R.id.radioLast7Days) {
            range = StatsDateRange.LAST_7_DAYS;
        } else if (selectedId == R.id.radioLast30Days) {
            range = StatsDateRange.LAST_30_DAYS;
        } else if (selectedId == R.id.radioLast90Days) {
            range = StatsDateRange.LAST_90_DAYS;
        } else if (selectedId == R.id.radioAll) {
            if (premium) {
                range = StatsDateRange.ALL_TIME;
            } else {
                startActivity(new Intent(getActivity(), UpgradeActivity.class));
            }
        }

        if (range != null) {
            // The cache must be cleared before loadStatistics, because that method loads only when
            // hasReport is false; otherwise the old range's report would stay on screen.
            StatisticsPrefs.setStatisticsRangeClamped(getContext(), range);
            // clear report so new statistics data can be loaded
            ReportCache.getInstance().clear();
            // Invalidating makes onCreateOptionsMenu run again, which reads the newly saved range
            // for the title.
            getActivity().invalidateOptionsMenu(); // to update the menu item title
            loadStatistics();
        }
    }

    private static void onDateRangeCancelled(DialogInterface dialog, int id) {
        // nop
    }

    /**
     * Either starts an async load and shows the loading layout, or, if a report is already cached,
     * just shows the tabs.
     */
    private void loadStatistics() {

        // Load report into cache if not loaded already
        if (!ReportCache.getInstance().hasReport()) {
            setLoading(true);
            ReportCache.getInstance().loadAsync(getContext(), () -> refreshOnUiThread());
        } else {
            setLoading(false);
        }
    }

    /**
     * Swaps between the three content views and the loading layout; needs the fragment's view to
     * exist.
     */
    private void setLoading(boolean loading) {
        getView().findViewById(R.id.tabLayout).setVisibility(loading ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.tabSeparator).setVisibility(loading ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.viewPager).setVisibility(loading ? View.GONE : View.VISIBLE);
        getView().findViewById(R.id.layoutLoading).setVisibility(loading ? View.VISIBLE : View.GONE);
    }

    /**
     * Replaces whatever is in the main_fragment container with a new instance and adds it to the
     * back stack, so Back returns to the previous screen.
     */
    public static void show3(FragmentActivity activity) {

        StatisticsFragment fragment = new StatisticsFragment();

        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /////////////////////////// OVERRIDDEN METHODS ///////////////////////////

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

    /////////////////////////// OPTIONS MENU ///////////////////////////

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Existing items are removed first so only this menu's items remain after inflating.
        menu.clear();

        inflater.inflate(R.menu.statistics_menu, menu);

        StatsDateRange range = StatisticsPrefs.getStatisticsRange(getContext());
        // The first item is taken to be the date-range item; its title shows the current range's
        // label.
        MenuItem item = menu.getItem(0);
        item.setTitle(range.labelResId);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.statistics_fragment, container, false);

        // set up the tabs and the view pager
        tabLayout = view.findViewById(R.id.tabLayout);
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(Tab.OVERVIEW.titleRes)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(Tab.QUESTIONS.titleRes)));
        tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(Tab.SESSIONS.titleRes)));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

        viewPager = (ViewPager) view.findViewById(R.id.viewPager);
        // The adapter is given the tab count, three here, so pages and tabs line up one to one.
        pagerAdapter = new StatisticsPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        viewPager.setAdapter(pagerAdapter);
        // The two listeners keep pager and tabs in step in both directions: swiping selects a tab,
        // tapping a tab moves the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                super.onTabSelected(tab);
            }
        });

        // clear the cached report
        ReportCache.getInstance().clear();
        // Since onResume follows onCreateView, this clearing means the first resume after the view
        // is built always starts a fresh background load.
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menuitem_stats_date_range) {

            boolean premium = PremiumPrefs.isPremiumOrUnavailable(getContext());
            View dialog = getActivity().getLayoutInflater().inflate(R.layout.statistics_date_range_dialog, null);
            RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radioGroupDateRange);

            // The dialog opens with the stored range preselected.
            StatsDateRange range = StatisticsPrefs.getStatisticsRange(getContext());
            if (range == StatsDateRange.LAST_7_DAYS) {
                radioGroup.check(R.id.radioLast7Days);
            } else if (range == StatsDateRange.LAST_30_DAYS) {
                radioGroup.check(R.id.radioLast30Days);
            } else if (range == StatsDateRange.LAST_90_DAYS) {
                radioGroup.check(R.id.radioLast90Days);
            } else if (range == StatsDateRange.ALL_TIME) {
                radioGroup.check(R.id.radioAll);
            }

            // Without premium the all-time option stays selectable but is labelled as
            // premium-only; choosing it leads to the upgrade screen.
            if (!premium) {
                String text = getString(StatsDateRange.ALL_TIME.labelResId) + " (" + getString(R.string.general_premium_only) + ")";
                ((RadioButton) dialog.findViewById(R.id.radioAll)).setText(text);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The radio group is read only when OK is pressed; Cancel leaves the stored range and
            // cache untouched.
            builder.setPositiveButton(getResources().getString(R.string.general_ok), (dialog1, id) -> onDateRangeSelected(radioGroup, premium, dialog1, id));
            builder.setNegativeButton(getResources().getString(R.string.general_cancel), (dialog12, id) -> onDateRangeCancelled(dialog12, id));
            builder.setTitle(getResources().getString(R.string.stats_date_range_title));
            builder.setView(dialog);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume; loadStatistics then reuses a cached report if one exists, so
        // returning to the screen does not reload.
        getActivity().setTitle(getResources().getString(R.string.stats_title));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
        loadStatistics();
    }

}
