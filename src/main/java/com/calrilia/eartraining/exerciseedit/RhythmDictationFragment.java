/*
 * Lets the user edit a rhythm dictation exercise: time signature, length in bars, and a pool of
 * note and rest durations. Durations are kept in two in-memory lists, noteItems and restItems.
 * They are added through a dialog opened by the add-note and add-rest buttons, and removed by
 * tapping a row. refreshItemList rebuilds the list view after each change, notes first and rests
 * after, and removeItem depends on that order. loadParams fills the spinners and lists from a
 * stored RhythmExercise, and applyParams checks the pool and hands everything to
 * RhythmExercise.buildParams.
 */
package com.calrilia.eartraining.exerciseedit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;

import app.analytics.Analytics;
import exercise.RhythmExercise;
import music.NoteDuration;
import music.NoteValue;
import music.Meter;
import app.exercise.Exercise.TrainingType;

import java.util.ArrayList;
import java.util.List;

public class RhythmDictationFragment extends ExerciseEditFragment
{
    private Spinner timeSignatureSpinner, lengthSpinner;
    private ListView itemList;
    /**
     * The on-screen list shows all notes first, then all rests, so a row position maps to one of
     * these two lists by comparing it with noteItems.size().
     */
    private List<NoteDuration> noteItems = new ArrayList<>(), restItems = new ArrayList<>();

    /**
     * The position in this array is the dot count: 0 normal, 1 dotted, 2 double dotted. addItem
     * passes it straight to NoteDuration.
     */
    private final static String[] dotNames = new String[]{"Normal", "Dotted", "Double dotted"};
    /**
     * The array order sets the spinner positions. applyParams indexes it by the selected position,
     * and loadParams searches it with equals.
     */
    private static final Meter[] timeSignatures = new Meter[]{new Meter(4,4), new Meter(2,2), new Meter(4,2),
            new Meter(3,4), new Meter(6,8), new Meter(5,8), new Meter(7,8)};

