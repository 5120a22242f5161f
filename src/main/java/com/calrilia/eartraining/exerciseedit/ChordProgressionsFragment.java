/*
 * Edits the settings of a custom chord-progression exercise: a base scale, an inversion option, a
 * list type (single chords or progressions) and a progression length, plus a list of chords or
 * progressions the user builds through a dialog. Chords and progressions live in two separate
 * lists, and the type spinner's position (0 or 1) chooses which one is shown, added to and deleted
 * from. updateList renders the active list against the selected base scale, and the spinner
 * positions index parallel arrays of scales, intervals and chord types. onCreateView must run
 * first, because it binds every view that updateList, loadParams and applyParams read. loadParams
 * fills the widgets and lists from a stored exercise, and applyParams validates them and writes
 * them back as a single params string.
 */
package com.calrilia.eartraining.exerciseedit;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;

import app.analytics.Analytics;
import app.exercise.Exercise;
import app.util.AppUtils;
import answer.MelodicLine;
import answer.ScaleAnswer;
import exercise.ChordProgressionExercise;
import music.ChordSpecCatalog;
import music.ChordSymbol;
import music.Interval;
import music.IntervalStack;
import music.ScaleTypes;

import java.util.ArrayList;
import java.util.List;

public class ChordProgressionsFragment extends ExerciseEditFragment {

    /**
     * Spinner positions map straight to entries here: updateList and applyParams look a scale up
     * by the scale spinner's position, and loadParams finds the position with indexOf.
     */
    public static final ArrayList scaleList = new ArrayList();

    static {
        scaleList.add(ScaleTypes.majorScale);
        scaleList.add(ScaleTypes.majorScales.get(5));
    }

    /**
     * The array order is the harmony spinner's order, but applyParams stores the enum ordinal
     * rather than the index, and loadParams maps it back by comparing values.
     */
    public static final ChordProgressionExercise.ChordPosition inversionOptions[] = {
            ChordProgressionExercise.ChordPosition.INVERSIONS_OPEN, ChordProgressionExercise.ChordPosition.INVERSIONS_CLOSE,
            ChordProgressionExercise.ChordPosition.ALL_ROOT};

    TextView lengthInfoText;
    Spinner scaleSpinner;
    Spinner harmonySpinner;
    Spinner typeSpinner;
    Spinner lengthSpinner;
    Button addButton;
    ListView itemList;
    TextView noteText;
    TextView titleText;
    /**
     * Rebuilt by every updateList in the same order as the active list, so a row position here is
     * also the index in chords or progressions that removeItem deletes.
     */
    List displayItems;
    /**
     * Holds ChordSymbol values in chord mode; progressions holds one List of ChordSymbol per
     * progression.
     */
    List chords = new ArrayList();
    List progressions = new ArrayList();


    private int getProgressionLength() {
        // Positions 0 to 2 show the labels "2" to "4", so adding 2 gives the length; for example,
        // position 1 gives 3. The dialog has only four chord slots, which caps the length at 4.
        return lengthSpinner.getSelectedItemPosition() + 2;
    }


    private void setupScaleSpinner(View v) {
        int count = scaleList.size();
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = ((ScaleAnswer) scaleList.get(i)).getTitle(getActivity(), null);
        }

