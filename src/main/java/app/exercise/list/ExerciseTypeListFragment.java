/*
 * Shows the exercise types of one exercise group as a list and opens the one the user taps. The
 * group arrives as a serializable fragment argument under "SAVED_INSTANCE_TRAINING_GROUP" and is
 * saved under the same key when the fragment is recreated. populateList turns that group into
 * title/subtitle maps built from string resources and hands them to ExerciseTypeListAdapter. A tap
 * looks up the map at that position: a row with a training type replaces the main fragment
 * container with an ExerciseListFragment, while the theory group's row without a type opens a
 * store page. The fragment also adds a statistics/settings options menu and logs one analytics
 * screen name per group on resume.
 */
package app.exercise.list;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.analytics.Analytics;
import app.exercise.Exercise;
import app.statistics.StatisticsFragment;

import com.calrilia.eartraining.AboutActivity;
import com.calrilia.eartraining.settings.SettingsActivity;
import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ExerciseTypeListFragment extends Fragment {

    /**
     * Raw list of row maps whose order matches the ListView rows, because openItem indexes it
     * directly with the clicked position.
     */
    private List items;
    /**
     * Set in onCreate before any view exists; populateList, onResume and onSaveInstanceState all
     * read it, and onResume calls name() on it, so it must not be null by then.
     */
    private ExerciseGroupTabsFragment.ExerciseGroup trainingGroup;
    /**
     * Assigned in onCreateView just before populateList uses it, so populateList must not run
     * earlier.
     */
    private ListView listView;

    /**
     * Resolves both strings through the attached activity's resources, so it needs the fragment to
     * be attached. A null type leaves DATA_KEY_TRAINING_TYPE out of the map entirely, and openItem
     * uses that missing key to recognise the store row.
     */
    private void addItem(List items, Exercise.TrainingType trainingType, int itemTitleResId, int itemSubtitleResId) {
        String itemTitle = getActivity().getResources().getString(itemTitleResId);
        String itemSubtitle = getActivity().getResources().getString(itemSubtitleResId);
        Map item = new HashMap();
        item.put("DATA_KEY_TITLE", itemTitle);
        item.put("DATA_KEY_SUBTITLE", itemSubtitle);
        if (trainingType != null)
            item.put("DATA_KEY_TRAINING_TYPE", trainingType);
        items.add(item);
    }

    /**
     * position must be a valid index into items, which holds as long as the adapter shows that
     * same list.
     */
    private void openItem(int position) {
        Map item = (Map) items.get(position);
        // Map.get returns null for rows added with a null type, because the key was never put.
        Exercise.TrainingType trainingType = (Exercise.TrainingType) item.get("DATA_KEY_TRAINING_TYPE");
        if (trainingType == null) {
            // item without a training type: show app in the store
            AboutActivity.openMusicTheoryInStore(getActivity());
            return;
        }
        ExerciseTypeListFragment.showTraining(getActivity(), trainingType);
        // refresh options menu after the current call stack
        new Handler().post(this::refreshOptionsMenu);
    }

    /**
     * Makes the host activity rebuild its options menu; openItem posts this call to the current
     * thread's looper, so it runs only after the click handling has returned.
     */
    private void refreshOptionsMenu() {
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Only position is used; the adapter view, row view and row id are ignored.
     */
    private void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        openItem(position);
    }

    /**
     * The type travels as a serializable argument under "PARAM_TRAINING_TYPE". replace swaps out
     * whatever fragment currently sits in R.id.main_fragment, and the back-stack entry lets Back
     * restore this list. commit schedules the transaction instead of running it immediately.
     */
    private static void showTraining(FragmentActivity activity, Exercise.TrainingType trainingType) {
        Fragment fragment = new ExerciseListFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("PARAM_TRAINING_TYPE", trainingType);
        fragment.setArguments(arguments);
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.main_fragment, fragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Builds a fresh list on every call, so recreating the view never duplicates rows. A group
     * that matches no branch gives an empty list. For example, STANDARD gives six rows, and THEORY
     * gives five, of which the last has no training type.
     */
    private void populateList() {
        items = new ArrayList();
        if (trainingGroup == ExerciseGroupTabsFragment.ExerciseGroup.STANDARD) {
            addItem(items, Exercise.TrainingType.INTERVALS, R.string.exercise_type_intervals_ident, R.string.exercise_type_intervals_ident_descr);
            addItem(items, Exercise.TrainingType.CHORDS, R.string.exercise_type_chords, R.string.exercise_type_chords_descr);
            addItem(items, Exercise.TrainingType.SCALES, R.string.exercise_type_scales, R.string.exercise_type_scales_descr);
            addItem(items, Exercise.TrainingType.MELODIES, R.string.exercise_type_melodies, R.string.exercise_type_melodies_descr);
            addItem(items, Exercise.TrainingType.CHORD_INVERSIONS, R.string.exercise_type_chord_inversions, R.string.exercise_type_chord_inversions_descr);
            addItem(items, Exercise.TrainingType.CHORD_PROGRESSIONS, R.string.exercise_type_chord_progressions, R.string.exercise_type_chord_progressions_descr);
        } else if (trainingGroup == ExerciseGroupTabsFragment.ExerciseGroup.SING) {
            addItem(items, Exercise.TrainingType.SING_INTERVAL, R.string.exercise_type_sing_interval, R.string.exercise_type_intervals_sing_descr);
        } else if (trainingGroup == ExerciseGroupTabsFragment.ExerciseGroup.SOLFEGE) {
            addItem(items, Exercise.TrainingType.SOLFEGE_NOTE, R.string.exercise_type_solfege_single_note_ident, R.string.exercise_type_tonal_single_note_ident_descr);
            addItem(items, Exercise.TrainingType.SOLFEGE_MELODY, R.string.exercise_type_solfege_melody, R.string.exercise_type_tonal_simple_melodies_descr);
            addItem(items, Exercise.TrainingType.TONAL_MELODIES, R.string.exercise_type_melodies_in_scale, R.string.exercise_type_melodies_in_scale_descr);
        } else if (trainingGroup == ExerciseGroupTabsFragment.ExerciseGroup.RHYTHM) {
            addItem(items, Exercise.TrainingType.RHYTHM_DICTATION, R.string.exercise_type_rhythm_dictation, R.string.exercise_type_rhythm_dictation_descr);
        } else if (trainingGroup == ExerciseGroupTabsFragment.ExerciseGroup.THEORY) {
            addItem(items, Exercise.TrainingType.THEORY_INTERVAL_NUMBERS_IDENT, R.string.exercise_type_theory_interval_numbers_ident, R.string.exercise_type_theory_interval_numbers_ident_descr);
            addItem(items, Exercise.TrainingType.THEORY_INTERVALS_IDENT, R.string.exercise_type_theory_intervals_ident, R.string.exercise_type_theory_intervals_ident_descr);
            addItem(items, Exercise.TrainingType.THEORY_CHORDS_IDENT, R.string.exercise_type_theory_chords_ident, R.string.exercise_type_theory_chords_ident_descr);
            addItem(items, Exercise.TrainingType.THEORY_SCALES_IDENT, R.string.exercise_type_theory_scales_ident, R.string.exercise_type_theory_scales_ident_descr);
            // The null type marks this row as the store link that openItem handles separately.
            addItem(items, null, R.string.exercise_type_list_music_theory_app, R.string.exercise_type_list_music_theory_app_desrc);
        }
        // The adapter receives the same list object that openItem later indexes into, so rows and
        // positions stay aligned.
        ExerciseTypeListAdapter adapter = new ExerciseTypeListAdapter(getContext(), items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> onItemClick(parent, view, position, id));
    }

    /**
     * setHasOptionsMenu(true) makes the framework call this fragment's menu callbacks. On first
     * creation the group is read from the arguments, and after recreation from the saved state;
     * both use one key, so callers must store the group in the arguments under
     * "SAVED_INSTANCE_TRAINING_GROUP".
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // optionsMenu related code
        setHasOptionsMenu(true);
        // eof optionsMenu related code
        if (savedInstanceState == null)
            trainingGroup = (ExerciseGroupTabsFragment.ExerciseGroup) getArguments().getSerializable("SAVED_INSTANCE_TRAINING_GROUP");
        else
            trainingGroup = (ExerciseGroupTabsFragment.ExerciseGroup) savedInstanceState.getSerializable("SAVED_INSTANCE_TRAINING_GROUP");
    }

    // optionsMenu related code
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes items already present in the menu before inflating, so entries added earlier do
        // not stay next to this fragment's own.
        menu.clear();
        inflater.inflate(R.menu.exercise_type_list_menu, menu);
    }
    // eof optionsMenu related code

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View result = inflater.inflate(R.layout.exercise_type_list_fragment, container, false);
        listView = (ListView) result.findViewById(R.id.exercise_type_list_view);
        populateList();
        return result;
    }

    /**
     * Returns true for the statistics and settings items it handles; any other id goes to the
     * default fragment handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuitem_Statistics) {
            StatisticsFragment.show3(getActivity());
            return true;
        } else if (item.getItemId() == R.id.menuitem_Settings) {
            Intent intent = new Intent(getActivity(), SettingsActivity.class);
            getActivity().startActivity(intent);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        {
            // Locale.ENGLISH keeps the lowercasing independent of the device language; SOLFEGE,
            // for example, is logged as "ExerciseTypeListFragment_solfege".
            String trainingTypeStr = trainingGroup.name().toLowerCase(Locale.ENGLISH);
            Analytics.getInstance(getContext()).logScreen("ExerciseTypeListFragment_" + trainingTypeStr);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Written under the same key that onCreate reads when savedInstanceState is not null.
        outState.putSerializable("SAVED_INSTANCE_TRAINING_GROUP", trainingGroup);
    }
}
