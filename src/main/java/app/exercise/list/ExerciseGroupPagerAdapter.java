package app.exercise.list;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

/**
 * Builds one list fragment per tab, telling it which exercise group to show.
 */
public class ExerciseGroupPagerAdapter extends androidx.fragment.app.o_2 {
    int tabCount;

    public ExerciseGroupPagerAdapter(FragmentManager fm, int tabCount) {
        super(fm);
        this.tabCount = tabCount;
    }

    @Override
    public Fragment q(int pos) {
        switch (pos) {
            case 0:
                Fragment standard = new Meter();
                Bundle b = new Bundle();
                b.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", ExerciseGroupTabsFragment.ExerciseGroup.STANDARD);
                standard.setArguments(b);
                return standard;
            case 1:
                Fragment rhythm = new Meter();
                Bundle bb = new Bundle();
                bb.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", ExerciseGroupTabsFragment.ExerciseGroup.RHYTHM);
                rhythm.setArguments(bb);
                return rhythm;
            case 2:
                Fragment solfege = new Meter();
                Bundle bbb = new Bundle();
                bbb.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", ExerciseGroupTabsFragment.ExerciseGroup.SOLFEGE);
                solfege.setArguments(bbb);
                return solfege;
            case 3:
                Fragment sing = new Meter();
                Bundle bbbb = new Bundle();
                bbbb.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", ExerciseGroupTabsFragment.ExerciseGroup.SING);
                sing.setArguments(bbbb);
                return sing;
            case 4:
                Fragment theory = new Meter();
                Bundle bbbbb = new Bundle();
                bbbbb.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", ExerciseGroupTabsFragment.ExerciseGroup.THEORY);
                theory.setArguments(bbbbb);
                return theory;
            default:
                return null;
        }
    }

    @Override
    public int c() {
        return tabCount;
    }
}
