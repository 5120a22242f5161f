package app.exercise.ofday;

import android.app.Activity;
import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.db.ExerciseRepository;

/**
 * Finds today's exercise of the day among the exercises synced from the server (DBExercise
 * ExerciseOfTheDay holds its day, yyyy-MM-dd). The search runs on its own thread; the home screen
 * polls exerciseOfDay (found) and cancelled (none for today). A loader that found nothing, or of
 * another day, is replaced by a new search on the next getInstance.
 */
public class ExerciseOfDayLoader {

    private static ExerciseOfDayLoader instance;

    public volatile DBExercise exerciseOfDay;
    public volatile boolean cancelled;
    private final String day;

    private ExerciseOfDayLoader(Context context, String day) {
        this.day = day;
        // The search starts as soon as the loader is built; the fields are volatile, so the
        // polling thread sees its results.
        new Thread(() -> load(context)).start();
    }

    public static synchronized ExerciseOfDayLoader getInstance(Activity activity) {
        // Locale.US keeps the digits ASCII, so the string matches the stored yyyy-MM-dd day in any
        // device locale.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // A loader of today that found something or is still searching is reused.
        if (instance == null || instance.cancelled || !today.equals(instance.day)) {
            // The application context, so the search thread does not hold on to the activity.
            instance = new ExerciseOfDayLoader(activity.getApplicationContext(), today);
        }
        return instance;
    }

    private void load(Context context) {
        for (DBExercise exercise : ExerciseRepository.getInstance(context).loadAllExercises()) {
            if (day.equals(exercise.getExerciseOfTheDay())
                    && (exercise.getArchived() == null || exercise.getArchived() == 0)) {
                exerciseOfDay = exercise;
                return;
            }
        }
        // Set only after a full scan with no match; while searching, exerciseOfDay is null and
        // cancelled is false.
        cancelled = true;
    }
}