        ArrayAdapter adapter =
                new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        scaleSpinner = v.findViewById(R.id.exercise_edit_options_chordprogs_basescale);
        scaleSpinner.setAdapter(adapter);
    }

    private void setupTypeSpinner(View v) {
        // The index chosen here is the type used throughout: 0 for chords, 1 for progressions.
        String[] types = new String[]{"selected chords", "selected progressions"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                android.R.layout.simple_spinner_item, types);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        typeSpinner = v.findViewById(R.id.exercise_edit_options_chordprogs_type);
        typeSpinner.setAdapter(adapter);
        // The listener reads addButton, noteText, titleText and scaleSpinner (through updateList),
        // so onCreateView binds those before it calls this setup.
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView adapterView, View view, int position, long id) {
                if (position == 0) {
                    addButton.setText("ADD CHORD");
                    noteText.setText("delete chord in list by touching it");
                    titleText.setText("Chords:");
                } else {
                    addButton.setText("ADD PROGRESSION");
                    noteText.setText("delete progression in list by touching it");
                    titleText.setText("Progressions:");
                }
                updateList();
            }

            @Override
            public void onNothingSelected(AdapterView adapterView) {
            }
        });
    }

    private void setupHarmonySpinner(View v) {
        int count = inversionOptions.length;
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = inversionOptions[i].getLabel(getContext());
        }

        ArrayAdapter adapter =
                new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        harmonySpinner = v.findViewById(R.id.exercise_edit_options_chordprogs_harmony);
        harmonySpinner.setAdapter(adapter);
    }

    private void setupLengthSpinner(View v) {
        // Three entries give the labels "2", "3" and "4", matching getProgressionLength.
        int count = 3;
        String[] items = new String[count];
        for (int i = 0; i < count; i++) {
            items[i] = String.valueOf(i + 2);
        }

        ArrayAdapter adapter =
                new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lengthSpinner = v.findViewById(R.id.exercise_edit_options_chord_progs_length);
        lengthSpinner.setAdapter(adapter);
    }

    private static void dismissDialog(AlertDialog dialog, View v) {
        dialog.dismiss();
    }

    /**
     * There are twelve intervals, one per semitone above the root, in the same order as
     * romanNumerals, so a degree spinner position picks both; for example, position 7 is
     * fifthPerfect, labelled "V".
     */
    final Interval[] scaleDegrees = new Interval[]{Interval.unisonPerfect, Interval.secondMinor,
            Interval.secondMajor, Interval.thirdMinor, Interval.thirdMajor, Interval.fourthPerfect,
            Interval.fifthDiminished, Interval.fifthPerfect,  Interval.sixthMinor,
            Interval.sixthMajor, Interval.seventhMinor, Interval.seventhMajor};

    String[] romanNumerals = new String[]{"I", "bII", "II", "bIII", "III", "IV",
            "bV", "V", "bVI", "VI", "bVII", "VII"};

    /**
     * Parallel to chordTypeNames (fourteen entries each), so a chord type spinner position picks
     * the stack shown under the matching name.
     */
    final IntervalStack[] chordTypeValues = new IntervalStack[]{ChordSpecCatalog.MAJOR_SPEC, ChordSpecCatalog.MINOR_SPEC,
            ChordSpecCatalog.AUGMENTED_SPEC, ChordSpecCatalog.DIMINISHED_SPEC, ChordSpecCatalog.DOMINANT7_SPEC,
            ChordSpecCatalog.MAJOR7_SPEC, ChordSpecCatalog.MINOR7_SPEC,
            ChordSpecCatalog.MINOR_MAJOR7_SPEC, ChordSpecCatalog.MINOR7_FLAT5_SPEC, ChordSpecCatalog.SEVEN_SHARP5_SPEC,
            ChordSpecCatalog.SEVEN_FLAT5_SPEC, ChordSpecCatalog.MAJOR7_SHARP5_SPEC,
            ChordSpecCatalog.DIMINISHED7_SPEC, ChordSpecCatalog.MINOR_MAJOR7_FLAT5_SPEC};

    String[] chordTypeNames = new String[]{"maj", "min", "aug", "dim", "dom7", "maj7",
            "min7", "mmaj7", "m7(b5)", "7(#5)", "7(b5)", "maj7(#5)", "dim7", "mmaj7(b5)"};

    private void addChordOrProgression(List degreeSpinners, List chordTypeSpinners, int type,
        AlertDialog dialog, View v) {
        // Builds one ChordSymbol per degree/type spinner pair, in slot order. In chord mode only
        // one pair exists, so only index 0 is used.
        List chordSymbols = new ArrayList();
        for (int i = 0; i < degreeSpinners.size(); i++) {
            Spinner degreeSpinner = (Spinner) degreeSpinners.get(i);
            Spinner chordTypeSpinner = (Spinner) chordTypeSpinners.get(i);
            chordSymbols.add(new ChordSymbol(scaleDegrees[degreeSpinner.getSelectedItemPosition()],
                    chordTypeValues[chordTypeSpinner.getSelectedItemPosition()]));
        }
        if (type == 0) {
            // The duplicate test depends on ChordSymbol.equals. On a duplicate, the dialog stays
            // open so the user can change the selection.
            if (chords.contains(chordSymbols.get(0))) {
                Toast.makeText(getActivity(),
                        getResources().getString(R.string.custom_chord_already_in_list), Toast.LENGTH_LONG).show();
            } else {
                chords.add(chordSymbols.get(0));
                updateList();
                dialog.dismiss();
            }
        } else {
            boolean containsDuplicate = false;
            // Each stored progression is compared element by element with the new one, so the same
            // chords in a different order count as a new progression.
            for (List progression: (List<List>) progressions) {
                // progressions of a different length are never equal
                boolean eq = progression.size() == chordSymbols.size();
                for (int i = 0; eq && i < progression.size(); i++) {
                    if (!((ChordSymbol)progression.get(i)).equals(chordSymbols.get(i))) {
                        eq = false;
                    }
                }
                if (eq) {
                    containsDuplicate = true;
                }
            }
            if (containsDuplicate) {
                Toast.makeText(getActivity(), "Progression already in list", Toast.LENGTH_LONG).show();
            } else {
                progressions.add(chordSymbols);
                updateList();
                dialog.dismiss();
            }
        }
    }


    private void onAddClicked(View v) {
        showAddDialog();
    }

    private void removeItem(int i) {
        // Index i comes from the list row, which lines up with whichever list the type spinner
        // currently selects.
        if (typeSpinner.getSelectedItemPosition() == 0) {
            chords.remove(i);
        } else {
            progressions.remove(i);
        }
        updateList();
    }

    private void confirmDelete(AdapterView parent, final View view, final int position, long id) {
        // Captures the row position in the removal callback, and uses the row's displayed text in
        // the question.
        AppUtils.createDialog(getContext(), "Confirm",
                "Do you want to delete " + displayItems.get(position),
                "Yes", () -> removeItem(position));
    }

    /**
     * The layout has four fixed chord slots. The first length slots get adapters and are collected
     * in order, and the rest are hidden, so length must be between 1 and 4 or the id arrays
     * overflow.
     */
    private void setupChordSpinners(View v, List degreeSpinners, List chordTypeSpinners, int length) {
        int[] degreeLayouts = new int[]{R.id.spinnerChordDegree1, R.id.spinnerChordDegree2,
                R.id.spinnerChordDegree3, R.id.spinnerChordDegree4};
        int[] chordTypeLayouts = new int[]{R.id.spinnerChordType1, R.id.spinnerChordType2,
                R.id.spinnerChordType3, R.id.spinnerChordType4};
        int[] labels = new int[]{R.id.textViewChord1, R.id.textViewChord2,
                R.id.textViewChord3, R.id.textViewChord4};
        int[] spinnersLayouts = new int[]{R.id.spinnersLayout1, R.id.spinnersLayout2,
                R.id.spinnersLayout3, R.id.spinnersLayout4};

        for (int i = 0; i < length; i++) {
            Spinner degreeSpinner = v.findViewById(degreeLayouts[i]);
            Spinner chordTypeSpinner = ((Spinner) v.findViewById(chordTypeLayouts[i]));
            ArrayAdapter adapter1 =
                    new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, romanNumerals);
            adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            ArrayAdapter adapter2 =
                    new ArrayAdapter(getContext(), android.R.layout.simple_spinner_item, chordTypeNames);
            adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            degreeSpinner.setAdapter(adapter1);
            chordTypeSpinner.setAdapter(adapter2);
            degreeSpinners.add(degreeSpinner);
            chordTypeSpinners.add(chordTypeSpinner);
        }

        // Hides both the spinner row and its label for each unused slot, so a two-chord
        // progression shows only slots 1 and 2.
        for (int i = length; i < 4; i++) {
            v.findViewById(spinnersLayouts[i]).setVisibility(View.GONE);
            v.findViewById(labels[i]).setVisibility(View.GONE);
        }
    }

    private String joinChords(List<ChordSymbol> chords, ScaleAnswer scaleAnswer, String separator) {
        int size = chords.size();
        // This early return is needed because the trailing-separator trim below would call
        // substring with a negative end on an empty string.
        if (size == 0) {
            return "";
        }

        String chordString = "";
        for(ChordSymbol chord: chords) {
            // The separator is added after each chord and the last one is cut off afterwards; for
            // two chords and " - ", "A - B - " becomes "A - B".
            chordString += chord.formatFor(scaleAnswer) + separator;
        }
        return chordString.substring(0, chordString.length() - separator.length());
    }

    private String joinChordNames(List<ChordSymbol> chords, ScaleAnswer scaleAnswer, String separator) {
        int size = chords.size();
        if (size == 0) {
            return "";
        }

        String chordString = "";
        for(ChordSymbol chord: chords) {
            // Ignores scaleAnswer and writes formatSymbol(false), the same form that loadParams
            // parses back with new ChordSymbol(name, false).
            chordString += chord.formatSymbol(false) + separator;
        }
        return chordString.substring(0, chordString.length() - separator.length());
    }

    private String joinProgressions(List<List<ChordSymbol>> pro, ScaleAnswer scaleAnswer,
        String separator, String separator2) {
        int size = pro.size();
        if (size == 0) {
            return "";
        }

        String progressionString = "";
        for(List<ChordSymbol> p: pro) {
            // Chords within a progression are joined by separator and whole progressions by
            // separator2; for example, with "," and "I", two progressions become "a,bIc,d".
            progressionString += joinChordNames(p, scaleAnswer, separator) + separator2;
        }
        return progressionString.substring(0, progressionString.length() - separator2.length());
    }


    public void showAddDialog() {
        View promptsView = getActivity().getLayoutInflater().inflate(R.layout.add_chord_progression,
                null);
        List degreeSpinners = new ArrayList();
        List chordTypeSpinners = new ArrayList();

        // The type is read once when the dialog opens and captured by the OK handler, so changing
        // the spinner later does not affect this dialog.
        int type = typeSpinner.getSelectedItemPosition();
        setupChordSpinners(promptsView, degreeSpinners, chordTypeSpinners,
            type == 0 ? 1 : getProgressionLength());

        if (type == 0) {
            // A single chord needs no numbered label, so chord mode also hides the first label.
            promptsView.findViewById(R.id.textViewChord1).setVisibility(View.GONE);
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
        alertDialogBuilder.setView(promptsView);
        AlertDialog dialog = alertDialogBuilder.create();
        promptsView.findViewById(R.id.btnCancel).setOnClickListener(v -> dismissDialog(dialog, v));
        promptsView.findViewById(R.id.btnOK).setOnClickListener(
            v -> addChordOrProgression(degreeSpinners, chordTypeSpinners, type, dialog, v));
        dialog.show();
    }

    protected void updateList() {
        // Chords are displayed relative to the selected base scale, so this must be re-run when
        // the base scale changes for the list text to follow it.
        ScaleAnswer baseScale = (ScaleAnswer) scaleList.get(scaleSpinner.getSelectedItemPosition());
        displayItems = new ArrayList();

        // Only the list selected by the type spinner is rendered; the other list keeps its
        // contents but stays hidden.
        if (typeSpinner.getSelectedItemPosition() == 0) {
            for (ChordSymbol chord: (List<ChordSymbol>) chords) {
                displayItems.add(chord.formatFor(baseScale));
            }
        } else {
            for (List progression: (List<List>) progressions) {
                displayItems.add(joinChords(progression, baseScale, " - "));
            }
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(),
                android.R.layout.simple_list_item_1, displayItems);
        itemList.setAdapter(adapter);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ((TextView) getActivity().findViewById(R.id.exercise_edit_fragment_list_title)).setText(
                "Chords:");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.exercise_edit_fragment_chord_progs, container, false);

        // On screens shorter than 430 dp, the list title loses its top and bottom margins to save
        // vertical space.
        if (AppUtils.getScreenHeightDp(getActivity()) < 430) {
            ((RelativeLayout.LayoutParams) v.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams())
                    .bottomMargin = 0;
            ((RelativeLayout.LayoutParams) v.findViewById(R.id.exercise_edit_fragment_list_title).getLayoutParams())
                    .topMargin = 0;
        }

        // These views must be bound before the spinner setup, because the type spinner's listener
        // and updateList use them.
        addButton = v.findViewById(R.id.exercise_edit_fragment_chord_progs_add_button);
        itemList = v.findViewById(R.id.exercise_edit_fragment_list);
        noteText = v.findViewById(R.id.exercise_edit_fragment_chord_progs_note);
        titleText = v.findViewById(R.id.exercise_edit_fragment_list_title);
        lengthInfoText = v.findViewById(R.id.textViewLengthChangeInfo);
        // The scale spinner is set up before the type spinner, because updateList reads the scale
        // spinner's position.
        setupScaleSpinner(v);
        setupHarmonySpinner(v);
        setupTypeSpinner(v);
        setupLengthSpinner(v);
        // Renders the lists, still empty at this point, so the list view has an adapter before any
        // exercise is loaded.
        updateList();
        addButton.setOnClickListener(this::onAddClicked);
        itemList.setOnItemClickListener(this::confirmDelete);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                Exercise.TrainingType.CHORD_PROGRESSIONS.getName(getActivity()));
    }


    @Override
    protected void loadParams(DBExercise exercise) {
        ChordProgressionExercise source = new ChordProgressionExercise(exercise);

        // A params string starting with "Y" means chord mode (0); anything else is treated as
        // progression mode (1).
        int type = exercise.getParams().startsWith("Y") ? 0: 1;
        typeSpinner.setSelection(type);

        // Matches the stored inversion option by identity against the array, so the harmony
        // spinner is set only when an entry equals it.
        for (int i = 0; i < inversionOptions.length; i++) {
            if (inversionOptions[i] == source.position) {
                harmonySpinner.setSelection(i);
            }
        }

        if (type == 0) {
            // Reverses the +2 of getProgressionLength; for example, a chordLength of 3 selects
            // position 1.
            lengthSpinner.setSelection(source.chordLength - 2);
        } else {
            if (source.progressions.size() > 0) {
                // Progression mode stores no separate length, so it is taken from the step count
                // of the first progression; with no progressions it falls back to position 0, a
                // length of 2.
                lengthSpinner.setSelection(((MelodicLine) source.progressions.get(0)).steps.size() - 2);
            } else {
                lengthSpinner.setSelection(0);
            }
        }
        scaleSpinner.setSelection(scaleList.indexOf(source.baseScale));

        if (type == 0) {
            // Stored chord names are parsed back in the scale-independent form that joinChordNames
            // writes.
            for (String chordName: (List<String>) source.chords) {
                chords.add(new ChordSymbol(chordName, false));
            }
        } else {
            for (MelodicLine ml: (List<MelodicLine>) source.progressions) {
                // Copies each line's steps into a new list, so later edits to progressions do not
                // go through the MelodicLine.
                progressions.add(new ArrayList(ml.steps));
            }
        }

        updateList();
    }


    @Override
    protected boolean applyParams(boolean validate, DBExercise exercise, StringBuffer error) {
        int type = typeSpinner.getSelectedItemPosition();
        // When validate is false, an empty or one-item list is still written.
        if (validate) {
            if (type == 0) {
                // The minimum is two items in the active list; the other list's size is not
                // checked.
                if (chords.size() < 2) {
                    error.append("Select at least two chords");
                    return false;
                }
            } else {
                if (progressions.size() < 2) {
                    error.append("Select at least two progressions");
                    return false;
                }
            }
        }

        applyCommonSettings(exercise);

        exercise.setTrainingType(Exercise.TrainingType.CHORD_PROGRESSIONS.ordinal());

        // Y = chord list, X = progression list; followed by scale code, items, inversion option
        String params = (type == 0 ? "Y": "X");

        ScaleAnswer baseScaleAnswer = (ScaleAnswer) scaleList.get(scaleSpinner.getSelectedItemPosition());
        // The scale code follows the type letter directly, with ";" after it.
        params += baseScaleAnswer.getCode() + ";";

        if (type == 0) {
            // Items are joined with "I", and in progression mode the chords inside each
            // progression are joined with ",".
            params += joinChordNames(chords, baseScaleAnswer, "I");
        } else {
            params += joinProgressions(progressions, baseScaleAnswer, ",", "I");
        }

        // The enum's ordinal is written here, not its index in inversionOptions.
        params += ";" + inversionOptions[harmonySpinner.getSelectedItemPosition()].ordinal();

        if (type == 0) {
            // Only chord mode stores the length; progression mode's length is carried by the
            // progressions themselves, which is why loadParams reads it from their step count. For
            // example, chord mode with length 3 ends in ";3".
            params += ";" + getProgressionLength();
        }

        exercise.setParams(params);

        // Logs the full params string that was just saved.
        Analytics.getInstance(getContext()).logCustom("ExerciseEdit", "ChordProgs",
            "Added:" + params);

        return true;
    }

}
