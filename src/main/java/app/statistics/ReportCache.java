package app.statistics;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;

import app.db.ExerciseRepository;
import app.settings.StatisticsPrefs;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stupidly simple report cache, which can store one report.
 * The report can be fetched asynchronously, and the notification occurs via interface implementation.
 */
public class ReportCache {
    public static class Report {

        public final Date start;
        public final Date end;
        public final Map<Long, DBExerciseResult> exerciseResults;
        public final List<DBExerciseResultDetail> details;
        public final Map<Long, DBExercise> exercises;

        public Report(Date start, Date end, Map<Long, DBExerciseResult> exerciseResults, List<DBExerciseResultDetail> details, Map<Long, DBExercise> exercises) {
            this.start = start;
            this.end = end;
            this.exerciseResults = exerciseResults;
            this.details = details;
            this.exercises = exercises;
        }

        /**
         * @return Returns number of days (between date-start and date-end)
         */
        public int countDays() {

            Calendar startCal = Calendar.getInstance();
            startCal.setTime(start);

            int days = 0;
            // Counts whole calendar steps until start reaches end; a start and end on the same
            // day, for example midnight to 23:59, gives 1.
            while (startCal.getTime().before(end)) {
                startCal.add(Calendar.DATE, 1);
                days += 1;
            }
            return days;
        }

        /**
         * @return Returns list of exercise results, sorted by date (newest first).
         */
        public List<DBExerciseResult> getResultsSortedByDate() {
            List<DBExerciseResult> sorted = new ArrayList<>(exerciseResults.values());
            Collections.sort(sorted, new Comparator<DBExerciseResult>() {
                @Override
                public int compare(DBExerciseResult lhs, DBExerciseResult rhs) {
                    return rhs.getDate().compareTo(lhs.getDate());
                }
            });
            return sorted;
        }
    }

    private static ReportCache instance = null;

    public static synchronized ReportCache getInstance() {
        if (instance == null) {
            instance = new ReportCache();
        }
        return instance;
    }

    private Report report;
    private Thread loaderThread;

    /**
     * Runs on the loader thread, so the listener is called off the UI thread.
     */
    private void loadAndNotify(Context context, AppUtils.Listener listener) {
        load(context.getApplicationContext());
        listener.onLoaded();
    }

    private synchronized void load(Context context) {

        int rangeDays = StatisticsPrefs.getStatisticsRange(context).dayCount;
        Date now = new Date();
        Date today = AppUtils.startOfDay(now);
        Date todayEnd = AppUtils.endOfDay(now);

        Calendar cal = Calendar.getInstance();
        cal.setTime(today);
        // Today counts as the first day of the range; for a 7-day range this steps back 6 days
        // from the start of today.
        cal.add(Calendar.DATE, -rangeDays + 1);
        Date rangeStartDate = cal.getTime();

        // A day count of zero or less means no lower bound.
        if (rangeDays <= 0) {
            rangeStartDate = null;
        }

        ExerciseRepository repository = ExerciseRepository.getInstance(context);

        // this returns ALL exercise results; maybe a filter should be set here
        Map<Long, DBExerciseResult> exerciseResultAll = repository.getAllResultsById();
        // this returns ALL exercise details; maybe a filter should be set here
        List<DBExerciseResultDetail> exerciseResultDetails = repository.loadAllResultDetails();
        // this returns ALL database exercises
        Map<Long, DBExercise> dbExercises = repository.getExercisesByType(null);

        // create a filtered list of exercise results and a look-up map against result ID
        Map<Long, DBExerciseResult> exerciseResults = new HashMap<>();
        for (Map.Entry<Long, DBExerciseResult> entry : exerciseResultAll.entrySet()) {
            // && binds before ||, so the lower bound applies only when a start date exists, while
            // results after the end of today are always skipped.
            if (rangeStartDate != null && entry.getValue().getDate().compareTo(rangeStartDate) < 0 || entry.getValue().getDate().compareTo(todayEnd) > 0) {
                continue;
            }
            exerciseResults.put(entry.getKey(), entry.getValue());
        }

        // filter out the exercise result details which do not belong to our interesting exercise results
        List<DBExerciseResultDetail> exerciseResultDetailList = new ArrayList<>();
        for (DBExerciseResultDetail dbExerciseResultDetail : exerciseResultDetails) {
            if (exerciseResults.containsKey(dbExerciseResultDetail.getExerciseResultId())) {
                exerciseResultDetailList.add(dbExerciseResultDetail);
            }
        }

        // without a range limit, the range starts at the date of the earliest result
        if (rangeStartDate == null) {
            // When there is no range limit, the earliest kept result becomes the report start.
            for (Map.Entry<Long, DBExerciseResult> entry : exerciseResults.entrySet()) {
                Date current = entry.getValue().getDate();
                if (rangeStartDate == null || current.before(rangeStartDate)) {
                    rangeStartDate = current;
                }
            }
        }

        // update start date if we did not get any results
        if (rangeStartDate == null) {
            rangeStartDate = today;
        }

        // we have our report
        this.report = new Report(rangeStartDate, todayEnd, exerciseResults, exerciseResultDetailList, dbExercises);
    }

    public synchronized Report getReport(Context context) {
        if (report == null) {
            load(context.getApplicationContext());
        }
        return report;
    }

    /**
     * Clears loaded report. Use this to fetch fresh data from database.
     */
    public synchronized void clear() {
        report = null;
    }

    /**
     * Returns true if the report is in cache.
     */
    public boolean hasReport() {
        // Not synchronized, so this can read a stale value while a load is running on another
        // thread.
        return report != null;
    }

    /**
     * Loads the report (from database) asynchronously.
     * The listener is called after loading the data is done.
     */
    public void loadAsync(Context context, AppUtils.Listener listener) {

        // No parallel running loaders here
        if (loaderThread != null) {
            try {
                loaderThread.join();
            } catch (InterruptedException ignored) {
            }
        }

        loaderThread = new Thread(() -> loadAndNotify(context, listener));
        loaderThread.start();
    }
}
