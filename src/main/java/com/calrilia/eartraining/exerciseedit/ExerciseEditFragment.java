/*
 * Base for exercise editing screens. It holds the DBExercise being edited and lets subclasses move
 * its params between UI and object through loadParams and applyParams. Saving or cancelling is
 * triggered from the options menu. On save it validates through applyParams, then inserts new or
 * duplicated exercises and updates edited ones. If params changed on an exercise that already has
 * results, it archives the stored version and inserts the edited one as new. Across recreation it
 * keeps the edited copy, the stored original and the duplicate flag in the saved state.
 */
package com.calrilia.eartraining.exerciseedit;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;

import app.analytics.Analytics;
import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.sync.AppSession;

import java.util.Date;
import java.util.Locale;

public abstract class ExerciseEditFragment extends Fragment {
    /**
     * Exercise being edited. If it is still null in onActivityCreated, a new DBExercise is
     * created, and applyParams writes the UI into it on save.
     */
    public DBExercise exercise = null;
    // The exercise as stored, kept apart from the edited one when the screen is recreated
    private DBExercise originalExercise = null;
    /**
     * When true, saving always inserts a new exercise with no ID, no server ID and an update date
     * of -1.
     */
    boolean isDuplicate = false;

    static int modeNone = 0;
    static int modeZero = 0;
    static int modeOne = 1;
    static int modeTwo = 2;
    static int modeFirst = 1;
    private static String savedExerciseKey = "SAVED_INSTANCE_EXERCISE";
    private static String savedDuplicateKey = "SAVED_INSTANCE_DUPLICATE";
    private static String savedOriginalKey = "SAVED_INSTANCE_ORIGINAL_EXERCISE";

    static String objectKey = "OBJECT_KEY"; // Hash key for the original object represented by the list item

    protected abstract void loadParams(DBExercise exercise);

    protected abstract boolean applyParams(boolean checkConsistency, DBExercise exercise,
                                           StringBuffer errorBuffer);

    private static void ignoreDialogClick(DialogInterface dialge, int click) {
        // Nothing to do
    }

    private void cancelEdit() {
        getActivity().finish();
    }

    /**
     * Field-by-field copy through the constructor, so setters later called on the copy leave e
     * unchanged.
     */
    private static DBExercise copyExercise(DBExercise e) {
        return new DBExercise(e.getId(), e.getTitle(), e.getTrainingType(),
                e.getCustom(), e.getParams(), e.getDifficulty(), e.getPlayMode(),
                e.getPlayModeParams(), e.getFavorite(),
                e.getExerciseOfTheDay(),
                e.getServerId(), e.getLastUpdateDate(),
                e.getArchived(), e.getCourseId(),
                e.getLearnModeId(), e.getOrdinalNr(), e.getGroupId(),
                e.getQuestionCount(), e.getInputMethod(), e.getTempo(),
                e.getRange());
    }

