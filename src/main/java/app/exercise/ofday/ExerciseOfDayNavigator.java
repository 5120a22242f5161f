package app.exercise.ofday;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.exercise.Exercise;
import app.exercise.ExerciseNavigator;

/**
 * Opens the loaded exercise of the day like a tap in an exercise list. May be called from the
 * home screen's waiting thread, so the opening is posted to the UI thread.
 */
public abstract class ExerciseOfDayNavigator {

    public static void navigate(Fragment fragment, FragmentActivity activity, ExerciseOfDayLoader loader) {
        // Nothing opens while the search still runs or found nothing.
        if (activity == null || loader == null || loader.exerciseOfDay == null) {
            return;
        }
        // exerciseOfDay is set at most once per loader and never cleared, so it is still non-null
        // when read again on the UI thread.
        activity.runOnUiThread(() -> ExerciseNavigator.navigateToExercise(fragment, activity,
                Exercise.createExercise(loader.exerciseOfDay)));
    }
}
