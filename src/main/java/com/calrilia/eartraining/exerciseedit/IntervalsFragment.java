/*
 * Lets the user edit an interval-recognition exercise: which intervals to ask, harmonic or melodic
 * playback, and the melodic direction. The list is built from IntervalExercise.getAllIntervals and
 * handed to a CheckedListAdapter, whose check flags are preset from the stored params when an
 * exercise exists. applyParams reads those flags and the two spinners back and writes one
 * semicolon-separated params string. parseCheckedIntervals turns that string back into one flag
 * per list position, and loadParams sets the spinners. A listener on the melodic spinner hides the
 * direction controls while its selection equals modeFirst.
 */
package com.calrilia.eartraining.exerciseedit;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;

import answer.Interval;
import exercise.IntervalExercise;
import app.exercise.Exercise.TrainingType;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IntervalsFragment extends ExerciseEditFragment
{	
	// called by system
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
        View v = inflater.inflate(R.layout.exercise_edit_fragment_intervals, container, false);  
        
    	// all the content needs to fit on screen
        if (AppUtils.getScreenHeightDp(getActivity()) < 430)
        {
        	((RelativeLayout.LayoutParams)v.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).bottomMargin = 0;
        	((RelativeLayout.LayoutParams)v.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).topMargin = 0;        	
        }
        
        // The listener looks the direction views up through getView() each time a selection
        // arrives, not through v.
        final Spinner melodicSpinner = (Spinner)v.findViewById(R.id.exercise_edit_options_intervals_spinner_melodic);
        melodicSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView parent, View view, int position, long id)
			{
				// hide direction spinner for harmonic intervals
				Spinner directionSpinner = (Spinner)getView().findViewById(R.id.exercise_edit_options_intervals_spinner_direction);
				TextView directionText = (TextView)getView().findViewById(R.id.exercise_edit_options_intervals_text_direction);
				
				// The spinner and its label are shown or hidden together, but only the spinner is
				// checked for null before either is touched.
				if (directionSpinner != null)
				{
					// This is the same position that applyParams writes as "0;" in place of a
					// direction, so the direction spinner is hidden exactly when its value is
					// ignored.
					if (position == modeFirst)
					{
						directionSpinner.setVisibility(View.GONE);
						directionText.setVisibility(View.GONE);
					}
					else
					{
						directionSpinner.setVisibility(View.VISIBLE);
						directionText.setVisibility(View.VISIBLE);
					}
				}
			} 
			
			@Override
			public void onNothingSelected(AdapterView parent) {} 
		});
        
        return v;
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// set list title
		@SuppressWarnings("deprecation")
		String title = getActivity().getResources().getString(R.string.edit_intervals) + ":";
        @SuppressWarnings("deprecation")
		TextView textview = (TextView)getActivity().findViewById(R.id.exercise_edit_fragment_list_title);
        textview.setText(title);        
		
        // build initial interval list
		List<Map<String, Object>> items = buildIntervalItems();
		
		// update selection, if there is an exercise
		boolean[] checkedStates = null;		
		if (exercise!=null && exercise.getParams()!=null)
		{			
			// Gives one flag per interval in getAllIntervals order. It stays null when there is no
			// exercise or it has no params.
			checkedStates = parseCheckedIntervals(exercise);
		}
		
		// The adapter keeps these flags, and getCheckedItems reads them back from its
		// checkedStates field when saving.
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
		((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(TrainingType.INTERVALS.getName(getActivity()));		
	}
	
	// get currently checked items
	private boolean[] getCheckedItems()
	{
		Activity activity = getActivity();
		@SuppressWarnings("deprecation")
		ListView intervalsList = (ListView)activity.findViewById(R.id.exercise_edit_fragment_list);
		// The adapter's checkedStates field is returned itself, not copied. This only works after
		// onActivityCreated has set the adapter on the list.
		CheckedListAdapter adapter = (CheckedListAdapter)intervalsList.getAdapter();
		
		return adapter.checkedStates;
	}
	
	// populate auxiliary structures for titles representation
	private List buildIntervalItems()
    {        
        // Items keep getAllIntervals order, so list position i, checkedStates[i] and the index i
        // written by applyParams all refer to the same interval.
        List<Interval> intervals = IntervalExercise.getAllIntervals();
        
        List<Map<String, Object>> intervalItems = new ArrayList<Map<String, Object>>();        
        
        for (Interval interval : intervals)
        {
        	Map<String, Object> intervalItem = new HashMap<String, Object>();
        	intervalItem.put("DATA_KEY_TITLE", interval.getLabel(getActivity(), null));        	
        	// The Interval itself goes in under the superclass key objectKey, next to its display
        	// title.
        	intervalItem.put(objectKey, interval);
        	
        	intervalItems.add(intervalItem);
        }
                
        return intervalItems;
    }
	
	// load param to UI
	@Override
	protected void loadParams(final DBExercise exercise)
	{
		IntervalExercise intervalExercise = new IntervalExercise(exercise);
		
		// Direction 1, -1 and 0 select modeZero, modeOne and modeTwo, the reverse of the mapping
		// in applyParams. Any other value leaves position 0.
		int directionPos = 0;
		
		if (intervalExercise.getDirection() == 1)
			directionPos = modeZero;
		else if (intervalExercise.getDirection() == -1)
			directionPos = modeOne;
		else if (intervalExercise.getDirection() == 0)
			directionPos = modeTwo;
		
		Spinner directionSpinner = (Spinner)getView().findViewById(R.id.exercise_edit_options_intervals_spinner_direction);
		directionSpinner.setSelection(directionPos);
		
		// melodic/harmonic
		Spinner harmonicSpinner = (Spinner)getView().findViewById(R.id.exercise_edit_options_intervals_spinner_melodic);
		// Position 1 is selected when the stored exercise is harmonic; otherwise position 0.
		harmonicSpinner.setSelection(intervalExercise.isHarmonic() ? 1 : 0);			
	}
	
	// called from super
	// add current params to exercise (and validate)
	// return false, if validation fails
	@Override
	protected boolean applyParams(boolean useValidation, final DBExercise exercise,StringBuffer message)
	{
		// intervals
		boolean[] checkedItems = getCheckedItems();
		
		// Ticks are counted only when useValidation is set. Without it, fewer than two checked
		// intervals are still saved.
		if (useValidation)
		{
			// check if 2 intervals selected at least
			int count = 0;
	        for (boolean b : checkedItems) 
	        	if (b) count++;	       
	        
	        if (count < 2)
	        {
	        	message.append(getActivity().getResources().getString(R.string.at_least_two_intervals_selected_warning));
	        	return false;
	        }   
		}
		
        // This runs only after validation passes. On failure the method returns before any change
        // to the exercise.
        applyCommonSettings(exercise);
		
		// intervals
		exercise.setTrainingType(TrainingType.INTERVALS.ordinal());
		
		// Params get three parts separated by semicolons: the direction (or "0" when the melodic
		// spinner is at modeFirst), a flag that is "0" only at modeNone, and the 0-based indices
		// of the checked intervals joined by commas.
		String params = "";
		
		// harmonic
		Spinner harmonicSpinner = (Spinner)getView().findViewById(R.id.exercise_edit_options_intervals_spinner_melodic);
		int harmonicPos = harmonicSpinner.getSelectedItemPosition();
		if (harmonicPos == modeFirst)
			params+= "0;";			
		else
		{
			// direction "asc", "desc", "a2d"
			String direction = "";		
			Spinner directionSpinner = (Spinner)getView().findViewById(R.id.exercise_edit_options_intervals_spinner_direction);
			int directionPos = directionSpinner.getSelectedItemPosition();		
			if (directionPos == modeZero)
				direction+= "1";
			else if (directionPos == modeOne)
				direction+= "-1";
			else if (directionPos == modeTwo)
				direction+= "0";
		
			params+= direction + ";";
		}
		
		// harmonic or melodic
		params+= harmonicPos == modeNone ? "0" : "1";
		params+= ";";
			        
        // intervals
        for (int i=0;i<checkedItems.length;i++)
        	if (checkedItems[i])
        		params+= "" + i + ",";
        
        // Example: melodic spinner not at modeFirst, direction at modeZero, position not modeNone,
        // intervals 0 and 3 checked gives "1;1;0,3,", trimmed to "1;1;0,3". With nothing checked
        // the string ends in ";" and is left as it is.
        if (params.length() > 0)
        {
	        // truncate last comma
	        if (params.charAt(params.length() - 1) == ',')
	        	params = params.substring(0, params.length() - 1);
        }
        
		exercise.setParams(params);
		
		return true;
		
	}
	
	// parse params and return list of check states
	protected boolean[] parseCheckedIntervals(DBExercise exercise)
	{
		String params = exercise.getParams();
		// String.split drops trailing empty strings, so "1;1;" gives two parts and the method
		// returns all false.
		String[] parts = params.split(";");
		
		List<Interval> intervals = IntervalExercise.getAllIntervals();
		
		// The array is sized to getAllIntervals, so it lines up position by position with the list
		// from buildIntervalItems.
		boolean[] checkedItems = new boolean[intervals.size()];
		
		if (parts.length < 3) // no intervals selected
			return checkedItems;
		
		// third part is interval list
		List<Interval> exerciseIntervals = IntervalExercise.parseIntervals(parts[2], 0);
		
		// select checkboxes
		for (int i = 0; i < intervals.size(); i++)
		{
			// Matching uses List.contains and so depends on Interval's equals. Stored intervals
			// that are not in getAllIntervals are ignored.
			if (exerciseIntervals.contains(intervals.get(i)))
				checkedItems[i] = true;
		}
		
		return checkedItems;
	}
}
