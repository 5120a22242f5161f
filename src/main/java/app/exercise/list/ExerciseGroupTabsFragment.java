package app.exercise.list;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.calrilia.eartrainingpro.R;

import app.settings.TrainingSettings;

/**
 * Hosts one tab per exercise group and keeps the chosen tab in settings across visits.
 */
public class ExerciseGroupTabsFragment extends Fragment {
    private ViewPager pager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_group_tabs_fragment, container, false);

        TabLayout tabLayout = view.findViewById(R.id.exerciseGroupTabLayout);

        tabLayout.addTab(tabLayout.newTab().setText(R.string.exercise_type_group_standard));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.exercise_type_group_rhythm));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.exercise_type_group_solfege));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.exercise_type_group_sing));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.exercise_type_group_theory));

        pager = view.findViewById(R.id.exerciseGroupPager);

        // The adapter gets the tab count, so the five tabs above must match its five cases in
        // order.
        final ExerciseGroupPagerAdapter pagerAdapter = new ExerciseGroupPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount());
        pager.setAdapter(pagerAdapter);

        // Keeps the tab strip in step when the pager is swiped.
        pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(
            new TabLayout.ViewPagerOnTabSelectedListener(pager) {
                // Runs the stock handler first so the pager switches, then stores the index to
                // reopen on next resume.
                public void onTabSelected(TabLayout.Tab tab) {
                    super.onTabSelected(tab);
                    int tabIndex = tab.getPosition();
                    TrainingSettings.setExerciseGroupActiveTab(ExerciseGroupTabsFragment.this.getActivity(), tabIndex);
                }
            }
        );

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restored here rather than in onCreateView, so returning to this screen shows the last
        // selected tab; falls back to the first tab.
        int activeTab = TrainingSettings.getExerciseGroupActiveTab(getActivity(), 0);
        pager.setCurrentItem(activeTab);

        getActivity().setTitle(getActivity().getResources().getString(R.string.exercise_type_title));
        ((AppCompatActivity) getActivity()).getSupportActionBar().setCustomView(null);
    }

    /**
     * Declaration order matches the tab order; each group's label is its string key.
     */
    public enum ExerciseGroup {
        STANDARD("ExerciseTypeList_standard"),
        RHYTHM("ExerciseTypeList_rhythm"),
        SOLFEGE("ExerciseTypeList_solfege"),
        SING("ExerciseTypeList_sing"),
        THEORY("ExerciseTypeList_theory");

        final String label;

        ExerciseGroup(String label) {
            this.label = label;
        }
    }
}
