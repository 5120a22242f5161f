package app.statistics;

import android.content.Context;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;

import app.analytics.Analytics;
import answer.TrainingItem;
import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.util.AppUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This stores statistics details for a single exercise or for one training session.
 * This contains the collection of entries, each entry has a label and correct/incorrect counters.
 */
public class ExerciseReport implements Serializable {

    public static class Entry implements Serializable {
        public String name;
        public int correct;
        public int incorrect;

        public float getAccuracy() {
            // With no answers both counters are zero, so this is 0f/0f and returns NaN rather than
            // throwing.
            return (float) correct / (float) (correct + incorrect);
        }

        public int getCorrectPercent() {
            // Argument order is total first, then part; for example 3 correct and 1 incorrect
            // passes (4, 3).
            return AppUtils.percentage(incorrect + correct, correct);
        }

        public int getTotal() {
            return correct + incorrect;
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("name:");
            sb.append(name);
            sb.append(" correct:");
            sb.append(correct);
            sb.append(" incorrect:");
            sb.append(incorrect);
            return sb.toString();
        }
    }

    // Specifies the overall mode this report is created for.
    public enum Mode {
        EXERCISE_LAST_TRY,
        STATISTICS,
        ONE_SESSION,
    }

    /**
     * Kept in first-seen order of labels; addCount merges counts into an existing entry by exact
     * name match.
     */
    private final ArrayList<Entry> entries = new ArrayList<>();
    private Date date;
    public Exercise.TrainingType trainingType;

    public static ExerciseReport create(Context context, Mode mode, Long exerciseId, Long exerciseResultId) {

        Map<Long, DBExerciseResult> exerciseResults = new HashMap<>();
        Map<Long, DBExercise> dbExercises = new HashMap<>();

        List<DBExerciseResultDetail> resultDetails = null;
        Exercise.TrainingType trainingType = null;
        Date date = null;

        // Both single-exercise modes need exerciseId; the stored training type is used as an index
        // into the enum, so its ordinal order must stay stable.
        if (mode == Mode.EXERCISE_LAST_TRY || mode == Mode.ONE_SESSION) {
            DBExercise dbExercise = ExerciseRepository.getInstance(context).loadExercise(exerciseId);
            dbExercises.put(exerciseId, dbExercise);
            trainingType = Exercise.TrainingType.values()[dbExercises.get(exerciseId).getTrainingType()];

            DBExerciseResult exerciseResult = null;
            if (mode == Mode.EXERCISE_LAST_TRY) {
                exerciseResult = ExerciseRepository.getInstance(context).getLatestResultForExercise(exerciseId);
            } else if (mode == Mode.ONE_SESSION) {
                exerciseResult = ExerciseRepository.getInstance(context).getExerciseResultById(exerciseResultId);
            }

            // If no result is found, the report is still built, but empty and with a null date.
            if (exerciseResult != null) {
                exerciseResults.put(exerciseResult.getId(), exerciseResult);
                resultDetails = ExerciseRepository.getInstance(context).getDetailsForResult(exerciseResult);
                date = exerciseResult.getDate();
            }

        } else if (mode == Mode.STATISTICS) {
            // STATISTICS reports are built through fromDetails with data from ReportCache instead.
            throw new RuntimeException("UNSUPPORTED ReportsHelper.createInstance");
        }

        return fromDetails(context, mode, date, trainingType, resultDetails, exerciseResults, dbExercises);
    }

    /**
     * Creates exercise report for given settings.
     *
     * @param context                  Context.
     * @param statisticsMode           The criterion which is used to populate the statistics.
     * @param date                     Optional date of the report.
     * @param trainingType             Exercise training type.
     * @param exerciseResultDetailList Optional list of exercise result details which belongs to the results you want to show.
     * @param exerciseResults          Required map of exercise results where result detail references to.
     * @param dbExercises              Required map of exercises where exercise results reference to.
     */
    public static ExerciseReport fromDetails(Context context, Mode statisticsMode, Date date, Exercise.TrainingType trainingType,
                                             List<DBExerciseResultDetail> exerciseResultDetailList, Map<Long, DBExerciseResult> exerciseResults, Map<Long, DBExercise> dbExercises) {

        ExerciseReport exerciseReport = new ExerciseReport();
        exerciseReport.date = date;
        exerciseReport.trainingType = trainingType;

        if (exerciseResultDetailList != null) {
            for (DBExerciseResultDetail dbExerciseResultDetail : exerciseResultDetailList) {

                // Every detail must point to a result in exerciseResults whose exercise is in
                // dbExercises, otherwise this chain throws a NullPointerException.
                Exercise exercise = Exercise.createExercise(dbExercises.get(exerciseResults.get(dbExerciseResultDetail.getExerciseResultId()).getExerciseId()));
                TrainingItem solution = null;
                try {
                    solution = TrainingItem.parseForType(dbExerciseResultDetail.getMusicElement(), exercise);
                } catch (NumberFormatException e) {
                    Analytics.getInstance(context).logException(new Exception("NFE|" + dbExerciseResultDetail.getMusicElement() + " | " + exercise.getDbExercise().getParams(), e));
                    throw (e);
                }
                // Details that format to the same label are summed into one entry, so the entry
                // count can be lower than the detail count.
                String label = solution.format(context, exercise, statisticsMode);
                exerciseReport.addCount(label, true, dbExerciseResultDetail.getCorrect());
                exerciseReport.addCount(label, false, dbExerciseResultDetail.getIncorrect());
            }
        }
        return exerciseReport;
    }

    /**
     * Adds the count to the correct or incorrect counter of the entry with the given name,
     * creating the entry if it does not exist yet.
     */
    public void addCount(String name, boolean correct, int count) {

        Entry entry = null;
        // Linear search, so building a report with n distinct labels costs about n squared
        // comparisons.
        for (Object element : entries) {
            if (
                    (((Entry) element).name.equals(name))
            ) {
                entry = (Entry) element;
                break;
            }
        }

        if (entry == null) {
            entry = new Entry();
            entry.name = name;
            entries.add(entry);
        }
        if (correct) {
            entry.correct += count;
        } else {
            entry.incorrect += count;
        }
    }

    public Date getDate() {
        return date;
    }

    /**
     * This returns the live list, not a copy, so callers can change the report's entries.
     */
    public ArrayList getEntries() {
        return entries;
    }

    public int getCorrectPercent() {
        return AppUtils.percentage(getTotal(), getCount(true));
    }

    public int getTotal() {
        return getCount(true) + getCount(false);
    }

    /**
     * Returns the sum of correct or incorrect values.
     */
    public int getCount(boolean correct) {
        int count = 0;
        for (Entry entry : entries) {
            count += correct ? entry.correct : entry.incorrect;
        }
        return count;
    }

    @Override
    public String toString() {
        String str = "";
        for (Entry entry : entries) {
            str += entry + ", ";
        }

        if (str.length() > 0) {
            // Removes the trailing ", " that the loop appends after the last entry.
            str = str.substring(0, str.length() - 2); // Remove last comma
        }
        return str;
    }
}
