/*
 * Lets the user pick which intervals a sing-interval exercise uses and a direction, and writes
 * both back into a DBExercise as a params string. onCreateView inflates the layout,
 * onActivityCreated fills the checklist from IntervalExercise.getAllIntervals and pre-ticks rows
 * parsed from the stored params, and loadParams sets the direction spinner. applyParams then reads
 * the tick states straight from the list adapter and the spinner position, so both views must
 * already be set up. The inherited fields exercise, modeZero, modeOne, modeTwo and objectKey are
 * shared by these methods.
 */
package com.calrilia.eartraining.exerciseedit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import answer.Interval;
import app.exercise.Exercise;
import app.util.AppUtils;
import com.calrilia.eartraining.dao.DBExercise;
import exercise.IntervalExercise;
import exercise.IntervalExercise2;
import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntervalsEditFragment extends ExerciseEditFragment
{
    /**
     * Returns the adapter's own checkedStates array, not a copy, so it reflects the ticks at call
     * time; it expects onActivityCreated to have set a CheckedListAdapter on the list already.
     */
    private boolean[] getCheckedItems() {
        ListView checkListView = (ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list);
        CheckedListAdapter exercisesAdapter = (CheckedListAdapter) checkListView.getAdapter();
        return exercisesAdapter.checkedStates;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        String listLabel = getActivity().getResources().getString(R.string.edit_intervals) + ":";
        ((TextView) getActivity().findViewById(R.id.exercise_edit_fragment_list_title)).setText(listLabel);

        List intervals = buildListItems();
        // Ticks are restored only when an exercise with params exists; otherwise null is handed to
        // the adapter.
        final boolean[] checkedItems = exercise != null && exercise.getParams() != null ? parseCheckedItems(exercise) : null;
        CheckedListAdapter checkedListAdapter = new CheckedListAdapter(getActivity(), null, intervals, checkedItems, CheckedListAdapter.DisplayMode.ONE_LINE);
        ((ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list)).setAdapter(checkedListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.exercise_edit_fragment_sing_intervals, container, false);

        int dh = AppUtils.getScreenHeightDp(getActivity());
        // When getScreenHeightDp reports less than 430, the list title's top and bottom margins
        // are set to zero to save vertical space.
        if (dh < 430)
        {
            int paddingAndMargin =  0;
            ((RelativeLayout.LayoutParams)rootView.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).bottomMargin = paddingAndMargin;
            ((RelativeLayout.LayoutParams)rootView.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).topMargin = paddingAndMargin;
        }

        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(Exercise.TrainingType.SING_INTERVAL.getName(getActivity()));
    }

    @Override
    protected void loadParams(DBExercise exercise)
    {
        IntervalExercise2 intervalExercise = new IntervalExercise2(exercise);
        int spinnerValue = 0;
        // Maps the stored direction to a spinner position: 1 to modeZero, -1 to modeOne, 0 to
        // modeTwo; any other value leaves position 0.
        if (intervalExercise.getDirection() == 1)
        {
            spinnerValue = modeZero;
        }
        else if (intervalExercise.getDirection() == -1)
        {
            spinnerValue = modeOne;
        }
        else if (intervalExercise.getDirection() == 0)
        {
            spinnerValue = modeTwo;
        }
        ((Spinner)getView().findViewById(R.id.exercise_edit_options_intervals_spinner_direction)).setSelection(spinnerValue);
    }

    @Override
    protected boolean applyParams(boolean validateData, DBExercise exercise, StringBuffer warningMsg)
    {
        boolean [] items = getCheckedItems();
        // Validation needs at least one ticked interval; with validateData false an empty
        // selection is saved as is.
        if (validateData)
        {
            int n = 0;
            for (boolean item : items)
            {
                if (item)
                {
                    n++;
                }
            }
            if (n < 1)
            {
                warningMsg.append("Select at least one interval");
                return false;
            }
        }

        applyCommonSettings(exercise);
        exercise.setTrainingType(Exercise.TrainingType.SING_INTERVAL.ordinal());

        String params = "";
        // Encodes the spinner position with the inverse of the loadParams mapping; a position
        // matching none of the three modes adds nothing before the separator.
        int pos = ((Spinner)getView().findViewById(R.id.exercise_edit_options_intervals_spinner_direction)).getSelectedItemPosition();
        if (pos == modeZero)
        {
            params += "1";
        }
        else if (pos == modeOne)
        {
            params += "-1";
        }
        else if (pos == modeTwo)
        {
            params += "0";
        }
        params += ";";
        // Writes the indices of ticked rows, so the order of getAllIntervals gives them their
        // meaning. Example: direction at modeZero with rows 0 and 3 ticked builds "1;0,3,", which
        // is trimmed to "1;0,3".
        for (int i = 0; i < items.length; i++)
        {
            if (items[i])
            {
                params += i + ",";
            }
        }
        // Only a trailing comma is removed; with nothing ticked the string ends in ";" and is
        // kept, e.g. "1;".
        if (params.length() > 0 && params.charAt(params.length()-1) == ',')
        {
            params = params.substring(0, params.length() - 1);
        }

        exercise.setParams(params);
        return true;
    }

    protected boolean[] parseCheckedItems(DBExercise exercise)
    {
        String [] fields = exercise.getParams().split(";");
        List allIntervals = IntervalExercise.getAllIntervals();
        boolean [] selectedItems = new boolean[allIntervals.size()];
        // A params string without a second field leaves every row unticked; for example
        // "1;".split(";") yields just ["1"] because split drops trailing empty strings.
        if (fields.length < 2)
        {
            return selectedItems;
        }
        String col = fields[1];

        // The array has one slot per interval in getAllIntervals; row i is ticked when the parsed
        // list contains that same interval by equals.
        List selected = IntervalExercise.parseIntervals(col, 0);
        for (int i = 0; i < selectedItems.length; i++)
        {
            if (selected.contains(allIntervals.get(i)))
            {
                selectedItems[i] = true;
            }
        }
        return selectedItems;
    }

    /**
     * Each row map holds the localized label under "DATA_KEY_TITLE" and the Interval under
     * objectKey, in getAllIntervals order, which is the index order applyParams writes out.
     */
    protected List buildListItems()
    {
        List allIntervals = IntervalExercise.getAllIntervals();
        List checkListItems = new ArrayList();
        for (Object intervalObj : allIntervals)
        {
            Interval interval = (Interval)intervalObj;
            Map item = new HashMap();
            item.put("DATA_KEY_TITLE", interval.getLabel(getActivity(), null));
            item.put(objectKey, interval);
            checkListItems.add(item);
        }
        return checkListItems;
    }
}
