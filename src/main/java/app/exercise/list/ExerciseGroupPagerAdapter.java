/*
 * Supplies the pages of the exercise-group pager. Each position from 0 to 4 gets a new
 * ExerciseTypeListFragment whose arguments carry one ExerciseGroup value, in the same order as the
 * tabs that ExerciseGroupTabsFragment adds. The page count is whatever count the caller passes in,
 * so that count and the switch cases below must stay in step.
 */
package app.exercise.list;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

public class ExerciseGroupPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
    /**
     * Number of pages reported by getCount. It is set once from the caller's tab count and never
     * changes afterwards.
     */
    int tabCount;

    public ExerciseGroupPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment getItem(int pos) {
        // Positions map to groups in tab order: 0 STANDARD, 1 RHYTHM, 2 SOLFEGE, 3 SING, 4 THEORY.
        // Each page reads its group back under the key "SAVED_INSTANCE_TRAINING_GROUP".
        switch (pos) {
            case 0:
                Fragment standard = new ExerciseTypeListFragment();
                Bundle b = new Bundle();
                b.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", ExerciseGroupTabsFragment.ExerciseGroup.STANDARD);
                standard.setArguments(b);
                return standard;
            case 1:
                Fragment rhythm = new ExerciseTypeListFragment();
                Bundle bb = new Bundle();
                bb.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", ExerciseGroupTabsFragment.ExerciseGroup.RHYTHM);
                rhythm.setArguments(bb);
                return rhythm;
            case 2:
                Fragment solfege = new ExerciseTypeListFragment();
                Bundle bbb = new Bundle();
                bbb.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", ExerciseGroupTabsFragment.ExerciseGroup.SOLFEGE);
                solfege.setArguments(bbb);
                return solfege;
            case 3:
                Fragment sing = new ExerciseTypeListFragment();
                Bundle bbbb = new Bundle();
                bbbb.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", ExerciseGroupTabsFragment.ExerciseGroup.SING);
                sing.setArguments(bbbb);
                return sing;
            case 4:
                Fragment theory = new ExerciseTypeListFragment();
                Bundle bbbbb = new Bundle();
                bbbbb.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", ExerciseGroupTabsFragment.ExerciseGroup.THEORY);
                theory.setArguments(bbbbb);
                return theory;
            // Only five cases exist, so any position outside 0..4 gets null; tabCount must stay at
            // most 5 for every page to have a fragment.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return tabCount;
    }
}
