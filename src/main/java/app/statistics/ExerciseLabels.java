package app.statistics;

import android.content.Context;

import app.db.ExerciseRepository;
import app.exercise.Exercise;

public abstract class ExerciseLabels {

    /**
     * Builds label in format "[title] [delimiter] [description]", or "[main text] [delimiter] [sub text]"
     * if the exercise has no title.
     *
     * @param sideDelimiter Used to delimit the two parts of the label.
     * @param exerciseId Id of the exercise for which the label is built.
     */
    public static String buildLabel(Context context, long exerciseId, String sideDelimiter) {

        // Loads the exercise from the database for each label, so building many labels means one
        // load per label.
        Exercise exercise = Exercise.createExercise(ExerciseRepository.getInstance(context).loadExercise(exerciseId));
        String title = exercise.getLocalizedTitle(context);
        // A null or empty title falls back to the main text and sub text.
        if (title == null || title.length() == 0) {
            return exercise.getMainText(context, true) + sideDelimiter + exercise.getSubText(context, false);
        } else {
            title += sideDelimiter + exercise.getDescriptionText(context, false);
            return title;
        }
    }

}
