package app.songs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrilia.eartrainingpro.R;

import java.util.List;
import java.util.Map;

/**
 * Rows of the interval songs list: the interval name with its ascending and descending song.
 * Row n (from 0) is the interval of n + 1 semitones, as SongsFragment builds them; a tap on a
 * song reports that interval, negative for the descending one.
 */
public class SongListAdapter extends SimpleAdapter {

    public interface SongClickListener {
        void onSongClick(int interval);
    }

    private final Context context;
    private final List items;
    private final SongClickListener listener;

    public SongListAdapter(Context context, List data, SongClickListener listener) {
        // The from and to arrays are null because getView below does all the binding. The data
        // list still gives the row count.
        super(context, data, android.R.layout.simple_list_item_2, null, null);
        this.context = context;
        this.items = data;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A recycled row is reused as is. Every text and click listener is set again below, so
        // nothing from the row it last showed stays.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.songs_list_item, parent, false);
        }

        Map item = (Map) items.get(position);
        // Row 0 is 1 semitone. For example, position 4 gives 5, so its first song reports 5 and
        // its second reports -5.
        final int interval = position + 1;

        ((TextView) convertView.findViewById(R.id.textViewIntervalName)).setText((String) item.get("DATA_KEY_INTERVAL_NAME"));
        bindSong(convertView.findViewById(R.id.layoutSong1), R.id.textViewSong1Title, R.id.textViewSong1Detail,
                (SongList.Song) item.get("DATA_KEY_SONG1"), interval);
        bindSong(convertView.findViewById(R.id.layoutSong2), R.id.textViewSong2Title, R.id.textViewSong2Detail,
                (SongList.Song) item.get("DATA_KEY_SONG2"), -interval);

        return convertView;
    }

    /**
     * With no song both texts are empty, but the view still reports the interval when tapped.
     */
    private void bindSong(View songView, int titleId, int detailId, SongList.Song song, final int interval) {
        ((TextView) songView.findViewById(titleId)).setText(song == null ? "" : song.title);
        ((TextView) songView.findViewById(detailId)).setText(song == null ? "" : describe(song));
        songView.setOnClickListener(v -> listener.onSongClick(interval));
    }

    /**
     * Composer and hint, joined by ", " when both are there. Composer "A" with hint "B" gives "A,
     * B", a null composer with hint "B" gives "B", and neither gives "".
     */
    static String describe(SongList.Song song) {
        String text = song.composer == null ? "" : song.composer;
        if (song.hint != null && !song.hint.isEmpty()) {
            text = text.isEmpty() ? song.hint : text + ", " + song.hint;
        }
        return text;
    }
}
