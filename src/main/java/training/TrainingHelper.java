package training;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartrainingpro.R;

import app.analytics.Analytics;
import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.settings.SettingsFragment;
import app.statistics.TrainingResultFragment;
import app.sync.AppPreferences;
import app.sync.AppSession;

import java.util.HashMap;
import java.util.Map;

public abstract class TrainingHelper {

    /**
     * Closes the training screen. When a result exists and stats are enabled, it is replaced with
     * the result screen.
     */
    public static void finishTraining(Fragment panel, Exercise exercise, DBExerciseResult result, int totalTrainingItems) {
        AppCompatActivity activity = (AppCompatActivity) panel.getActivity();
        activity.k().x();
        boolean showResult = result != null && SettingsFragment.isExerciseStatsEnabled(panel.getActivity(), exercise);
        Exercise.TrainingType trainingType = exercise.getType();
        Map<String, String> flurryMap = new HashMap<>();
        flurryMap.put("Type", trainingType.name());
        // Sessions of 3 or fewer questions are logged under a separate event name.
        if (totalTrainingItems <= 3) {
            Analytics.getInstance(panel.getContext()).logParams("Training finished (short)", flurryMap);
        } else {
            Analytics.getInstance(panel.getContext()).logParams("Training finished", flurryMap);
        }

        if (exercise.getDbExercise().getExerciseOfTheDay() != null) {
            Map<String, String> eotdMap = new HashMap<>();
            eotdMap.put("Questions answered", "" + totalTrainingItems);
            Analytics.getInstance(panel.getContext()).logParams("Exercise of the day finished", eotdMap);
        }
        // Only signed-in users sync. The session sync state is reset afterwards.
        if (AppPreferences.isSignedIn(panel.getActivity())) {
            ExerciseRepository.getInstance(panel.getContext()).syncResults();
            AppSession.resetSync();
        }
        if (showResult) {
            Fragment trainingResultFragment = new TrainingResultFragment();
            Bundle bundle = new Bundle();
            bundle.putLong("PARAM_RESULT_ID", result.getId());
            trainingResultFragment.setArguments(bundle);

            // The training fragment is popped first, so the result screen takes its place.
            panel.getActivity().getSupportFragmentManager().W0();
            FragmentTransaction ft = panel.getActivity().getSupportFragmentManager().m();
            ft.p(R.id.main_fragment, trainingResultFragment, "TrainingResultFragment");
            ft.g(null);
            ft.h();
        } else {
            panel.getActivity().getSupportFragmentManager().W0();
        }

        ((MainActivity)panel.getActivity()).updateAdBanner();
        Analytics.getInstance(panel.getContext()).setUserProperties(panel.getContext());
    }

    public static String questionCountText(Context context, int totalTrainingItems, int correctCount, int questionNr) {
        String str;
        // A total of 0 or less means an unlimited session, and the text then shows only the
        // question number.
        if (totalTrainingItems > 0) {
            str = String.format(context.getString(R.string.training_question_nr_limited),
                    questionNr, totalTrainingItems);
        } else {
            str =  String.format(context.getString(R.string.training_question_nr_unlimited),
                    questionNr);
        }
        return str;
    }

    public static void logTrainingStart(Context context, Exercise exercise, SettingsFragment.InputMethod inputMethod) {
        String paramsWithTrType = exercise.getType().name() + "|" + exercise.getDbExercise().getParams();
        Bundle analyticsParams = new Bundle();
        analyticsParams.putString("training_type", exercise.getType().name());
        analyticsParams.putString("training_type_and_input", exercise.getType().name() + "|" + inputMethod.key);
        analyticsParams.putString("params_with_tr_type", paramsWithTrType);

        Analytics.getInstance(context).logEvent("training_start", analyticsParams);
    }
}
