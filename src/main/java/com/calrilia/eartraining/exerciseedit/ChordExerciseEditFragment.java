/*
 * Edits a chord-recognition exercise through a checkable chord list, voicing and inversion
 * controls, and a dialog that builds extended chords from a base seventh or sixth chord with 9th,
 * 11th and 13th choices. The list shows custom chords first, then ChordTypes.chordTypeList. The
 * adapter's checked flags are matched to chords by that position, so customChords and the flags
 * must change together. loadParams fills the controls and collects unknown saved chords into
 * customChords. applyParams writes everything back as voicing ordinal;inversion flag;chord codes
 * joined by I. Custom chords survive recreation as an I-joined string in the saved state.
 */
package com.calrilia.eartraining.exerciseedit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;

import answer.Chord;

import app.exercise.Exercise;
import app.settings.PremiumPrefs;
import app.util.AppUtils;

import exercise.ChordSequenceExercise;

import music.ChordTypes;
import music.Pitch;
import music.Intervals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChordExerciseEditFragment extends ExerciseEditFragment {
    /**
     * Spinner positions of the voicing choices. loadParams and applyParams map VoicingMode to and
     * from these, so they must match the order of the voicing spinner's entries; the close index
     * is 0 by default.
     */
    private static int voicingCloseIndex;
    private static int voicingOpenIndex = 1;
    private static int voicingBothIndex = 2;
    /**
     * Bundle key under which onSaveInstanceState stores the I-joined custom chord codes and
     * onActivityCreated reads them back.
     */
    private static String savedCustomChordsKey = "SAVED_INSTANCE_CUSTOM_CHORDS";
    /**
     * Rows shown in the chord list, built in onActivityCreated after loadParams has extended
     * customChords.
     */
    private List itemList;

    /**
     * Returns one flag per entry of getAllChords(), true where that chord appears in the saved
     * chord list. The chord codes are the last ;-separated field, so "2;1;codes" yields "codes". A
     * params string with fewer than two fields leaves all flags false. Matching relies on equality
     * between the parsed chords and the list entries.
     */
    private boolean[] selectionFromParams(DBExercise exercise) {
        String[] params = exercise.getParams().split(";");
        List chordList = getAllChords();
        boolean[] checked = new boolean[chordList.size()];
        if (params.length < 2) {
            return checked;
        }
        // Voicing and inversions are not read here; loadParams() sets them
        List<Chord> selection = ChordSequenceExercise.parseChords(getContext(),
                params[params.length - 1], Chord.Voicing.CLOSE, 0);
        for (int i = 0; i < checked.length; i++) {
            if (selection.contains(chordList.get(i))) {
                checked[i] = true;
            }
        }
        return checked;
    }

    /**
     * Base chords offered in the custom chord dialog's spinner. readChordFromDialog indexes this
     * list with the spinner position, so the spinner entries are built from it in the same order.
     */
    static final List baseChords = new ArrayList();

    static {
        baseChords.addAll(ChordTypes.seventhChordTypeList);
        baseChords.add(ChordTypes.majorSixth);
        baseChords.add(ChordTypes.minorSixth);
    }

    /**
     * Chords built in the dialog or found in saved params but absent from
     * ChordTypes.chordTypeList. They sit at the front of getAllChords(), so each one's index here
     * equals its row in the list.
     */
    private List customChords = new ArrayList();

    private List parseCustomChords(String customChordsString) {
        List list = new ArrayList();
        String[] parts = customChordsString.split("I");
        for (String part : parts) {
            Chord chord = Chord.parse(part);
            list.add(chord);
        }
        return list;
    }

    /**
     * Builds one map per chord of getAllChords(), holding its display label and the Chord itself
     * under objectKey, in the same order as the checked flags.
     */
    private List buildChordItems() {
        List items = new ArrayList();
        List chordList = getAllChords();
        for (Object chord : chordList) {
            Map map = new HashMap();
            map.put("DATA_KEY_TITLE", ((Chord) chord).getLabel(getActivity(), null));
            map.put(ExerciseEditFragment.objectKey, chord);
            items.add(map);
        }
        return items;
    }

    private String serializeCustomChords(List customChords) {
        String result = "";
        for (Object obj : customChords) {
            Chord chord = (Chord) obj;
            String chordStr = chord.getCode();
            result += chordStr + "I";
        }
        return result.length() == 0 ? result : result.substring(0, result.length() - 1);
    }

    /**
     * Choosing none for an extension only refreshes the preview and leaves higher extensions as
     * they are.
     */
    private void onNoneClicked(View dialogView, View view) {
        readChordFromDialog(dialogView, false);
    }

    /**
     * Choosing an accidental refreshes the preview and also fills in lower extensions that are
     * still set to none.
     */
    private void onAccidentalClicked(View dialogView, View view) {
        readChordFromDialog(dialogView, true);
    }

    private static void dismissDialog(AlertDialog dialog, View view) {
        dialog.dismiss();
    }

    /** Call-back to add custom chord to the 'list'. */
    private void addCustomChord(View dialogView, AlertDialog dialog, View view) {
        // Reads the chord currently shown in the dialog. A chord equal to an existing custom or
        // built-in chord is refused with a toast, and the dialog stays open.
        Chord chord = readChordFromDialog(dialogView, false);
        if (customChords.contains(chord) || getAllChords().contains(chord)) {
            Toast.makeText(getActivity(),
                    getResources().getString(R.string.custom_chord_already_in_list),
                    Toast.LENGTH_LONG).show();
        } else {
            // The new chord goes to the end of customChords, so its row is customChords.size()-1
            // and every later row shifts down by one.
            customChords.add(chord);
            // Add boolean for new chord, but do not forget to check it!
            boolean[] newChecked = new boolean[getSelectedFlags().length + 1];
            newChecked[customChords.size() - 1] = true;
            // Example with 2 custom chords before adding: the new row is 2, old flags 0 and 1 are
            // copied as they are, old flags from 2 onward move to 3 onward, and row 2 is set
            // checked.
            for (int i = 0; i < customChords.size() - 1; i++) { // -1 for the chord being added
                newChecked[i] = getSelectedFlags()[i];
            }
            for (int i = customChords.size() - 1; i < getSelectedFlags().length; i++) {
                newChecked[i + 1] = getSelectedFlags()[i];
            }
            // A new adapter is set because both the item list and the flag array grew.
            // getSelectedFlags reads from whichever adapter the list view currently holds.
            CheckedListAdapter adapter = new CheckedListAdapter(getActivity(), null, buildChordItems(),
                    newChecked, CheckedListAdapter.DisplayMode.ONE_LINE);
            ListView listView = (ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list);
            listView.setAdapter(adapter);
            dialog.dismiss();
        }
    }

    /** Show the dialog for building a custom chord */
    private void onAddChordClicked(View buttonView) {
        showCustomChordDialog();
    }

    private void showCustomChordDialog() {
        // Without premium the upgrade screen opens instead of the dialog.
        if (!PremiumPrefs.isPremiumOrUnavailable(getContext())) {
            AppUtils.openUpgrade(getActivity(), "Extended chords (edit)");
            return;
        }
        final View dialogView = getActivity().getLayoutInflater().inflate(R.layout.custom_chord, null);
        // Base chords: the 7th chord list plus the 6th chords
        String[] baseChordDescs = new String[baseChords.size()];
        for (int i = 0; i < baseChords.size(); i++) {
            // Use standard label here for base chords
            baseChordDescs[i] = ((Chord) baseChords.get(i)).getLabel(getActivity(), null);
        }
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getActivity(),
                android.R.layout.simple_spinner_item, baseChordDescs);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinnerBaseChords);
        spinner.setAdapter(adapter);
        // Button callbacks
        View.OnClickListener noneClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onNoneClicked(dialogView, view);
            }
        };
        View.OnClickListener accidentalClick = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onAccidentalClicked(dialogView, view);
            }
        };
        // Each extension has a none button plus flat, natural and sharp buttons. Only the
        // accidental buttons trigger auto-filling of lower extensions.
        dialogView.findViewById(R.id.radioButton9none).setOnClickListener(noneClick);
        dialogView.findViewById(R.id.radioButton9flat).setOnClickListener(accidentalClick);
        dialogView.findViewById(R.id.radioButton9).setOnClickListener(accidentalClick);
        dialogView.findViewById(R.id.radioButton9sharp).setOnClickListener(accidentalClick);
        dialogView.findViewById(R.id.radioButton11none).setOnClickListener(noneClick);
        dialogView.findViewById(R.id.radioButton11flat).setOnClickListener(accidentalClick);
        dialogView.findViewById(R.id.radioButton11).setOnClickListener(accidentalClick);
        dialogView.findViewById(R.id.radioButton11sharp).setOnClickListener(accidentalClick);
        dialogView.findViewById(R.id.radioButton13none).setOnClickListener(noneClick);
        dialogView.findViewById(R.id.radioButton13flat).setOnClickListener(accidentalClick);
        dialogView.findViewById(R.id.radioButton13).setOnClickListener(accidentalClick);
        dialogView.findViewById(R.id.radioButton13sharp).setOnClickListener(accidentalClick);
        // Changing the base chord rebuilds the preview with the current extension choices.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View spinnerView,
                                       int position, long id) {
                readChordFromDialog(dialogView, false);
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        // Populate description according to 'defaults'
        readChordFromDialog(dialogView, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialogView);
        // OK and Cancel are wired after create() so their callbacks can dismiss this dialog
        // instance. OK leaves it open when the chord is a duplicate.
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.btnCancel).setOnClickListener(view -> dismissDialog(dialog, view));
        dialogView.findViewById(R.id.btnOK).setOnClickListener(view -> addCustomChord(dialogView, dialog, view));
        dialog.show();
    }

    /**
     * Builds the chord from the dialog's choices, shows its label and an example voiced on C4, and
     * returns it. Extensions are added as semitones above the root. Flat, natural and sharp give
     * 13, 14 and 15 for the 9th, 16, 17 and 18 for the 11th, and 20, 21 and 22 for the 13th.
     */
    private Chord readChordFromDialog(View dialogView, boolean autoSelectRadioButton) {
        RadioGroup radioGroup9 = dialogView.findViewById(R.id.radioButtonGroup9);
        RadioGroup radioGroup11 = dialogView.findViewById(R.id.radioButtonGroup11);
        RadioGroup radioGroup13 = dialogView.findViewById(R.id.radioButtonGroup13);
        // If a higher extension is selected, also select the lower extensions that are still set to none
        if (autoSelectRadioButton) {
            // The 13th is checked before the 11th so the fill-in cascades. Picking a 13th while 11
            // and 9 are both none first sets the natural 11th, which then makes the second check
            // set the natural 9th.
            if (radioGroup13.getCheckedRadioButtonId() != R.id.radioButton13none) {
                if (radioGroup11.getCheckedRadioButtonId() == R.id.radioButton11none) {
                    RadioButton btn = (RadioButton) dialogView.findViewById(R.id.radioButton11);
                    btn.setChecked(true);
                }
            }
            if (radioGroup11.getCheckedRadioButtonId() != R.id.radioButton11none) {
                if (radioGroup9.getCheckedRadioButtonId() == R.id.radioButton9none) {
                    RadioButton btn = (RadioButton) dialogView.findViewById(R.id.radioButton9);
                    btn.setChecked(true);
                }
            }
        }
        // First get the base chord, which determines the new intervals
        Spinner spinner = (Spinner) dialogView.findViewById(R.id.spinnerBaseChords);
        // The position indexes baseChords directly, because the spinner adapter was built from it
        // in the same order.
        int chordIndex = spinner.getSelectedItemPosition();
        Chord baseChord = (Chord) baseChords.get(chordIndex);
        // Move the intervals to a list so we can add to them, which is not possible for arrays.
        List intervalsList = new ArrayList();
        // The extension values appended below are distances from the root. The base chord's
        // intervals therefore go through prefixSums first, and the combined list goes through
        // Intervals.differences before the Chord is built.
        int[] chordIntervals = Intervals.prefixSums(baseChord.intervals);
        for (int i : chordIntervals) {
            intervalsList.add(i);
        }
        int btnId9 = radioGroup9.getCheckedRadioButtonId();
        if (btnId9 == R.id.radioButton9flat) {
            intervalsList.add(13);
        } else if (btnId9 == R.id.radioButton9) {
            intervalsList.add(14);
        } else if (btnId9 == R.id.radioButton9sharp) {
            intervalsList.add(15);
        }
        int btnId11 = radioGroup11.getCheckedRadioButtonId();
        if (btnId11 == R.id.radioButton11flat) {
            intervalsList.add(16);
        } else if (btnId11 == R.id.radioButton11) {
            intervalsList.add(17);
        } else if (btnId11 == R.id.radioButton11sharp) {
            intervalsList.add(18);
        }
        int btnId13 = radioGroup13.getCheckedRadioButtonId();
        if (btnId13 == R.id.radioButton13flat) {
            intervalsList.add(20);
        } else if (btnId13 == R.id.radioButton13) {
            intervalsList.add(21);
        } else if (btnId13 == R.id.radioButton13sharp) {
            intervalsList.add(22);
        }
        // Unboxes into an int array in the order: base tones, then 9th, 11th and 13th.
        int[] newIntervalList = new int[intervalsList.size()];
        for (int i = 0; i < newIntervalList.length; i++) {
            newIntervalList[i] = (int) intervalsList.get(i);
        }
        Chord newChord = new Chord(Intervals.differences(newIntervalList));
        TextView label = dialogView.findViewById(R.id.textViewChordName);
        label.setText(newChord.getLabel(getActivity(), null));
        // Example notes are rendered with C4 as the root.
        List notes = newChord.getNotes(Pitch.NOTE_C_4, null);
        // Add localized names for display
        List localNames = new ArrayList();
        for (Object o : notes) {
            Pitch note = (Pitch) o;
            String n = note.toLocalizedName(null);
            localNames.add(n);
        }
        // Preview text is the localized example prefix, the chord symbol on C4, and the note names
        // joined by commas in parentheses.
        String concreteChordText = getActivity().getResources().getString(
                R.string.custom_chord_example) + " " +
                newChord.getSymbol(getActivity(), null, Pitch.NOTE_C_4)
                + " (" + AppUtils.joinCollection(localNames, ",") + ")";
        TextView exampleNotesView = dialogView.findViewById(R.id.textViewChordConcrete);
        exampleNotesView.setText(concreteChordText);
        return newChord;
    }

    /**
     * Row order of the chord list: custom chords first, then the built-in chord types. A new list
     * is built on each call, so its indexes stay valid only while customChords is unchanged.
     */
    private List getAllChords() {
        List list = new ArrayList();
        list.addAll(customChords);
        list.addAll(ChordTypes.chordTypeList);
        return list;
    }

    /**
     * Returns the current adapter's checked array itself, found through the list view in the
     * activity.
     */
    private boolean[] getSelectedFlags() {
        ListView listView = (ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list);
        CheckedListAdapter adapter = (CheckedListAdapter) listView.getAdapter();
        return adapter.checkedStates;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Custom chords are restored before super.onActivityCreated. That way loadParams, called
        // from super, sees them in getAllChords() and only adds chords not already among them.
        if (savedInstanceState != null) {
            String serialized = savedInstanceState.getString(savedCustomChordsKey);
            // An empty string means no custom chords were saved.
            if (serialized.length() > 0) {
                customChords = parseCustomChords(serialized);
            }
        }
        super.onActivityCreated(savedInstanceState);

        String chordsStr = getActivity().getResources().getString(R.string.chord_progs_chords);
        String chordsTitle = chordsStr + ":";
        ((TextView) getActivity().findViewById(R.id.exercise_edit_fragment_list_title)).setText(chordsTitle);

        // Built after super so it includes the chords loadParams added, keeping the flags from
        // selectionFromParams aligned with these rows. Without params, checked stays null and the
        // adapter receives null.
        itemList = buildChordItems();
        boolean[] checked = null;
        if (exercise != null && exercise.getParams() != null) {
            checked = selectionFromParams(exercise);
        }
        CheckedListAdapter adapter = new CheckedListAdapter(getActivity(), null, itemList, checked,
                CheckedListAdapter.DisplayMode.ONE_LINE);
        ListView listView = (ListView) getActivity().findViewById(R.id.exercise_edit_fragment_list);
        listView.setAdapter(adapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_edit_fragment_chords, container, false);
        // On screens under 430 dp tall, the list title's top and bottom margins are removed.
        if (AppUtils.getScreenHeightDp(getActivity()) < 430) {
            ((RelativeLayout.LayoutParams) view.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).bottomMargin = 0;
            ((RelativeLayout.LayoutParams) view.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams()).topMargin = 0;
        }

        view.findViewById(R.id.buttonAddCustomChord).setOnClickListener(
                (View.OnClickListener) view1 -> onAddChordClicked(view1));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        String title = Exercise.TrainingType.CHORDS.getName(getActivity());
        activity.getSupportActionBar().setTitle(title);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        StringBuffer errorBuffer = new StringBuffer();
        applyParams(false, exercise, errorBuffer);
        state.putString(savedCustomChordsKey, serializeCustomChords(customChords));
    }

    @Override
    protected void loadParams(DBExercise exercise) {
        ChordSequenceExercise chordExercise = new ChordSequenceExercise(exercise);

        int voicingIndex;
        if (chordExercise.voicing == ChordSequenceExercise.VoicingMode.ONLY_CLOSE) {
            voicingIndex = voicingCloseIndex;
        } else if (chordExercise.voicing == ChordSequenceExercise.VoicingMode.ONLY_OPEN) {
            voicingIndex = voicingOpenIndex;
        } else {
            voicingIndex = voicingBothIndex;
        }
        Spinner spinnerVoicing = (Spinner) getView().findViewById(R.id.exercise_edit_options_chords_spinner_voicing);
        spinnerVoicing.setSelection(voicingIndex);
        CheckBox chUseInversion = (CheckBox) getView().findViewById(R.id.exercise_edit_options_chords_inversions_chk);
        chUseInversion.setChecked(chordExercise.withInversions);

        // Add custom chords that were not included in all chords.
        List<Chord> savedChords = ChordSequenceExercise.parseChords(getContext(), chordExercise.chordList,
                Chord.Voicing.CLOSE, 0);
        List allChords = getAllChords();
        for (Chord chord : savedChords) {
            if (allChords.contains(chord) == false) {
                customChords.add(chord);
            }
        }
    }

    @Override
    protected boolean applyParams(boolean checkConsistency, DBExercise exercise, StringBuffer error) {
        // Chord list
        boolean[] checked = getSelectedFlags();
        if (checkConsistency) {
            int countSelected = 0;
            for (boolean b : checked) {
                if (b) {
                    countSelected++;
                }
            }
            if (countSelected < 2) {
                error.append(getActivity().getResources().getString(R.string.at_least_two_chord_selected_warning));
                return false;
            }
        }
        applyCommonSettings(exercise);
        exercise.setTrainingType(Exercise.TrainingType.CHORDS.ordinal());
        // Voicing selection
        Spinner spinnerVoicing = (Spinner) getView().findViewById(R.id.exercise_edit_options_chords_spinner_voicing);
        int position = spinnerVoicing.getSelectedItemPosition();
        ChordSequenceExercise.VoicingMode voicing;
        // Any position other than the close and open indexes maps to OPEN_AND_CLOSE.
        if (position == voicingCloseIndex) {
            voicing = ChordSequenceExercise.VoicingMode.ONLY_CLOSE;
        } else if (position == voicingOpenIndex) {
            voicing = ChordSequenceExercise.VoicingMode.ONLY_OPEN;
        } else {
            voicing = ChordSequenceExercise.VoicingMode.OPEN_AND_CLOSE;
        }
        String params = voicing.ordinal() + ";";
        // Inversion selection
        CheckBox chUseInversion = (CheckBox) getView().findViewById(R.id.exercise_edit_options_chords_inversions_chk);
        boolean useInversion = chUseInversion.isChecked();
        params += (useInversion ? "1" : "0") + ";";
        // Chords selection
        List chordList = getAllChords();
        String chordParams = "";
        // The checked flags and getAllChords() share row order, so index i picks the chord shown
        // in row i.
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                Chord chord = (Chord) chordList.get(i);
                chordParams += chord.getCode() + "I";
            }
        }
        // Drops the trailing I; with no checked chords the chord field stays empty.
        if (chordParams.length() > 0 && chordParams.charAt(chordParams.length()-1) == 'I') {
            chordParams = chordParams.substring(0, chordParams.length() - 1);
        }
        params += chordParams;
        exercise.setParams(params);
        return true;
    }
}
