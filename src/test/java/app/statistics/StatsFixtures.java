package app.statistics;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;
import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import app.db.ExerciseRepository;
import app.exercise.Exercise;

/** Stored sessions of a built-in interval exercise, and waiting for the statistics load. */
final class StatsFixtures {

    private StatsFixtures() {
    }


    /**
     * The first interval exercise the repository returns; get(0) throws if the query comes back
     * empty.
     */
    static DBExercise intervalExercise(MainActivity activity) {
        return ExerciseRepository.getInstance(activity)
                .queryExercises(Exercise.TrainingType.INTERVALS, false, false, null, false).get(0);
    }

    /** Noon of the day {@code daysAgo} days before today. */
    static Date daysAgo(int daysAgo) {
        Calendar c = Calendar.getInstance();
        // Noon keeps the day right when the date is shifted across midnight or a daylight-saving
        // change; seconds and milliseconds keep their current values.
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.DATE, -daysAgo);
        return c.getTime();
    }

    /** A session answering the fifth {@code correct}/{@code incorrect} times. */
    static DBExerciseResult session(MainActivity activity, DBExercise exercise, Date date, Integer seconds,
                                    int correct, int incorrect) {
        DBExerciseResult result = new DBExerciseResult();
        result.setExerciseId(exercise.getId());
        result.setDate(date);
        result.setDuration(seconds);
        List<DBExerciseResultDetail> details = new ArrayList<>();
        DBExerciseResultDetail detail = new DBExerciseResultDetail();
        // One detail row, so the result screen's detail list has exactly one child.
        detail.setMusicElement(new answer.Interval(7).getCode());
        detail.setCorrect(correct);
        detail.setIncorrect(incorrect);
        details.add(detail);
        ExerciseRepository.getInstance(activity).insertResultWithDetails(result, details);
        return result;
    }

    /** Runs the UI thread until the statistics screen has loaded its report on the loader thread. */
    static void awaitLoaded(MainActivity activity) throws InterruptedException {
        // At most 500 rounds of a 10 ms sleep, about 5 seconds plus idle time, before the test
        // fails.
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            View loading = activity.findViewById(R.id.layoutLoading);
            if (loading != null && loading.getVisibility() == View.GONE && ReportCache.getInstance().hasReport()) {
                // One more idle runs what the finished load posted, so the views show the report
                // before the caller reads them.
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            // The sleep gives the loader thread time to run, because the paused main looper only
            // moves when it is idled.
            Thread.sleep(10);
        }
        throw new AssertionError("statistics did not load");
    }
}