    /** Get the data from the UI and save to DB. (If exercise already exists, it is updated) */
    private void saveExercise() {
        // Snapshot taken before applyParams changes exercise, so param changes can be detected. It
        // prefers originalExercise because after recreation exercise already holds edited params.
        // The ID is cleared here and set again only when archiving.
        DBExercise oldExercise = copyExercise(originalExercise != null ? originalExercise : exercise);
        oldExercise.setId(null);

        StringBuffer errorBuffer = new StringBuffer();
        // On validation failure the collected error is shown and the screen stays open.
        if (applyParams(true, exercise, errorBuffer) == false) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            String button1String = getActivity().getResources().getString(R.string.general_ok);
            builder.setPositiveButton(button1String, (dialog, which) -> ignoreDialogClick(dialog, which));
            builder.setMessage(errorBuffer);
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            if (isDuplicate) {
                // The duplicate must not keep the ID of the original, so it is stored as a new exercise
                exercise.setId(null);
                exercise.setServerId(null);
                exercise.setLastUpdateDate(-1L);
            }
            // An exercise with no ID, including a duplicate, is inserted. Otherwise, if params
            // changed and results exist for this ID, the snapshot is archived under the existing
            // ID and the edited exercise is inserted without an ID, so the recorded results stay
            // with the params they were made under. In every other case the exercise is updated in
            // place.
            if (exercise.getId() == null) {
                ExerciseRepository.getInstance(getContext()).insertExercise(exercise);
                Toast.makeText(getActivity(), "Exercise created", Toast.LENGTH_LONG).show();
            } else {
                // Exercise already exist: update
                if (exercise.getParams().equals(oldExercise.getParams()) == false &&
                        ExerciseRepository.getInstance(getContext()).getResultsForExercise(exercise.getId()).size() > 0) {
                    // Params for a used exercise were changed: do not update, but archive the old version
                    // and create a new one
                    oldExercise.setArchived(1);
                    oldExercise.setId(exercise.getId()); // This now contains the ID of the old exercise, as it should
                    oldExercise.setLastUpdateDate(new Date().getTime());
                    // Create a new exercise with the updated parameters, and an empty ID
                    exercise.setId(null);
                    exercise.setServerId(null);
                    exercise.setLastUpdateDate(-1L);
                    ExerciseRepository.getInstance(getContext()).insertExercise(exercise);
                    ExerciseRepository.getInstance(getContext()).updateExercise(oldExercise);
                    Toast.makeText(getActivity(), "Exercise updated (results archived)", Toast.LENGTH_LONG).show();
                } else {
                    exercise.setLastUpdateDate(new Date().getTime());
                    ExerciseRepository.getInstance(getContext()).updateExercise(exercise);
                    Toast.makeText(getActivity(), "Exercise updated", Toast.LENGTH_LONG).show();
                }
            }
            // A resync is requested after every successful save.
            getActivity().finish();
            AppSession.requestResync();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Restores both the edited copy and the stored original, so saveExercise compares against
        // stored params rather than edited ones.
        if (savedInstanceState != null) {
            // Restore the exercise from the saved state
            exercise = (DBExercise) savedInstanceState.getSerializable(savedExerciseKey);
            originalExercise = (DBExercise) savedInstanceState.getSerializable(savedOriginalKey);
            isDuplicate = savedInstanceState.getBoolean(savedDuplicateKey);
        }
        if (exercise != null) {
            EditText editText = (EditText) getActivity().findViewById(R.id.exercise_edit_fragment_edit_name);
            editText.setText(exercise.getTitle());
            // loadParams runs after super.onActivityCreated and after the title is filled in, so
            // the subclass's views already exist.
            loadParams(exercise);
        } else {
            // Create a new exercise
            exercise = new DBExercise();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and the save and cancel items appear.
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        // Clears any other items first, then relabels the done item as save.
        menu.clear();
        menuInflater.inflate(R.menu.done_cancel_menu, menu);
        MenuItem menuItem = menu.findItem(R.id.menuitem_Done);
        menuItem.setTitle(getActivity().getResources().getString(R.string.general_save));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuitem_Done) {
            saveExercise();
            return true;
        } else if (item.getItemId() == R.id.menuitem_Cancel) {
            cancelEdit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The training type is stored as an ordinal and mapped back through values() to build the
        // analytics screen name.
        Exercise.TrainingType type = Exercise.TrainingType.values()[exercise.getTrainingType()];
        Analytics.getInstance(getContext()).logScreen("ExerciseEditFragment_" + type.name().toLowerCase(Locale.ENGLISH));
        getActivity().setTitle(getActivity().getResources().getString(R.string.exercise_edit_screen_title));
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        StringBuffer errorBuffer = new StringBuffer();
        // Copies the UI state into a copy of the exercise without validation, so partly edited
        // values are serialized too.
        DBExercise editedExercise = copyExercise(exercise);
        applyParams(false, editedExercise, errorBuffer);
        state.putSerializable(savedExerciseKey, editedExercise);
        // Falls back to exercise when no original has been restored yet.
        state.putSerializable(savedOriginalKey, originalExercise != null ? originalExercise : exercise);
        state.putBoolean(savedDuplicateKey, isDuplicate);
    }

    /**
     * Settings shared by exercise types: title from the name field, marked custom, TRAIN play mode
     * and not archived. ChordExerciseEditFragment.applyParams calls it before writing its
     * type-specific params.
     */
    protected void applyCommonSettings(DBExercise exercise) {
        EditText textView = (EditText) getView().findViewById(R.id.exercise_edit_fragment_edit_name);
        exercise.setTitle(textView.getText().toString());
        exercise.setCustom(1);
        exercise.setPlayMode(Exercise.PlayMode.TRAIN.getValue());
        exercise.setArchived(0);
    }
}
