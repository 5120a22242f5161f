/*
 * Lists the lessons of one course topic and opens the chosen one. The topic comes from the
 * fragment arguments and is kept across recreation through saved state. loadLessons turns each
 * catalog entry into a row map for LessonListAdapter, adding the last-try score for exercise
 * lessons and a read flag for text lessons. A row click passes its position to the static
 * openLesson, which either starts an exercise or pushes a LessonFragment and marks that text
 * lesson read.
 */
package app.learn;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.settings.SettingsActivity;
import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.Analytics;
import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.exercise.ExerciseNavigator;
import app.settings.CourseLessonPrefs;
import app.statistics.ExerciseReport;
import app.statistics.StatisticsFragment;

public class LearnLessonsListFragment extends Fragment {

    ListView lessonsList;
    LessonCatalog.Topic topic;
    /**
     * Holds one map per catalog entry, in catalog order, so a list position is also the index into
     * that topic's entry in topicLessons.
     */
    List lessons;

    private void onLessonClick(AdapterView<?> l, View v, int position, long id) {
        openLesson(this, this.getActivity(), topic, position);
    }

    /**
     * Rebuilds the row data from scratch on each call; topic and lessonsList must already be set,
     * which onCreate and onCreateView ensure.
     */
    private void loadLessons() {
        lessons = new ArrayList();
        List<LessonCatalog.LessonItem> lessonItems = LessonCatalog.topicLessons.get(topic);
        for (int i = 0; i < lessonItems.size(); i++) {
            Map<String, Object> lessonData = new HashMap<>();
            LessonCatalog.LessonItem lessonItem = lessonItems.get(i);
            lessonData.put("DATA_KEY_LESSON_NR", "LESSON " + (i + 1));
            lessonData.put("DATA_KEY_TITLE", getResources().getString(lessonItem.titleRes));

            if (lessonItem instanceof LessonCatalog.ExerciseLesson) {
                lessonData.put("DATA_KEY_TYPE", 2);
                DBExercise exercise = ((LessonCatalog.ExerciseLesson) lessonItem).loadExercise(getContext());
                // The stored training type is an ordinal, used directly as an index into
                // TrainingType.values().
                Exercise.TrainingType exerciseTrainingType = Exercise.TrainingType.values()[exercise.getTrainingType()];
                lessonData.put("DATA_KEY_SUBTITLE", exerciseTrainingType.getName(getContext()) + " exercise");
                // SING_INTERVAL exercises get exercise type 2; every other training type gets 1.
                int exerciseType = exerciseTrainingType == Exercise.TrainingType.SING_INTERVAL ? 2 : 1;
                lessonData.put("DATA_KEY_EXERCISE_TYPE", exerciseType);

                // Only the most recent attempt is scored, so a lesson never tried has no entries
                // and its row gets no success rate.
                ExerciseReport exerciseReport = ExerciseReport.create(getContext(), ExerciseReport.Mode.EXERCISE_LAST_TRY, exercise.getId(),
                        null);
                if (exerciseReport.getEntries().size() > 0) {
                    int correctPercent = exerciseReport.getCorrectPercent();
                    // A score of 90 or more, e.g. 92, also sets the green flag; 89 shows the
                    // percentage without it.
                    boolean success = correctPercent >= 90;
                    lessonData.put("DATA_KEY_SUCCESS_RATE", correctPercent + "%");
                    if (success) {
                        lessonData.put("DATA_KEY_SUCCESS_RATE_GREEN", Boolean.TRUE);
                    }
                }
            } else {
                // Text lessons store Boolean.TRUE under the success-rate key instead of a
                // percentage string, and only once they are marked read.
                lessonData.put("DATA_KEY_SUBTITLE", "Text");
                lessonData.put("DATA_KEY_TYPE", 1);
                if (CourseLessonPrefs.isCourseLessonRead(getContext(), topic.key2, lessonItem.key)) {
                    lessonData.put("DATA_KEY_SUCCESS_RATE", Boolean.TRUE);
                }
            }

            lessons.add(lessonData);
        }

        LessonListAdapter adapter = new LessonListAdapter(getActivity(), lessons);
        lessonsList.setAdapter(adapter);
    }

    /**
     * Static so callers other than this list can open a lesson by topic and position; pos must be
     * a valid index into that topic's catalog list.
     */
    public static void openLesson(Fragment fragment, FragmentActivity activity, LessonCatalog.Topic topic, int pos) {
        List<LessonCatalog.LessonItem> lessonItems = LessonCatalog.topicLessons.get(topic);
        LessonCatalog.LessonItem lessonItem = lessonItems.get(pos);
        if (lessonItem instanceof LessonCatalog.ExerciseLesson) {
            LessonCatalog.ExerciseLesson exerciseLesson = (LessonCatalog.ExerciseLesson) lessonItem;
            // The exercise is looked up by the catalog's exerciseId through the repository and
            // wrapped in an Exercise before the navigator starts it.
            DBExercise dbExercise = ExerciseRepository.getInstance(activity).getExerciseByLearnMode(exerciseLesson.exerciseId);
            Exercise exercise = Exercise.createExercise(dbExercise);

            ExerciseNavigator.ShareNavigatorImpl.startExercise(fragment, activity, exercise);
        } else {
            Fragment fnew = new LessonFragment();
            Bundle args = new Bundle();
            args.putSerializable("SAVED_INSTANCE_LEARN_TOPIC", topic);
            args.putInt("SAVED_INSTANCE_LEARN_LESSON", pos);
            // LessonFragment receives the topic and position under the same key this fragment uses
            // for its own topic.
            fnew.setArguments(args);

            FragmentManager fragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.main_fragment, fnew);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

            // A text lesson counts as read as soon as it is opened, not when it is finished.
            CourseLessonPrefs.setCourseLessonRead(activity, topic.key2, lessonItem.key, true);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // On first creation the topic comes from the caller's arguments; after recreation it comes
        // from the state written in onSaveInstanceState.
        if (savedInstanceState == null) {
            topic = (LessonCatalog.Topic) getArguments().getSerializable("SAVED_INSTANCE_LEARN_TOPIC");
        } else {
            topic = (LessonCatalog.Topic) savedInstanceState.getSerializable("SAVED_INSTANCE_LEARN_TOPIC");
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        inflater.inflate(R.menu.learn_mode_menu, menu);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.learn_lessons_list_fragment, container, false);

        lessonsList = v.findViewById(R.id.lessonsList);

        // Rows are built only when the view is created, so scores and read marks reflect stored
        // progress at that moment; lessonsList must be assigned before this call.
        loadLessons();

        lessonsList.setOnItemClickListener((l, v1, p, id) -> LearnLessonsListFragment.this.onLessonClick(l, v1, p, id));


        return v;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuitem_Statistics) {
            StatisticsFragment.show3(this.getActivity());
            return true;
        } else if (item.getItemId() == R.id.menuitem_Settings) {
            Intent intent = new Intent(this.getActivity(), SettingsActivity.class);
            this.getActivity().startActivity(intent);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The logged screen name includes the topic key, so each topic is tracked separately.
        Analytics.getInstance(getContext()).logScreen("LearnLessonsListFragment_" + topic.key2);
        this.getActivity().setTitle(topic.titleRes);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_INSTANCE_LEARN_TOPIC", topic);
    }
}
