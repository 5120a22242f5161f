package app.exercise.ui;

import android.content.Context;

import app.sync.AppPreferences;

/**
 * Whether the home screen offers the class page: only after the user joined a course.
 */
public abstract class ExerciseAvailability {

    public static boolean isAvailable(Context context) {
        // Only whether a course id is stored counts.
        return AppPreferences.hasCourseId(context);
    }
}
