/*
 * Edits a single-note solfege exercise: a base scale from BASE_SCALES and the set of tones to ask
 * for, stored in the DBExercise params string. onCreateView inflates the layout, keeps the list
 * view and builds the base-scale spinner, whose selection listener calls refreshList. refreshList
 * rebuilds the twelve tone rows for the chosen base scale and re-ticks them from the stored
 * params; loadParams selects the stored base scale and applyParams encodes the spinner position
 * and ticks back. The items field is replaced on each refresh and is indexed by both
 * parseCheckedItems and applyParams.
 */
package com.calrilia.eartraining.exerciseedit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import answer.ScaleAnswer;
import answer.SolfegeNoteAnswer;
import app.exercise.Exercise;
import app.settings.ExercisePrefs;
import app.util.AppUtils;
import com.calrilia.eartraining.dao.DBExercise;
import exercise.ScaleExercise2;
import music.ScaleTypes;
import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SingleNoteEditFragment extends ExerciseEditFragment
{
    /**
     * Entries 0 and 5 of ScaleTypes.majorScales, in spinner order; spinner positions index this
     * list when loading and saving.
     */
    public static final ArrayList BASE_SCALES = new ArrayList();
    static
    {
        List majorScales = ScaleTypes.majorScales;
        BASE_SCALES.add(majorScales.get(0));
        BASE_SCALES.add(majorScales.get(5));
    }

    Spinner baseSpinner;
    /**
     * Tone objects for the current base scale, index-aligned with the list rows; their codes are
     * what get saved.
     */
    List items;
    /**
     * Row maps shown by the adapter; their labels can differ from items when the complement
     * display applies.
     */
    List rows;
    ListView listView;

    public SingleNoteEditFragment()
    {
    }

    /**
     * Returns the checkedStates array, not a copy, of whichever adapter refreshList set last.
     */
    private boolean[] getCheckedItems()
    {
        ListView checkListView = (ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list);
        CheckedListAdapter exercisesAdapter = (CheckedListAdapter) checkListView.getAdapter();
        return exercisesAdapter.checkedStates;
    }

    /**
     * Builds the spinner from the getLabel of each BASE_SCALES entry, so position i is
     * BASE_SCALES.get(i).
     */
    private void setupBaseSpinner(View v)
    {
        ScaleAnswer [] values = new ScaleAnswer[BASE_SCALES.size()];
        String [] names = new String[values.length];
        for (int i = 0; i < values.length; i++)
        {
            values[i] = (ScaleAnswer) BASE_SCALES.get(i);
            names[i] = values[i].getLabel(getActivity(), null);
        }
        final ArrayAdapter scaleAdapter = new ArrayAdapter(getActivity(), android.R.layout.simple_spinner_item, names);
        scaleAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        baseSpinner = (Spinner)v.findViewById(R.id.exercise_edit_options_basescale);
        baseSpinner.setAdapter(scaleAdapter);
        baseSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id)
            {
                // The tone list depends on the base scale, so each change rebuilds the rows and
                // their ticks.
                refreshList();
            }

            @Override
            public void onNothingSelected(AdapterView parent)
            {

            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        String listLabel = getActivity().getResources().getString(R.string.tonal_tones) + ":";
        ((TextView) getActivity().findViewById(R.id.exercise_edit_fragment_list_title)).setText(listLabel);
        // refreshList needs baseSpinner and listView, both from onCreateView.
        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.exercise_edit_fragment_solfege_single_note, container, false);

        int dh = AppUtils.getScreenHeightDp(getActivity());
        if (dh < 430)
        {
            int paddingAndMargin =  0;
            ((RelativeLayout.LayoutParams)rootView.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).bottomMargin = paddingAndMargin;
            ((RelativeLayout.LayoutParams)rootView.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).topMargin = paddingAndMargin;
        }

        listView = (ListView) rootView.findViewById(R.id.exercise_edit_fragment_list);
        setupBaseSpinner(rootView);
        return rootView;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.getSupportActionBar().setTitle(Exercise.TrainingType.SOLFEGE_NOTE.getName(getActivity()));
    }

    @Override
    protected void loadParams(DBExercise exercise)
    {
        ScaleExercise2 scaleExercise = new ScaleExercise2(exercise);
        // Selects the spinner entry at the stored scale's index in BASE_SCALES.
        baseSpinner.setSelection(BASE_SCALES.indexOf(scaleExercise.getScale()));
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
            // Validation requires at least two ticked tones; the message text comes from
            // resources.
            if (n < 2)
            {
                warningMsg.append(getActivity().getResources().getString(R.string.at_least_two_tones));
                return false;
            }
        }

        applyCommonSettings(exercise);
        exercise.setTrainingType(Exercise.TrainingType.SOLFEGE_NOTE.ordinal());

        String params = "";
        // Params take the form "scale code;tone codes;". Example: with rows 0 and 4 ticked, the
        // middle field holds the codes of items 0 and 4 joined by a comma, and the trailing comma
        // is stripped before the final ";".
        ScaleAnswer baseScale = (ScaleAnswer) BASE_SCALES.get(baseSpinner.getSelectedItemPosition());
        params += baseScale.getCode();
        params += ";";

        for (int i = 0; i < items.length; i++)
        {
            if (items[i])
            {
                // Codes come from this.items, which the local items array would otherwise shadow,
                // so the minor-starts-at-La display swap in refreshList does not change what is
                // saved.
                params += ((SolfegeNoteAnswer)this.items.get(i)).getCode() + ",";
            }
        }
        if (params.length() > 0 && params.charAt(params.length()-1) == ',')
        {
            params = params.substring(0, params.length() - 1);
        }
        params += ";";

        exercise.setParams(params);
        return true;
    }

    protected boolean[] parseCheckedItems(DBExercise exercise)
    {
        // Reads the stored note names through ScaleExercise2 and ticks row i when the parsed list
        // contains items.get(i); refreshList sets items before it calls this.
        ScaleExercise2 scaleExercise = new ScaleExercise2(exercise);
        List noteList = ScaleExercise2.parseNoteList(scaleExercise.noteNames);
        // 12 slots to match the rows built in refreshList.
        boolean [] selectedItems = new boolean[12];
        for (int i = 0; i < selectedItems.length; i++)
        {
            if (noteList.contains(items.get(i)))
            {
                selectedItems[i] = true;
            }
        }
        return selectedItems;
    }

    protected void refreshList()
    {
        ScaleAnswer baseScale = (ScaleAnswer) BASE_SCALES.get(baseSpinner.getSelectedItemPosition());
        // Both strings list 12 comma-separated degrees, one per row; the one with "+1" entries is
        // chosen when the base scale startsWithFourth, otherwise the one with "-1" entries.
        String notes = baseScale.startsWithFourth() ? "1,1+1,2,2+1,3,4,4+1,5,5+1,6,6+1,7" : "1,2-1,2,3-1,3,4,5-1,5,6-1,6,7-1,7";
        items = ScaleExercise2.parseNoteList(notes);
        rows = new ArrayList();
        // The loop reads exactly 12 entries, so the parsed note list must hold at least 12.
        for (int i = 0; i < 12; i++)
        {
            Map row = new HashMap();
            SolfegeNoteAnswer note = (SolfegeNoteAnswer)items.get(i);
            // Only the row label is complemented, when the base scale does not startsWithFourth
            // and the preference is on; items keeps the original note.
            if (!baseScale.startsWithFourth() && ExercisePrefs.isMinorStartsAtLa(getContext()))
            {
                note = SolfegeNoteAnswer.complement(note);
            }
            row.put("DATA_KEY_TITLE", note.format(getContext(), null, null));
            rows.add(row);
        }

        // The new adapter replaces the old one, so ticks are re-read from the stored params and
        // ticks not yet saved are dropped; null is passed when no params are stored.
        final boolean [] checkedItems = exercise != null && exercise.getParams() != null ? parseCheckedItems(exercise) : null;
        CheckedListAdapter checkedListAdapter = new CheckedListAdapter(getActivity(), null, rows, checkedItems, CheckedListAdapter.DisplayMode.ONE_LINE);
        listView.setAdapter(checkedListAdapter);
    }
}
