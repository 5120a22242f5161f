package app.exercise;

import android.app.Activity;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.calrilia.eartrainingpro.R;

import app.analytics.PermissionHelper;
import app.settings.SingingRangeFragment;
import app.settings.TrainingSettings;
import training.TrainingFragment;

/**
 * Opens an exercise: first the start dialog (rounds, input method, tonal centre), then the
 * listening training (from the dialog) or the singing path below.
 */
public abstract class ExerciseNavigator {

    /**
     * A tap on an exercise in a list. Singing exercises go the singing way once the dialog is
     * confirmed, every other type to the listening training.
     */
    public static void navigateToExercise(Fragment fragment, FragmentActivity activity, Exercise exercise) {
        ExerciseStartDialog.TrainingFragmentType trainingFragmentType =
                exercise.getType() == Exercise.TrainingType.SING_INTERVAL
                        ? ExerciseStartDialog.TrainingFragmentType.SINGING
                        : ExerciseStartDialog.TrainingFragmentType.LISTENING;
        Bundle arguments = new Bundle();
        arguments.putLong("exid", exercise.getDbExercise().getId());
        arguments.putSerializable("tft", trainingFragmentType);
        ExerciseStartDialog dialog = new ExerciseStartDialog();
        dialog.setArguments(arguments);
        dialog.show(activity.getSupportFragmentManager(), "ExerciseStartDialog");
    }

    /**
     * The singing path after the start dialog: without a voice range the user sets it first (the
     * range screen comes back here through ShareNavigatorImpl.startExercise); the microphone
     * must be granted before the singing training starts.
     */
    public static void navigate(FragmentActivity activity, Exercise exercise) {
        if (!TrainingSettings.hasSingingRange(activity)) {
            SingingRangeFragment fragment = new SingingRangeFragment();
            fragment.action = SingingRangeFragment.Action.START_TRAINING;
            fragment.exerciseId = exercise.getDbExercise().getId();
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_fragment, fragment)
                    .addToBackStack(null)
                    .commit();
            return;
        }
        PermissionHelper.requestPermission(activity, PermissionHelper.PermissionType.RECORD_AUDIO,
                new PermissionHelper.PermissionListener() {
                    @Override
                    public void onGranted(Activity grantedActivity) {
                        TrainingFragment.launch((FragmentActivity) grantedActivity, exercise);
                    }

                    @Override
                    public void onDenied(Activity deniedActivity) {
                    }
                });
    }

    /**
     * Starts from other screens: the result screen's repeat and a lesson's exercise (start dialog
     * first), and the voice range screen once the range is saved (singing path).
     */
    public static class ShareNavigatorImpl {

        public static void startExercise(Fragment fragment, FragmentActivity activity, Exercise exercise) {
            navigateToExercise(fragment, activity, exercise);
        }

        public static void startExercise(FragmentActivity activity, long exerciseId) {
            navigate(activity, Exercise.loadExercise(activity, exerciseId));
        }
    }
}
