/*
 * Stores the exercise list's sort type and direction in the default shared preferences and sorts
 * exercises by them. While the newer int key has never been written, the readers fall back to an
 * older string setting, "exercise_sort_type", and map it to a type and a direction. sortExercises
 * first collects one sort value per exercise from the repository or from reports. It then sorts
 * the list in place with a comparator that reads those values and lets custom exercises go first
 * on ties.
 */
package app.exercise.list;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import androidx.fragment.app.FragmentManager;

import com.calrilia.eartraining.dao.DBExerciseResult;

import app.analytics.Analytics;
import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.statistics.ExerciseReport;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class SortPreferences {
    public static boolean isSortAscending(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        // The check looks at the type key, not the ascending key, so the legacy direction applies
        // only while no new type was ever stored. "mostplayed" and "lastplayed" map to descending
        // and other legacy strings to ascending; for example, "lastplayed" gives false, so the
        // newest dates come first.
        if (!settings.contains("KEY_EXERCISE_LIST_SORT_TYPE") && settings.contains("exercise_sort_type")) {
            // when new is not set and old set - preserve old
            String def = "lastplayed";
            String sortTypeString = settings.getString("exercise_sort_type", def);
            switch (sortTypeString) {
                case "mostplayed":
                case "lastplayed":
                    return false;
                default:
                    return true;
            }
        } else {
            // Ascending when nothing was stored.
            return settings.getBoolean("KEY_EXERCISE_LIST_SORT_ASC", true);
        }
    }

    public static SortType getSortType(Context context) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);

        if (!settings.contains("KEY_EXERCISE_LIST_SORT_TYPE") && settings.contains("exercise_sort_type")) {
            // when new is not set and old set - preserve old
            String def = "lastplayed";
            String sortTypeString = settings.getString("exercise_sort_type", def);
            // Legacy mapping: "lastplayed" gives PLAYED_DATE, "worstscore" gives SCORE and
            // "mostplayed" gives SESSION_COUNT. Any other string falls through to DEFAULT.
            switch (sortTypeString) {
                case "lastplayed":
                    return SortType.PLAYED_DATE;
                case "worstscore":
                    return SortType.SCORE;
                case "mostplayed":
                    return SortType.SESSION_COUNT;
            }

            return SortType.DEFAULT;
        } else {
            int def = SortType.DEFAULT.ordinal();
            // Stored as an ordinal, so reordering the enum would change saved choices; for
            // example, a stored 2 reads back as SCORE.
            int id = settings.getInt("KEY_EXERCISE_LIST_SORT_TYPE", def);
            return SortType.values()[id];
        }
    }

    public static void setSortAscending(Context context, boolean isAscending) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = settings.edit();
        e.putBoolean("KEY_EXERCISE_LIST_SORT_ASC", isAscending);
        // commit writes synchronously, so the value is stored before the dialog asks the list to
        // refresh.
        e.commit();
    }

    public static void setSortType(Context context, SortType sortType) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor e = settings.edit();
        e.putInt("KEY_EXERCISE_LIST_SORT_TYPE", sortType.ordinal());
        e.commit();
    }

    public static void showSortDialog(ExerciseListFragment exerciseListFragment) {
        FragmentManager m = exerciseListFragment.getActivity().getSupportFragmentManager();
        SortDialogFragment editNameDialog = new SortDialogFragment();
        // The target fragment lets the dialog call refreshList on this list after saving.
        editNameDialog.setTargetFragment(exerciseListFragment, 0);
        editNameDialog.show(m, "exerciseListSortDialog");
    }

    public static void sortExercises(final Activity activity, List<Exercise> exercises) {
        SortType sortType = SortPreferences.getSortType(activity);
        final boolean isAscending = SortPreferences.isSortAscending(activity);
        // Lookups in this map rely on Exercise's equals and hashCode, and the comparator reads its
        // values by the same exercise objects.
        final Map<Exercise, Object> sortValues = new HashMap<Exercise, Object>();

        // in this section we collect sort values for selected exercises
        if (sortType == SortType.PLAYED_DATE) {
            for (Exercise exercise : exercises) {
                ExerciseRepository repo = ExerciseRepository.getInstance(activity);
                DBExerciseResult latestResult = repo.getLatestResultForExercise(exercise.getDbExercise().getId());
                if (latestResult != null) {
                    sortValues.put(exercise, latestResult.getDate());
                }
            }
        } else if (sortType == SortType.SESSION_COUNT) {
            // Every exercise gets its result count, so the comparator always finds a value for it.
            for (Exercise exercise : exercises) {
                ExerciseRepository repo = ExerciseRepository.getInstance(activity);
                List<DBExerciseResult> results = repo.getResultsForExercise(exercise.getDbExercise().getId());
                sortValues.put(exercise, results.size());
            }
        } else if (sortType == SortType.SCORE) {
            for (Exercise exercise : exercises) {
                // Score of the last try, stored only when that report counted any answers. The
                // comparator treats a missing score as -1, below any percentage; for example, 80
                // against none compares as 80 > -1.
                ExerciseReport report = ExerciseReport.create(activity.getBaseContext(), ExerciseReport.Mode.EXERCISE_LAST_TRY, exercise.getDbExercise().getId(), null);
                // Have some last result from which we calculated the score
                if (report.getTotal() > 0) {
                    sortValues.put(exercise, report.getCorrectPercent());
                }
            }
        } else if (sortType == SortType.DEFAULT) {
            // default custom first - require no processing
        } else {
            final Analytics analytics = Analytics.getInstance(activity);
            analytics.logException(new Exception("Unknown sort type"));
            return;
        }

        // sort them; custom exercises go before predefined ones where the sort values don't decide
        Collections.sort(exercises, (lhs, rhs) -> {
            // -1 when only lhs is custom, 1 when only rhs is custom, 0 when both or neither are.
            int customOrder = 0;
            if (lhs.isCustom() && !rhs.isCustom()) {
                customOrder = -1;
            } else if (!lhs.isCustom() && rhs.isCustom()) {
                customOrder = 1;
            }

            int res = 0;
            if (sortType == SortType.PLAYED_DATE) {
                Date dl = (Date) sortValues.get(lhs);
                Date dr = (Date) sortValues.get(rhs);
                if (dl == null) {
                    dl = new Date();
                    dl.setTime(0);
                }
                if (dr == null) {
                    dr = new Date();
                    dr.setTime(0);
                }
                // Ascending order puts older dates first.
                res = dl.compareTo(dr);
            } else if (sortType == SortType.SESSION_COUNT) {
                res = ((Integer) sortValues.get(lhs)).compareTo((Integer) sortValues.get(rhs));
            } else if (sortType == SortType.SCORE) {
                Integer il = (Integer) sortValues.get(lhs);
                Integer ir = (Integer) sortValues.get(rhs);
                if (il == null) il = -1;
                if (ir == null) ir = -1;
                res = il.compareTo(ir);
            } else if (sortType == SortType.DEFAULT) {
                // by id, when the custom order doesn't decide
                if (customOrder == 0) {
                    res = lhs.getDbExercise().getId().compareTo(rhs.getDbExercise().getId());
                }
            } else {
                final Analytics analytics = Analytics.getInstance(activity);
                analytics.logException(new Exception("Unknown sort type"));
            }

            // Ties fall back to customOrder, which isAscending never flips, so custom exercises
            // lead in both directions. For example, two exercises with equal counts where only lhs
            // is custom return -1.
            if (res == 0) {
                return customOrder;
            }
            // Descending negates only the value comparison; compareTo here yields -1, 0 or 1, so
            // negation is exact.
            return !isAscending ? -res : res;
        });
    }

    /**
     * The constant order must match the dialog's sort type names and the stored ordinals.
     */
    enum SortType {
        DEFAULT,
        PLAYED_DATE,
        SCORE,
        SESSION_COUNT
    }
}
