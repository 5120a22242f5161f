/*
 * Wraps Firebase Analytics and Crashlytics behind one process-wide instance, created on the first
 * getInstance call from the application context. Callers log events, screen views and exceptions
 * through it. setUserProperties reads every stored result and exercise from the repository to set
 * coarse, bucketed user properties.
 */
package app.analytics;

import android.content.Context;
import android.os.Bundle;

import app.db.ExerciseRepository;
import app.settings.PremiumPrefs;
import app.settings.RateUsPrompt;
import app.sync.AppPreferences;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;

import java.util.List;
import java.util.Map;
import java.util.Set;

public class Analytics {

    /**
     * Each constant carries the property name passed to Firebase.
     */
    public enum UserProperty {
        PREMIUM("premium_upgrade"),
        REGISTERED("registered"),
        MODE_PREFERRED("mode_preferred"),
        RESULTS_COUNT("results_count"),
        QUESTIONS_COUNT("questions"),
        CUSTOM_EXERCISES_COUNT("custom_exercises"),
        FAVORITE_TRAINING_TYPE("favorite_training_type"),
        FAVORITE_EXERCISE("favorite_exercise"),
        RATE_US_CLICKED("rate_us_clicked");

        public final String key;

        UserProperty(String key) {
            this.key = key;
        }
    }

    /**
     * Severity label passed to logCustom, for example by the permission prompt.
     */
    public static String warningLevel = "WARNING";

    FirebaseAnalytics analytics;

    private Analytics(Context context) {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String eventId, Bundle params) {
        analytics.logEvent(eventId, params);
    }

    public void logCustom(String severity, String eventId, String text) {
    }

    public void logParams(String eventId, Map params) {
        if (params != null) {
            Set<Map.Entry> entries = params.entrySet();
            for (Map.Entry entry : entries) {
            }
        }
    }

    public void logException(Throwable e) {
        FirebaseCrashlytics.getInstance().recordException(e);
    }

    private static Analytics instance;

    public void logScreen(String name) {
        Bundle bundle = new Bundle();
        // The same name fills both the screen name and the screen class of the screen-view event.
        bundle.putString(FirebaseAnalytics.Param.SCREEN_NAME, name);
        bundle.putString(FirebaseAnalytics.Param.SCREEN_CLASS, name);
        analytics.logEvent(FirebaseAnalytics.Event.SCREEN_VIEW, bundle);
    }

    public static synchronized Analytics getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the singleton from holding on to a short-lived
            // activity, and synchronization keeps concurrent first calls from building two
            // instances.
            instance = new Analytics(context.getApplicationContext());
        }
        return instance;
    }

    public void setUserProperties(Context context) {
        analytics.setUserProperty(UserProperty.PREMIUM.key, PremiumPrefs.isPremium(context) ? "true" : "false");
        analytics.setUserProperty(UserProperty.REGISTERED.key, AppPreferences.isSignedIn(context) ? "true" : "false");

        int numLearn = 0;
        int numPractice = 0;
        int numCustomExercises = 0;

        List<DBExerciseResult> allResults = ExerciseRepository.getInstance(context).loadAllResults();
        Map<Long, DBExercise>  dbExercises = ExerciseRepository.mapExercisesById(ExerciseRepository.getInstance(context).loadAllExercises());
        for(DBExerciseResult result : allResults)  {
            // Results whose exercise is no longer stored are skipped and count toward neither
            // mode.
            DBExercise dbExercise = dbExercises.get(result.getExerciseId());
            if (dbExercise == null) {
                continue;
            }
            // An exercise with a learn mode id counts as learn mode, any other as practice.
            if (dbExercise.getLearnModeId() == null) {
                numPractice++;
            } else {
                numLearn++;
            }
        }
        Set<Long> exerciseIds = dbExercises.keySet();
        for (Long id : exerciseIds) {
            DBExercise dbExercise = dbExercises.get(id);
            if (dbExercise.getCustom() == 1) {
                numCustomExercises++;
            }
        }

        // A tie, including no results at all, reports practice.
        analytics.setUserProperty(UserProperty.MODE_PREFERRED.key, numLearn > numPractice ? "learn" : "practice");
        int numResults = numLearn + numPractice;
        // Results are reported in ranges, not exact counts: 35 results give <50 and 120 give
        // >=100.
        String limit = numResults < 10 ? "<10" : numResults < 20 ? "<20" : numResults < 50 ? "<50" : numResults < 100 ? "<100" : ">=100";
        analytics.setUserProperty(UserProperty.RESULTS_COUNT.key, limit);

        // Zero custom exercises gets its own =0 bucket; 3 gives <5 and 20 gives >=20.
        String limit2 = numCustomExercises == 0 ? "=0" : numCustomExercises < 5 ? "<5" : numCustomExercises < 10 ? "<10": numCustomExercises < 20 ? "<20" : ">=20";
        analytics.setUserProperty(UserProperty.CUSTOM_EXERCISES_COUNT.key, limit2);

        analytics.setUserProperty(UserProperty.RATE_US_CLICKED.key, RateUsPrompt.INSTANCE.isHomeRateUsClicked(context) ? "true" : "false");
    }
}
