/*
 * Lets the user choose how the exercise list is sorted. The two spinners start from the stored
 * SortPreferences values. OK writes the chosen type and order back, asks the target
 * ExerciseListFragment to refresh and closes the dialog, while Cancel only closes it.
 * SortPreferences.showSortDialog sets the target fragment before showing the dialog.
 */
package app.exercise.list;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.calrilia.eartrainingpro.R;

public class SortDialogFragment extends DialogFragment {
    /**
     * Position i must describe SortType.values()[i], because the spinner position and the enum
     * ordinal are used interchangeably when reading and writing.
     */
    private static final String[] sortTypeNames = {"default (fixed)", "last session date", "last session score", "sessions count"};
    /**
     * Position 0 means ascending and position 1 descending, matching the check in applySort.
     */
    private static final String[] sortOrderNames = {"ascending", "descending"};
    private Spinner sortTypeSpinner;
    private Spinner sortOrderSpinner;

    private void onOkClicked(View v) {
        applySort();
    }

    private void onCancelClicked(View v) {
        dismissDialog();
    }

    private void dismissDialog() {
        this.dismiss();
    }

    /**
     * Both preferences are committed before refreshList is called, so the list re-sorts with the
     * new settings.
     */
    private void applySort() {
        Fragment fragment = this.getTargetFragment();
        int idSortType = sortTypeSpinner.getSelectedItemPosition();
        // For example, choosing "sessions count" at position 3 gives SESSION_COUNT.
        SortPreferences.SortType sortType = SortPreferences.SortType.values()[idSortType];
        boolean isAscending = sortOrderSpinner.getSelectedItemPosition() == 0;
        SortPreferences.setSortType(getContext(), sortType);
        SortPreferences.setSortAscending(getContext(), isAscending);
        ((ExerciseListFragment)fragment).refreshList();
        SortDialogFragment.this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar. requestFeature has to run before the window gets content, which
        // is why it is done in onCreateDialog.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_list_sorting_dialog, container);

        sortTypeSpinner = view.findViewById(R.id.spinnerSortType);
        sortOrderSpinner = view.findViewById(R.id.spinnerSortAscDesc);

        ArrayAdapter<String> sortTypeAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_small, sortTypeNames);
        ArrayAdapter<String> sortOrderAdapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_small, sortOrderNames);
        sortTypeSpinner.setAdapter(sortTypeAdapter);
        sortOrderSpinner.setAdapter(sortOrderAdapter);

        SortPreferences.SortType sortType = SortPreferences.getSortType(getContext());
        // The stored ordinal doubles as the spinner position.
        sortTypeSpinner.setSelection(sortType.ordinal());
        sortOrderSpinner.setSelection(SortPreferences.isSortAscending(getContext()) ? 0 : 1);

        view.findViewById(R.id.btnOK).setOnClickListener(this::onOkClicked);
        view.findViewById(R.id.btnCancel).setOnClickListener(this::onCancelClicked);
        return view;
    }
}
