/*
 * Builds the course overview: one card per LessonCatalog.Topic with title, description, lesson
 * count and either a lock or a completion percentage. Cards are rebuilt in onResume, after
 * onCreateView has bound the container, so progress made elsewhere shows on return. A card click
 * goes through onTopicClick, which either opens the upgrade flow for a locked advanced topic or
 * uses showLessons to push LearnLessonsListFragment with the topic in its arguments.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.settings.SettingsActivity;
import com.calrilia.eartrainingpro.R;

import java.util.List;

import app.analytics.Analytics;
import app.settings.CourseLessonPrefs;
import app.settings.PremiumPrefs;
import app.statistics.ExerciseReport;
import app.statistics.StatisticsFragment;
import app.util.AppUtils;

public class LearnTopicsListFragment extends Fragment {

    /**
     * Card container bound in onCreateView and filled by loadTopicCards on each resume.
     */
    private LinearLayout topicsLayout;

    private void loadTopicCards(LinearLayout topicsLayout) {
        // Cards are recreated on every call, so old ones are removed first to avoid listing each
        // topic twice.
        topicsLayout.removeAllViews();
        LayoutInflater inflater = getActivity().getLayoutInflater();

        for (int i = 0; i < LessonCatalog.Topic.values().length; i++) {
            final LessonCatalog.Topic topic = LessonCatalog.Topic.values()[i];
            View v = inflater.inflate(R.layout.learn_topics_list_card, topicsLayout, false);

            TextView tvTitle = v.findViewById(R.id.topicTitle);
            TextView tvDescr = v.findViewById(R.id.topicDescr);
            TextView tvStatus = v.findViewById(R.id.topicStatus);
            TextView tvLessonsCount = v.findViewById(R.id.lessonsCount);
            ImageView ivPaid = v.findViewById(R.id.topicPaid);
            ProgressBar pgProgress = v.findViewById(R.id.progressBar);

            tvTitle.setText(topic.titleRes);
            tvDescr.setText(topic.descriptionRes);
            List<LessonCatalog.LessonItem> lessons = LessonCatalog.topicLessons.get(topic);

            // Advanced topics without premium count as locked: status and progress are hidden and
            // the paid icon stays; unlocked topics hide the icon and show progress instead.
            if (topic.isAdvanced() && PremiumPrefs.isPremiumOrUnavailable(getContext()) == false) {
                tvStatus.setVisibility(View.INVISIBLE);
                pgProgress.setVisibility(View.INVISIBLE);
            } else {
                ivPaid.setVisibility(View.GONE);

                int finishedLessonsCount = 0;
                // A text lesson counts as finished once it is marked read; an exercise lesson
                // counts when its last try has entries and scored at least 90 percent, e.g. 95
                // counts and 85 does not.
                for (LessonCatalog.LessonItem item : lessons) {
                    if (item instanceof LessonCatalog.Lesson) {
                        if (CourseLessonPrefs.isCourseLessonRead(getContext(), topic.key2, item.key) == false) {
                            continue;
                        }
                    } else {
                        // Every entry that is not a text Lesson is treated as an ExerciseLesson
                        // here.
                        LessonCatalog.ExerciseLesson exerciseLesson = (LessonCatalog.ExerciseLesson) item;
                        DBExercise exercise = exerciseLesson.loadExercise(getContext());
                        ExerciseReport exerciseReport = ExerciseReport.create(getContext(), ExerciseReport.Mode.EXERCISE_LAST_TRY,
                                exercise.getId(), null);
                        if (exerciseReport.getEntries().size() == 0) {
                            continue;
                        } else {
                            int correctPercent = exerciseReport.getCorrectPercent();
                            boolean success = correctPercent >= 90;
                            if (success == false) {
                                continue;
                            }
                        }
                    }
                    finishedLessonsCount++;
                }
                // The total lesson count and the finished count go to AppUtils.percentage, and its
                // result feeds both the status text and the progress bar.
                int percentDone = AppUtils.percentage(lessons.size(), finishedLessonsCount);
                tvStatus.setText(percentDone + "%");
                pgProgress.setProgress(percentDone);
            }

            tvLessonsCount.setText(lessons.size() + " lessons");

            // A click handler is attached only when the topic has an entry in topicLessons.
            if (LessonCatalog.topicLessons.get(topic) != null) {
                // The loop index is captured because onTopicClick maps it back to the topic
                // through values(), in the same enum order used here.
                final int index = i;
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v1) {
                        onTopicClick(index);
                    }
                });
            }

            topicsLayout.addView(v);
        }
    }

    /**
     * Static so other screens can open a topic's lesson list; the topic goes under the argument
     * key LearnLessonsListFragment reads in onCreate, and the back stack entry lets Back return
     * here.
     */
    public static void showLessons(FragmentActivity activity, LessonCatalog.Topic topic) {
        Fragment lessonsListFragment = new LearnLessonsListFragment();

        Bundle args = new Bundle();
        args.putSerializable("SAVED_INSTANCE_LEARN_TOPIC", topic);
        lessonsListFragment.setArguments(args);

        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.main_fragment, lessonsListFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    public void onTopicClick(int index) {
        LessonCatalog.Topic topic = LessonCatalog.Topic.values()[index];
        // Uses the same lock test as the card, so a locked card leads to the upgrade screen,
        // tagged with the topic key, instead of the lessons.
        if (topic.isAdvanced() && PremiumPrefs.isPremiumOrUnavailable(getContext()) == false) {
            AppUtils.openUpgrade(getActivity(), "course_" + topic.key2);
        } else {
            showLessons(getActivity(), topic);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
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
        View v = inflater.inflate(R.layout.learn_topics_list_fragment, container, false);

        topicsLayout = v.findViewById(R.id.topicsCardsLayout);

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
        Analytics.getInstance(getContext()).logScreen("LearnTopicsListFragment");
        this.getActivity().setTitle("Courses");
        // Recomputing on every resume makes finished lessons and premium changes show without
        // recreating the view.
        loadTopicCards(topicsLayout);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing extra is saved: the cards are rebuilt from the catalog and stored progress on
        // each resume.
        super.onSaveInstanceState(outState);
    }
}
