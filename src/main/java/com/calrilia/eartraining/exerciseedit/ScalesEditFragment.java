/*
 * Edits a scales exercise: which scales from ScaleTypes.allScales are included and the direction
 * they are played in, stored as a params string on a DBExercise. onCreateView inflates the layout,
 * onActivityCreated builds one checklist row per scale and pre-ticks rows parsed from the stored
 * params, and loadParams sets the direction spinner. applyParams reads the ticks from the list
 * adapter and the spinner position and writes them back, so it relies on both having been set up.
 * The inherited exercise, modeZero, modeOne, modeTwo and objectKey tie these steps together.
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

import answer.ScaleAnswer;
import app.exercise.Exercise;
import app.util.AppUtils;
import com.calrilia.eartraining.dao.DBExercise;
import exercise.ScaleExercise;
import music.Intervals;
import music.ScaleTypes;
import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ScalesEditFragment extends ExerciseEditFragment
{
    public ScalesEditFragment()
    {
    }

    /**
     * Returns the checkedStates array of the adapter set in onActivityCreated, not a copy, so it
     * reflects the ticks at call time.
     */
    private boolean[] getCheckedItems() {
        ListView checkListView = (ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list);
        CheckedListAdapter exercisesAdapter = (CheckedListAdapter) checkListView.getAdapter();
        return exercisesAdapter.checkedStates;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        String listLabel = getActivity().getResources().getString(R.string.edit_scales) + ":";
        ((TextView) getActivity().findViewById(R.id.exercise_edit_fragment_list_title)).setText(listLabel);

        List intervals = buildListItems();
        // Ticks are restored only when a stored exercise with params exists; otherwise null goes
        // to the adapter.
        final boolean[] checkedItems = exercise != null && exercise.getParams() != null ? parseCheckedItems(exercise) : null;
        CheckedListAdapter checkedListAdapter = new CheckedListAdapter(getActivity(), null, intervals, checkedItems, CheckedListAdapter.DisplayMode.ONE_LINE);
        ((ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list)).setAdapter(checkedListAdapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.exercise_edit_fragment_scales, container, false);

        int dh = AppUtils.getScreenHeightDp(getActivity());
        // When getScreenHeightDp reports less than 430, the list title gets zero top and bottom
        // margins.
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
        activity.getSupportActionBar().setTitle(Exercise.TrainingType.SCALES.getName(getActivity()));
    }

    @Override
    protected void loadParams(DBExercise exercise)
    {
        ScaleExercise scaleExercise = new ScaleExercise(exercise);
        // Direction 1 maps to modeZero, -1 to modeOne and 0 to modeTwo; any other value leaves
        // position 0.
        int spinnerValue = 0;
        if (scaleExercise.getDirection() == 1)
        {
            spinnerValue = modeZero;
        }
        else if (scaleExercise.getDirection() == -1)
        {
            spinnerValue = modeOne;
        }
        else if (scaleExercise.getDirection() == 0)
        {
            spinnerValue = modeTwo;
        }
        ((Spinner)getView().findViewById(R.id.exercise_edit_options_scales_spinner_direction)).setSelection(spinnerValue);
    }

    @Override
    protected boolean applyParams(boolean validateData, DBExercise exercise, StringBuffer warningMsg)
    {
        boolean [] items = getCheckedItems();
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
            // At least two scales must be ticked when validating; the message comes from
            // resources.
            if (n < 2)
            {
                warningMsg.append(getActivity().getResources().getString(R.string.at_least_two_scale_selected_warning));
                return false;
            }
        }

        applyCommonSettings(exercise);
        exercise.setTrainingType(Exercise.TrainingType.SCALES.ordinal());

        String params = "";
        // Uses the inverse of the loadParams mapping; a position matching none of the modes writes
        // nothing before ";".
        int pos = ((Spinner)getView().findViewById(R.id.exercise_edit_options_scales_spinner_direction)).getSelectedItemPosition();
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
        List scals = ScaleTypes.allScales;
        // Ticked index i refers to allScales.get(i), so the adapter rows must stay in the
        // allScales order that buildListItems uses. Codes are joined with the letter "I". For
        // example, rows 1 and 4 ticked with direction at modeTwo give "0;" followed by those two
        // codes separated by "I".
        for (int i = 0; i < items.length; i++)
        {
            if (items[i])
            {
                params += ((ScaleAnswer)scals.get(i)).getCode() + "I";
            }
        }
        // Drops the trailing "I" left by the loop; with nothing ticked the params end in ";" and
        // are kept.
        if (params.length() > 0 && params.charAt(params.length()-1) == 'I')
        {
            params = params.substring(0, params.length() - 1);
        }
        exercise.setParams(params);
        return true;
    }

    protected boolean[] parseCheckedItems(DBExercise exercise)
    {
        String [] fields = exercise.getParams().split(";");
        // With a second field, that field is the scale list; otherwise the whole first field is
        // parsed as the list, so a params string with no ";" is read as scales alone.
        if (fields.length > 1)
        {
            String scalesStr = fields[1];
            List allScals = ScaleTypes.allScales;
            boolean [] selectedItems = new boolean[allScals.size()];
            // Parsing uses ASCENDING direction and serves matching only; row i is ticked when the
            // parsed list contains allScales.get(i) by equals.
            List selected = ScaleExercise.parseScales(scalesStr, Intervals.Direction.ASCENDING);
            for (int i = 0; i < selectedItems.length; i++)
            {
                if (selected.contains(allScals.get(i)))
                {
                    selectedItems[i] = true;
                }
            }
            return selectedItems;
        }
        else
        {
            String col = fields[0];
            List allScals = ScaleTypes.allScales;
            boolean [] selectedItems = new boolean[allScals.size()];
            List selected = ScaleExercise.parseScales(col, Intervals.Direction.ASCENDING);
            for (int i = 0; i < selectedItems.length; i++)
            {
                if (selected.contains(allScals.get(i)))
                {
                    selectedItems[i] = true;
                }
            }
            return selectedItems;
        }
    }

    protected List buildListItems()
    {
        // Rows are built in allScales order, each holding the localized label under
        // "DATA_KEY_TITLE" and the ScaleAnswer under objectKey.
        List allScals = ScaleTypes.allScales;
        List checkListItems = new ArrayList();
        for (Object scaleObj : allScals)
        {
            ScaleAnswer scale = (ScaleAnswer) scaleObj;
            Map item = new HashMap();
            item.put("DATA_KEY_TITLE", scale.getLabel(getActivity(), null));
            item.put(objectKey, scale);
            checkListItems.add(item);
        }
        return checkListItems;
    }
}
