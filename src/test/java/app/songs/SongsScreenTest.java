package app.songs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.TestApp;
import com.calrilia.eartrainingpro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import app.settings.TrainingSettings;

@RunWith(RobolectricTestRunner.class)
public class SongsScreenTest {

    private static View row(MainActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listView);
        // Builds a fresh row from the adapter rather than reading the one on screen, so it
        // reflects the stored choice at the time of the call.
        return list.getAdapter().getView(position, null, list);
    }

    private static String descendingTitle(MainActivity activity, int position) {
        return ((TextView) row(activity, position).findViewById(R.id.textViewSong2Title)).getText().toString();
    }

    @Test
    public void choosingTheReferenceSongOfAnIntervalShowsItInTheList() {
        MainActivity activity = TestApp.start();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_fragment, new SongsFragment()).addToBackStack(null).commit();
        TestApp.idle();
        // Twelve rows. The -3 list below, the descending minor third, is shown in row 2.
        assertEquals(12, ((ListView) activity.findViewById(R.id.listView)).getCount());
        List songs = SongList.getSongs(activity, -3);
        assertEquals(((SongList.Song) songs.get(0)).title, descendingTitle(activity, 2));

        // the descending minor third's song opens its selection; pick the second song
        row(activity, 2).findViewById(R.id.layoutSong2).performClick();
        TestApp.idle();
        ListView choices = activity.findViewById(R.id.songSelectionList);
        // One more choice than there are songs. The extra last choice is the user's own typed
        // song.
        assertEquals(songs.size() + 1, choices.getCount());
        choices.setItemChecked(1, true);
        TestApp.click(activity, R.id.btnSongSave);
        // Choice 1 is stored as song index 1 for interval -3.
        assertEquals(1, TrainingSettings.getIntervalSongIndex(activity, -3));
        assertEquals(((SongList.Song) songs.get(1)).title, descendingTitle(activity, 2));

        // the last choice is an own song, typed in
        row(activity, 2).findViewById(R.id.layoutSong2).performClick();
        TestApp.idle();
        choices = activity.findViewById(R.id.songSelectionList);
        choices.setItemChecked(songs.size(), true);
        ((EditText) activity.findViewById(R.id.editSongTitle)).setText("My song");
        TestApp.click(activity, R.id.btnSongSave);
        // An own song is stored as index -1 together with the custom flag, and its typed title is
        // shown.
        assertEquals(-1, TrainingSettings.getIntervalSongIndex(activity, -3));
        assertTrue(TrainingSettings.hasIntervalSongCustom(activity, -3));
        assertEquals("My song", descendingTitle(activity, 2));
    }
}
