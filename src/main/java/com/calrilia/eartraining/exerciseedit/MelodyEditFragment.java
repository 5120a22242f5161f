/*
 * Edits a solfege-melody exercise: a base scale chosen from BASE_SCALES, the set of tones to use
 * and the melody length, all stored in the DBExercise params string. onCreateView inflates the
 * layout, keeps the list view and builds the base-scale spinner, whose selection listener calls
 * refreshList. refreshList rebuilds the twelve tone rows for the current base scale and re-ticks
 * them from the stored params, while applyParams encodes the spinner positions and ticks back. The
 * fields items and rows are replaced on every refresh, and items is what both parseCheckedItems
 * and applyParams index into.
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
import exercise.MelodyExercise2;
import exercise.ScaleExercise2;
import music.ScaleTypes;
import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MelodyEditFragment extends ExerciseEditFragment
{
    /**
     * Holds entries 0 and 5 of ScaleTypes.majorScales; spinner positions index this list, so its
     * order is both the order shown and the order used when saving.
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
     * Parsed tone objects for the current base scale, index-aligned with the list rows.
     */
    List items;
    /**
     * Row maps handed to the CheckedListAdapter, rebuilt by refreshList.
     */
    List rows;
    ListView listView;

    public MelodyEditFragment()
    {
    }

    /**
     * Returns the checkedStates array itself of the adapter most recently set by refreshList, so
     * it shows the current ticks.
     */
    private boolean[] getCheckedItems() {
        ListView checkListView = (ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list);
        CheckedListAdapter exercisesAdapter = (CheckedListAdapter) checkListView.getAdapter();
        return exercisesAdapter.checkedStates;
    }

    /**
     * Labels come from each ScaleAnswer's getLabel in BASE_SCALES order, so spinner position i is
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
                // The available tones depend on the base scale, so each selection rebuilds the
                // rows and their ticks.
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
        // refreshList needs baseSpinner and listView, both set in onCreateView.
        refreshList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.exercise_edit_fragment_solfege_melodies, container, false);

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
        activity.getSupportActionBar().setTitle(Exercise.TrainingType.SOLFEGE_MELODY.getName(getActivity()));
    }

    @Override
    protected void loadParams(DBExercise exercise)
    {
        MelodyExercise2 melodyExercise = new MelodyExercise2(exercise);
        // Selects the stored scale by its index in BASE_SCALES; the length spinner position is
        // noteCount minus 2, the inverse of the plus 2 in applyParams, so position 0 means two
        // notes.
        baseSpinner.setSelection(BASE_SCALES.indexOf(melodyExercise.getScale()));
        ((Spinner) getView().findViewById(R.id.exercise_edit_options_melody_length)).setSelection(melodyExercise.noteCount - 2);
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
            // At least two tones must be ticked when validating; the message text comes from
            // resources.
            if (n < 2)
            {
                warningMsg.append(getActivity().getResources().getString(R.string.at_least_two_tones));
                return false;
            }
        }

        applyCommonSettings(exercise);
        exercise.setTrainingType(Exercise.TrainingType.SOLFEGE_MELODY.ordinal());

        String params = "";
        // Params take the form "scale code;tone codes;length;". Tone codes are read from
        // this.items, not from the displayed rows, so the minor-starts-at-La display setting does
        // not change what is saved; this.items is needed because the local items array shadows the
        // field.
        ScaleAnswer baseScale = (ScaleAnswer) BASE_SCALES.get(baseSpinner.getSelectedItemPosition());
        params += baseScale.getCode();
        params += ";";

        for (int i = 0; i < items.length; i++)
        {
            if (items[i])
            {
                params += ((SolfegeNoteAnswer)this.items.get(i)).getCode() + ",";
            }
        }
        // Strips only the trailing comma from the tone list before the next separator is added.
        if (params.length() > 0 && params.charAt(params.length()-1) == ',')
        {
            params = params.substring(0, params.length() - 1);
        }
        params += ";";
        // Example: the length spinner at position 3 appends "5;".
        params += String.valueOf(((Spinner)getView().findViewById(R.id.exercise_edit_options_melody_length)).getSelectedItemPosition() + 2) + ";";

        exercise.setParams(params);
        return true;
    }

    protected boolean[] parseCheckedItems(DBExercise exercise)
    {
        // Reads the stored tone names through ScaleExercise2 and ticks row i when the parsed list
        // contains items.get(i); items must already hold the list for the current base scale,
        // which refreshList sets before calling this.
        ScaleExercise2 scaleExercise = new ScaleExercise2(exercise);
        List noteList = ScaleExercise2.parseNoteList(scaleExercise.noteNames);
        // Fixed at 12 to match the 12 rows built in refreshList.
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
        // Each string lists 12 comma-separated degrees, one per row; the list with "+1" entries is
        // chosen when the base scale startsWithFourth, otherwise the one with "-1" entries.
        String notes = baseScale.startsWithFourth() ? "1,1+1,2,2+1,3,4,4+1,5,5+1,6,6+1,7" : "1,2-1,2,3-1,3,4,5-1,5,6-1,6,7-1,7";
        items = ScaleExercise2.parseNoteList(notes);
        rows = new ArrayList();
        // The loop reads exactly 12 entries, so the parsed note list must hold at least 12.
        for (int i = 0; i < 12; i++)
        {
            Map row = new HashMap();
            SolfegeNoteAnswer note = (SolfegeNoteAnswer) items.get(i);
            // Only the displayed label is swapped for its complement, when the base scale does not
            // startsWithFourth and the preference is on; items keeps the original note, which is
            // the one that is saved.
            if (!baseScale.startsWithFourth() && ExercisePrefs.isMinorStartsAtLa(getContext()))
            {
                note = SolfegeNoteAnswer.complement(note);
            }
            row.put("DATA_KEY_TITLE", note.format(getContext(), null, null));
            rows.add(row);
        }

        // A new adapter replaces the old one, so ticks come from the stored params rather than
        // from rows ticked before the refresh; with no stored params null is passed.
        final boolean [] checkedItems = exercise != null && exercise.getParams() != null ? parseCheckedItems(exercise) : null;
        CheckedListAdapter checkedListAdapter = new CheckedListAdapter(getActivity(), null, rows, checkedItems, CheckedListAdapter.DisplayMode.ONE_LINE);
        listView.setAdapter(checkedListAdapter);
    }
}
