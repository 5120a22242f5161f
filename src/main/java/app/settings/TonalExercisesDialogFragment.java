package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.calrilia.eartrainingpro.R;

import app.exercise.TonalCenter;

/**
 * Settings of the tonal exercises: the key context played before a question (only when showAll is
 * set), the note names and whether minor keys start at La. OK stores the choices and then calls
 * the listener, if one is set.
 */
public class TonalExercisesDialogFragment extends DialogFragment {

    /**
     * Set by the caller before showing and not kept in the arguments, so a recreated dialog starts
     * with it false.
     */
    boolean showAll;
    /**
     * Also not kept across recreation; a recreated dialog calls no listener.
     */
    private View.OnClickListener listener;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_tonal_exercises, container, false);

        Spinner tonalContextSpinner = (Spinner) view.findViewById(R.id.spinnerTonalContext);
        // Spinner positions follow the order of TonalCenter.values(); setSelection and onOkClicked
        // both map positions through that order.
        TonalCenter[] tonalCenters = TonalCenter.values();
        String[] labels = new String[tonalCenters.length];
        for (int i = 0; i < tonalCenters.length; i++) labels[i] = getString(tonalCenters[i].stringId);
        tonalContextSpinner.setAdapter(new ArrayAdapter<String>(getActivity(),
            android.R.layout.simple_spinner_dropdown_item, labels));
        tonalContextSpinner.setSelection(ExercisePrefs.getTonalContextTypeIndex(getActivity()));
        view.findViewById(R.id.layoutTonalContext).setVisibility(showAll ? View.VISIBLE : View.GONE);

        RadioGroup toneNamesGroup = (RadioGroup) view.findViewById(R.id.radioGroupToneNames);
        // Any setting other than NUMBERS shows as movable do.
        if (ExercisePrefs.getToneNames(getActivity()) == ExercisePrefs.TonalNoteNames.NUMBERS) toneNamesGroup.check(R.id.radioNumbers);
        else toneNamesGroup.check(R.id.radioMovableDo);

        CheckBox minorStartsAtLa = (CheckBox) view.findViewById(R.id.checkBoxMinorStartsAtLa);
        minorStartsAtLa.setChecked(ExercisePrefs.isMinorStartsAtLa(getActivity()));

        view.findViewById(R.id.btnOK).setOnClickListener(v -> onOkClicked(tonalContextSpinner, toneNamesGroup, minorStartsAtLa, v));
        return view;
    }

    private void onOkClicked(Spinner tonalContextSpinner, RadioGroup toneNamesGroup, CheckBox minorStartsAtLa, View v) {
        // The tonal context is saved only when its row is shown, so the hidden spinner cannot
        // overwrite the stored choice.
        if (showAll) ExercisePrefs.setTonalContext(getActivity(), TonalCenter.values()[tonalContextSpinner.getSelectedItemPosition()]);
        ExercisePrefs.setToneNames(getActivity(), toneNamesGroup.getCheckedRadioButtonId() == R.id.radioNumbers
            ? ExercisePrefs.TonalNoteNames.NUMBERS : ExercisePrefs.TonalNoteNames.MOVABLE_DO);
        ExercisePrefs.setMinorStartsAtLa(getActivity(), minorStartsAtLa.isChecked());
        // The dialog closes before the listener runs; the listener gets the OK button as its view.
        dismiss();
        if (listener != null) listener.onClick(v);
    }
}
