/*
 * Lets the user edit a melody exercise: how many notes, which simple intervals may occur between
 * them, and the direction. The checked list is built from IntervalExercise.getSimpleIntervals and
 * given to a CheckedListAdapter, preset by parseCheckedMelodies when stored params exist.
 * applyParams writes "noteCount;intervals;direction" from the spinners and the adapter's flags,
 * and loadParams puts the count and direction back into the spinners. Unlike the intervals screen,
 * interval positions are stored 1-based here.
 */
package com.calrilia.eartraining.exerciseedit;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;

import answer.Interval;
import exercise.IntervalExercise;
import exercise.MelodyExercise;
import app.exercise.Exercise;
import app.exercise.Exercise.TrainingType;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MelodiesFragment extends ExerciseEditFragment
{
	
	// called by system
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
        View v = inflater.inflate(R.layout.exercise_edit_fragment_melodies, container, false);      
        
    	// all the content needs to fit on screen
        if (AppUtils.getScreenHeightDp(getActivity()) < 430)
        {
        	((RelativeLayout.LayoutParams)v.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).bottomMargin = 0;
        	((RelativeLayout.LayoutParams)v.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).topMargin = 0;        	
        } 
        
        return v;        
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);		
		
        @SuppressWarnings("deprecation")
		TextView textview = (TextView)getActivity().findViewById(R.id.exercise_edit_fragment_list_title);
        textview.setText(R.string.exercise_edit_intervals_in_melody);        
		
        // build initial interval list
		List<Map<String, Object>> items = buildMelodyItems();
		
		// update selection, if there is an exercise
		boolean[] checkedStates = null;
		
		if (exercise!=null && exercise.getParams()!=null)
		{			
			// Flags follow getSimpleIntervals order. They stay null when there is no exercise or
			// no params.
			checkedStates = parseCheckedMelodies(exercise);
		}
		
		CheckedListAdapter adapter = new CheckedListAdapter(getActivity(), null, items,checkedStates, CheckedListAdapter.DisplayMode.ONE_LINE);		
		
		@SuppressWarnings("deprecation")
		ListView list = (ListView)getActivity().findViewById(R.id.exercise_edit_fragment_list);
	    list.setAdapter(adapter);            
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{		
		super.onCreate(savedInstanceState);
	}	
	
	@Override
	public void onResume()
	{
		super.onResume();
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(TrainingType.MELODIES.getName(getActivity()));		
	}
	
	// get currently checked items
	private boolean[] getCheckedItems()
	{
		Activity activity = getActivity();
		@SuppressWarnings("deprecation")
		ListView intervalsList = (ListView)activity.findViewById(R.id.exercise_edit_fragment_list);
		// The adapter's checkedStates array is returned directly. The adapter must already be set,
		// which onActivityCreated does.
		CheckedListAdapter adapter = (CheckedListAdapter)intervalsList.getAdapter();
		
		return adapter.checkedStates;
	}
	
	@Override
	protected void loadParams(final DBExercise exercise)
	{
		// The note count spinner is set to getNoteCount() - 1, the inverse of the +1 in
		// applyParams. For example, a stored count of 3 selects position 2.
		MelodyExercise melodiesExercise = new MelodyExercise(exercise);
		
		// note count
		((Spinner)getView().findViewById(R.id.exercise_edit_options_melodies_steps_count)).setSelection(melodiesExercise.getNoteCount() - 1);
		
        // direction
        int directionPos = 0;
		
		// Direction 1, -1 and 0 map to modeZero, modeOne and modeTwo, mirroring applyParams. Other
		// values keep position 0.
		if (melodiesExercise.getDirection() == 1)
			directionPos = modeZero;
		else if (melodiesExercise.getDirection() == -1)
			directionPos = modeOne;
		else if (melodiesExercise.getDirection() == 0)
			directionPos = modeTwo;
		
		Spinner directionSpinner = (Spinner)getView().findViewById(R.id.exercise_edit_options_melodies_spinner_direction);
		directionSpinner.setSelection(directionPos);
	}
	
	// called from super
	// add current params to exercise (and validate)
	// return false, if validation fails
	@Override
	protected boolean applyParams(boolean useValidation, final DBExercise exercise,StringBuffer message)
	{		
		// intervals
		boolean[] checkedItems = getCheckedItems();
		
		// The count runs only when useValidation is set. The warning is fixed English text, not a
		// string resource.
		if (useValidation)
		{
			// check if 2 intervals selected at least
			int count = 0;
	        for (boolean b : checkedItems) 
	        	if (b) count++;	       
	        
	        if (count < 2)
	        {
	        	message.append("Select at least two intervals");
	        	return false;
	        }
		}
		
		// Nothing on the exercise changes when validation fails, because the method returns before
		// this point.
		applyCommonSettings(exercise);
		
		// melodies
		exercise.setTrainingType(TrainingType.MELODIES.ordinal());
		// The format is note count, then 1-based interval positions joined by commas, then
		// direction, with semicolons between them.
		String params = "";
        
		// note count
		Spinner steps = (Spinner)getView().findViewById(R.id.exercise_edit_options_melodies_steps_count);
		// Spinner position 0 stands for one note, so the stored count is position + 1.
		params+= (steps.getSelectedItemPosition() + 1) + ";";
		
        // melody intervals
        String intervals = "";
        // List position i is written as i + 1. For example, the first and third simple intervals
        // become "1,3".
        for (int i = 0; i < checkedItems.length; i++)
        {
        	if (checkedItems[i])
        		intervals+= "" + (i + 1) + ",";
        }
        
        // With nothing checked, intervals stays empty and the middle part is blank, for example
        // "2;;1".
        if (intervals.length() > 0)
        	 // truncate last comma
        	intervals = intervals.substring(0, intervals.length() - 1);
        
        params+= intervals + ";";
        
        // direction
        Spinner direction = (Spinner)getView().findViewById(R.id.exercise_edit_options_melodies_spinner_direction);
        int directionPos = direction.getSelectedItemPosition();		
        // Example: count spinner at 2, positions 0 and 2 checked and direction at modeOne gives
        // "3;1,3;-1". A position matching none of the three modes adds no direction.
        if (directionPos == modeZero)
            params+= "1";
        else if (directionPos == modeOne)
            params+= "-1";
        else if (directionPos == modeTwo)
            params+= "0";	        
        
        exercise.setParams(params);
		
		return true;
		
	}
	
	// parse params and return list of check states
	protected boolean[] parseCheckedMelodies(DBExercise exercise)
	{
		String params = exercise.getParams();
		
		// This is the same list buildMelodyItems uses, so array positions match the rows on
		// screen.
		List<Interval> intervals = IntervalExercise.getSimpleIntervals();
		
		boolean[] checkedItems = new boolean[intervals.size()];
		
		// Only an empty params string short-circuits. Otherwise Exercise.createExercise parses it,
		// and its result must be a MelodyExercise for the cast to hold.
		if (params.length() == 0) // no intervals selected
			return checkedItems;
		
		// convert to exercise
		MelodyExercise melodyExercise = (MelodyExercise)Exercise.createExercise(exercise);
		
		// select checkboxes
		List<Interval> melodyIntervals = melodyExercise.getIntervals();
		for (int i = 0; i < intervals.size(); i++)
		{
			// Membership depends on Interval's equals. Positions not found in the exercise stay
			// false.
			if (melodyIntervals.contains(intervals.get(i)))
				checkedItems[i] = true;
		}
		
		return checkedItems;
	}
	
	// populate auxiliary structures for titles representation
	protected List buildMelodyItems()
    {        
        // Row order follows getSimpleIntervals, which parseCheckedMelodies and the i + 1 numbering
        // in applyParams rely on.
        List<Interval> intervals = IntervalExercise.getSimpleIntervals();
        
        List<Map<String, Object>> intervalItems = new ArrayList<Map<String, Object>>();        
        
        for (Interval interval : intervals)
        {
        	Map<String, Object> intervalItem = new HashMap<String, Object>();
        	intervalItem.put("DATA_KEY_TITLE", interval.getLabel(getActivity(), null));        	
        	intervalItem.put(objectKey, interval);
        	
        	intervalItems.add(intervalItem);
        }
                
        return intervalItems;
    }
}