    // called by system
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.exercise_edit_fragment_rhythm_dictation, container, false);

        // controls
        timeSignatureSpinner = (Spinner)v.findViewById(R.id.exercise_edit_options_rhythmdict_timesig);
        lengthSpinner = (Spinner)v.findViewById(R.id.exercise_edit_options_rhythmdict_length);
        Button addNoteButton = (Button)v.findViewById(R.id.exercise_edit_fragment_rhythmdict_add_note);
        Button addRestButton = (Button)v.findViewById(R.id.exercise_edit_fragment_rhythmdict_add_rest);
        itemList = (ListView)v.findViewById(R.id.exercise_edit_fragment_list);

        // The spinners and itemList must be found first, because these helpers set adapters on the
        // fields.
        populateTimeSignatureSpinner();
        populateLengthSpinner();
        refreshItemList();

        addNoteButton.setOnClickListener(this::onAddNoteClick);
        addRestButton.setOnClickListener(this::onAddRestClick);
        // Tapping any row removes that item at once, with no confirmation.
        itemList.setOnItemClickListener(this::removeItem);

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ((AppCompatActivity)getActivity()).getSupportActionBar().setTitle(TrainingType.RHYTHM_DICTATION.getName(getActivity()));
    }

    // load param to UI
    @Override
    protected void loadParams(final DBExercise exercise)
    {
        // This uses the spinner fields, so it has to run after onCreateView has set them.
        RhythmExercise rhythmEx = new RhythmExercise(exercise);

        // time sig
        int tsIndex = -1;
        for (int i=0;i<RhythmDictationFragment.timeSignatures.length;i++)
        if (rhythmEx.timeSignature.equals(RhythmDictationFragment.timeSignatures[i]))
        {
            tsIndex = i;
            break;
        }

        // If the stored time signature is not in the array, the spinner falls back to the first
        // entry.
        timeSignatureSpinner.setSelection(Math.max(tsIndex, 0));
        // barCount 1 or 2 selects position 0 or 1, matching the "1 bar" and "2 bars" entries.
        lengthSpinner.setSelection(rhythmEx.barCount - 1);

        // Stored notes and rests are appended to the current lists, then shown by refreshItemList.
        noteItems.addAll(rhythmEx.elements);
        restItems.addAll(rhythmEx.rests);

        refreshItemList();
    }

    // called from super
    // add current params to exercise (and validate)
    // return false, if validation fails
    @Override
    protected boolean applyParams(boolean useValidation, final DBExercise exercise,StringBuffer message)
    {
        // These checks run whether or not useValidation is set. For example, one note and one rest
        // passes, but two rests fails the second check.
        int count = noteItems.size() + restItems.size();

        if (count < 2)
        {
            message.append("Add at least 2 items");
            return false;
        }

        if (noteItems.size() == 0)
        {
            message.append("Add at least one note");
            return false;
        }

        applyCommonSettings(exercise);
        exercise.setTrainingType(TrainingType.RHYTHM_DICTATION.ordinal());
        // The bar count is the length spinner position + 1. The meter is taken from timeSignatures
        // at the selected spinner position.
        String params = RhythmExercise.buildParams(noteItems, restItems, lengthSpinner.getSelectedItemPosition() + 1, timeSignatures[timeSignatureSpinner.getSelectedItemPosition()]);

        exercise.setParams(params);

        // The saved params string is sent to analytics under the ExerciseEdit event.
        Analytics.getInstance(getContext()).logCustom("ExerciseEdit", "RhythmDictation", "Added:" + params);

        return true;
    }

    private static void dismissDialog(AlertDialog dlg, View v)
    {
        dlg.dismiss();
    }

    private void onAddNoteClick(View v)
    {
        showAddItemDialog(true);
    }

    private void onAddRestClick(View v)
    {
        showAddItemDialog(false);
    }

    private void removeItem(AdapterView parent, View v, int position, long id)
    {
        // Example: with 2 notes and 1 rest, position 2 is not below 2, so restItems[0] is removed.
        if (position < noteItems.size())
            noteItems.remove(position);
        else
            restItems.remove(position - noteItems.size());

        refreshItemList();
    }

    private void showAddItemDialog(final boolean isNote)
    {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        // No parent is given because the view becomes the dialog's content through setView.
        final View dialogView = inflater.inflate(R.layout.exercise_edit_fragment_rhythm_dictation_add_item, null);

        TextView caption = (TextView)dialogView.findViewById(R.id.captionView);
        final Spinner dotsSpinner = (Spinner)dialogView.findViewById(R.id.spinnerDotted);
        // This local lengthSpinner is the dialog's note-value spinner and hides the field of the
        // same name, which holds the bar count.
        final Spinner lengthSpinner = (Spinner)dialogView.findViewById(R.id.spinnerLength);

        if (isNote)
            caption.setText("Specify the note type");
        else
            caption.setText("Specify the rest type");

        ArrayAdapter<String> ad = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, RhythmDictationFragment.dotNames);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        dotsSpinner.setAdapter(ad);

        // The first three NoteValue entries are left out, so spinner position p shows
        // NoteValue.values()[p + 3], the same offset addItem uses.
        String[] lengths = new String[NoteValue.values().length - 3];
        for (int i=0;i<lengths.length;i++)
            lengths[i] = NoteValue.values()[i+3].getDisplayName(getContext());

        ad = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, lengths);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lengthSpinner.setAdapter(ad);

        // Position 2 preselects NoteValue.values()[5].
        lengthSpinner.setSelection(2);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);

        // The dialog is created before the listeners so both lambdas can capture it. The layout's
        // own buttons close it; the builder has none.
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.btnCancel).setOnClickListener((View v) -> { RhythmDictationFragment.dismissDialog(dialog, v); });
        dialogView.findViewById(R.id.btnOK).setOnClickListener((View v) -> { addItem(dotsSpinner, lengthSpinner, isNote, dialog, v); });

        dialog.show();
    }

    private void addItem(final Spinner dotsSpinner, final Spinner lengthSpinner, final boolean isNote, final AlertDialog dialog, final View v)
    {
        int dots = dotsSpinner.getSelectedItemPosition();
        int length = lengthSpinner.getSelectedItemPosition();

        // For example, spinner position 0 maps to NoteValue.values()[3].
        NoteValue val = NoteValue.values()[length + 3];   // the first three values are not offered

        NoteDuration ndur = new NoteDuration(val, dots);

        // isNote, fixed when the dialog opened, decides which list gets the new duration and so
        // where it appears in the list.
        if (isNote)
            noteItems.add(ndur);
        else
            restItems.add(ndur);

        refreshItemList();

        dialog.dismiss();
    }

    private void refreshItemList()
    {
        // Notes are added before rests, which is the order removeItem relies on.
        List<String> items = new ArrayList<>();

        for (NoteDuration item : noteItems)
            items.add(item.getDisplayName(getContext()) + " note");

        for (NoteDuration item : restItems)
            items.add(item.getDisplayName(getContext()) + " rest");

        // A new adapter is set on every refresh rather than updating the old one.
        ArrayAdapter<String> ad = new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, items);
        itemList.setAdapter(ad);
    }

    private void populateLengthSpinner()
    {
        // Position + 1 is the bar count that applyParams stores.
        String[] items = new String[] { "1 bar", "2 bars"};
        ArrayAdapter ad = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lengthSpinner.setAdapter(ad);
    }

    private void populateTimeSignatureSpinner()
    {
        // Labels come from Meter.text() in array order, so spinner positions match timeSignatures
        // indices.
        String[] items = new String[timeSignatures.length];
        for (int i=0;i<items.length;i++)
            items[i] = timeSignatures[i].text();

        ArrayAdapter ad = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, items);
        ad.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        timeSignatureSpinner.setAdapter(ad);
    }
}
