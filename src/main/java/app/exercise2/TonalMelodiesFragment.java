/*
 * Builds the edit screen for a tonal-melody exercise, with four spinners for scale, melody length,
 * largest step and accidental count. loadParams sets the spinners from a MelodyExercise3 built
 * from the stored exercise. applyParams writes the choices back as a semicolon-separated string,
 * offsetting each spinner position to the value it shows. Both need onCreateView to have assigned
 * the spinners first.
 */
package app.exercise2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.exercise.Exercise;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.exerciseedit.ExerciseEditFragment;
import com.calrilia.eartrainingpro.R;

import exercise.MelodyExercise3;

public class TonalMelodiesFragment extends ExerciseEditFragment {
    
    private Spinner baseScaleSpinner;
    private Spinner lengthSpinner;
    private Spinner maxStepSpinner;
    private Spinner maxAccidentalSpinner;

    public TonalMelodiesFragment() {
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View view = inflater.inflate(R.layout.exercise_edit_fragment_tonal_melodies, container, false);

        lengthSpinner = (Spinner)view.findViewById(R.id.exercise_edit_options_tonal_melodies_length);
        baseScaleSpinner = (Spinner)view.findViewById(R.id.exercise_edit_options_tonal_melodies_base_scale);
        maxStepSpinner = (Spinner)view.findViewById(R.id.exercise_edit_options_tonal_melodies_max_step);
        maxAccidentalSpinner = (Spinner)view.findViewById(R.id.exercise_edit_options_tonal_melodies_max_accidental);

        // Position p means a length of p + 2, so positions 0 to 5 cover 2 to 7 notes.
        lengthSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[] {
                "2",
                "3",
                "4",
                "5",
                "6",
                "7",
        }));

        baseScaleSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[] {
                "major",
                "minor",
        }));

        // Position p means a largest step of p + 2 semitones, from 2 to 12.
        maxStepSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[] {
                "2 semitones",
                "3 semitones",
                "4 semitones",
                "5 semitones",
                "6 semitones",
                "7 semitones",
                "8 semitones",
                "9 semitones",
                "10 semitones",
                "11 semitones",
                "12 semitones",
        }));

        // The position equals the accidental count, 0 to 6.
        maxAccidentalSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, new String[] {
                "0 max accs",
                "1 max accs",
                "2 max accs",
                "3 max accs",
                "4 max accs",
                "5 max accs",
                "6 max accs",
        }));

        return view;
    }

    @Override
    public void onResume() {
        // The title is set after the superclass call. The host must be an AppCompatActivity with a
        // support action bar, or the cast or the title call fails.
        super.onResume();
        ((AppCompatActivity) getActivity()).getSupportActionBar().setTitle(
                Exercise.TrainingType.TONAL_MELODIES.getName(getActivity()));

    }

    @Override
    protected void loadParams(DBExercise ex) {
        final MelodyExercise3 exercise = new MelodyExercise3(ex);
        // Inverse of the mappings in applyParams, with major at position 0; stored values are
        // assumed to lie within the spinner ranges.
        baseScaleSpinner.setSelection(exercise.major ? 0 : 1);
        lengthSpinner.setSelection(exercise.noteCount - 2);
        maxStepSpinner.setSelection(exercise.maxStep - 2);
        maxAccidentalSpinner.setSelection(exercise.maxAccidentals );


    }

    @Override
    protected boolean applyParams(boolean validateParams, DBExercise ex, StringBuffer paramErrors) {
        applyCommonSettings(ex);
        ex.setTrainingType(Exercise.TrainingType.TONAL_MELODIES.ordinal());
        /*
        param-format: major;melodyLength;maxStep;maxAccidentals
         */
        StringBuilder params = new StringBuilder();

        // Example: major, length position 2, step position 3 and accidental position 2 produce
        // "1;4;5;2".
        params.append(String.valueOf(baseScaleSpinner.getSelectedItemPosition() == 0 ? 1 : 0));
        params.append(";");
        params.append(lengthSpinner.getSelectedItemPosition() + 2);
        params.append(";");
        params.append(maxStepSpinner.getSelectedItemPosition() + 2);
        params.append(";");
        params.append(maxAccidentalSpinner.getSelectedItemPosition());

        ex.setParams(params.toString());
        // Always returns true and adds nothing to paramErrors, whatever validateParams is.
        return true;
    }
}
