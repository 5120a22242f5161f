package app.songs;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.List;

import answer.Interval;
import app.analytics.Analytics;
import app.settings.TrainingSettings;
import app.statistics.ExerciseReport;
import app.util.AppUtils;

/**
 * Chooses the reference song of one interval (arg "PARAM_INTERVAL_ST", semitones, negative for
 * descending): one of the interval's songs from SongList, or a custom song the user types in.
 * The title names the interval with its direction. The choice is stored as the song index of TrainingSettings; -1 means the custom song.
 */
public class SongSelectionFragment extends Fragment {

    private int intervalST;
    private List songs;

    ListView listView;
    EditText editTitle;
    EditText editComposer;
    EditText editHint;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        // The argument must be set. Negative values mean the descending song.
        intervalST = getArguments().getInt("PARAM_INTERVAL_ST");
        // Read once. List positions below are stored as song indexes, so they match SongList only
        // while it keeps this order.
        songs = SongList.getSongs(getContext(), intervalST);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.song_selection_fragment, container, false);

        listView = view.findViewById(R.id.songSelectionList);
        editTitle = view.findViewById(R.id.editSongTitle);
        editComposer = view.findViewById(R.id.editSongComposer);
        editHint = view.findViewById(R.id.editSongHint);

        // The songs of the interval, then the custom song as the last row.
        List<String> rows = new ArrayList<>();
        // Rows follow the order of songs, so row i is song index i.
        for (Object o : songs) {
            SongList.Song song = (SongList.Song) o;
            rows.add(song.title + " (" + SongListAdapter.describe(song) + ")");
        }
        // The custom row sits at position songs.size(). With 3 songs it is row 3.
        rows.add(getString(R.string.songs_selection_custom));
        listView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_single_choice, rows));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        int index = TrainingSettings.getIntervalSongIndex(getContext(), intervalST);
        // The stored -1 for the custom song maps to the custom row.
        listView.setItemChecked(index == -1 ? songs.size() : index, true);

        // A stored custom song fills the fields even when a list song is chosen, so picking the
        // custom row again keeps what was typed.
        if (TrainingSettings.hasIntervalSongCustom(getContext(), intervalST)) {
            editTitle.setText(TrainingSettings.getIntervalSongCustom(getContext(), intervalST, TrainingSettings.SongField.NAME));
            editComposer.setText(TrainingSettings.getIntervalSongCustom(getContext(), intervalST, TrainingSettings.SongField.DESCR));
            editHint.setText(TrainingSettings.getIntervalSongCustom(getContext(), intervalST, TrainingSettings.SongField.NOTE));
        }

        view.findViewById(R.id.btnSongSave).setOnClickListener(v -> onSaveClicked());
        return view;
    }

    private void onSaveClicked() {
        // This is ListView.INVALID_POSITION (-1) when no row is checked. Then nothing is stored,
        // but the save is still logged and the screen closes.
        int position = listView.getCheckedItemPosition();
        // All three custom fields are written before the index is set to -1.
        if (position == songs.size()) {
            TrainingSettings.setIntervalSongCustom(getContext(), intervalST, TrainingSettings.SongField.NAME, editTitle.getText().toString());
            TrainingSettings.setIntervalSongCustom(getContext(), intervalST, TrainingSettings.SongField.DESCR, editComposer.getText().toString());
            TrainingSettings.setIntervalSongCustom(getContext(), intervalST, TrainingSettings.SongField.NOTE, editHint.getText().toString());
            TrainingSettings.setIntervalSongIndex(getContext(), intervalST, -1);
        } else if (position >= 0) {
            TrainingSettings.setIntervalSongIndex(getContext(), intervalST, position);
        }
        Analytics.getInstance(getContext()).logCustom("Songs", "SongSelectionFragment saved", "intervalST=" + intervalST);

        // Back to the songs list, which reloads its rows on resume.
        getActivity().getSupportFragmentManager().popBackStack();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreen("SongSelectionFragment");

        // The title names the interval with its direction, with each word capitalized.
        String intervalName = AppUtils.capitalizeWords(new Interval(intervalST).format(getActivity(), null, ExerciseReport.Mode.ONE_SESSION));
        getActivity().setTitle(intervalName);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle(null);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes the activity's menu items while this screen shows.
        menu.clear();
    }
}
