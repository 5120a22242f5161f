package app.exercise.ui;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calrilia.eartraining.dao.DBExerciseGroup;
import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.analytics.Analytics;
import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.exercise.ExerciseNavigator;
import app.exercise.list.ExerciseListAdapter;
import app.sync.AppPreferences;
import app.util.AppUtils;

/**
 * The class page: the exercises the teacher of the joined course published, group by group (in
 * the groups' order); a tap opens the exercise.
 */
public class ExerciseGroupListFragment extends Fragment {

    private ListView listView;
    private TextView emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.exercise_group_list_fragment, container, false);
        listView = view.findViewById(R.id.exercise_group_list_view);
        emptyView = view.findViewById(R.id.exercise_group_list_empty);
        // The empty view shows when no group of the joined course holds any exercise.
        listView.setEmptyView(emptyView);
        listView.setOnItemClickListener((parent, v, position, id) -> openExercise(position));
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreen("ExerciseGroupListFragment");
        requireActivity().setTitle(AppPreferences.getCourseName(getContext()));
        // The list is rebuilt on every resume, so rows pick up changes made while the page was
        // away, such as a new last score.
        refreshList();
    }

    private void refreshList() {
        String courseId = AppPreferences.getCourseId(getContext());
        List<DBExerciseGroup> groups = new ArrayList<>();
        for (DBExerciseGroup group : ExerciseRepository.getInstance(getContext()).loadAllExerciseGroups()) {
            // Archived groups and groups of other courses are left out; with no stored course id
            // the list stays empty.
            if (group.getArchived() == 0 && courseId != null && courseId.equals(group.getCourseId())) {
                groups.add(group);
            }
        }
        // Groups sharing an ordinal number keep the repository's order, since Collections.sort is
        // stable.
        Collections.sort(groups, (a, b) -> Integer.compare(a.getOrdinalNr(), b.getOrdinalNr()));

        List<Map<String, Object>> items = new ArrayList<>();
        for (DBExerciseGroup group : groups) {
            for (Object object : Exercise.loadAllExercises(getContext(), group.getId())) {
                Exercise exercise = (Exercise) object;
                Map<String, Object> item = new HashMap<>();
                // An untitled exercise falls back to its main text; both strings may carry HTML,
                // hence fromHtml.
                String title = exercise.hasTitle() ? exercise.getLocalizedTitle(getContext())
                        : exercise.getMainText(getContext(), true);
                item.put("DATA_KEY_TITLE", Html.fromHtml(title));
                // A group without a title gets an empty subtitle.
                item.put("DATA_KEY_SUBTITLE", Html.fromHtml(group.getTitle() == null ? "" : group.getTitle()));
                item.put("EXERCISE", exercise);
                items.add(item);
            }
        }
        // The last flag is true only on screens wider than 400 dp.
        listView.setAdapter(new ExerciseListAdapter(getActivity(), items,
                ExerciseListAdapter.ListDisplayMode.WITH_LASTSCORE_TEXT, AppUtils.getScreenWidthDp(getActivity()) > 400));
    }

    private void openExercise(int position) {
        // The row's "EXERCISE" entry holds the Exercise put in by refreshList.
        Exercise exercise = (Exercise) ((Map) listView.getItemAtPosition(position)).get("EXERCISE");
        ExerciseNavigator.navigateToExercise(this, requireActivity(), exercise);
    }
}
