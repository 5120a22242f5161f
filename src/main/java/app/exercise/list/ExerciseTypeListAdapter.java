/*
 * Binds a list of maps into exercise_type_list_item rows with a title and subtitle. An item
 * holding the "DATA_KEY_TRAINING_TYPE" key is shown in orange normal type, and any other item in
 * blue italics. Colour and style are set on both paths, so recycled rows don't keep a previous
 * item's look.
 */
package app.exercise.list;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calrilia.eartrainingpro.R;

import java.util.List;
import java.util.Map;

public class ExerciseTypeListAdapter extends SimpleAdapter {
    private final Context context;
    private final List items;

    /**
     * Adapter to display exercise groups in ListView
     *
     * @param context to show in
     * @param items   list of maps holding each item's title and subtitle
     */
    public ExerciseTypeListAdapter(Context context, List items) {
        // Null from/to mappings leave SimpleAdapter's own binding unused; getView binds each row
        // itself.
        super(context, items, android.R.layout.simple_list_item_2, null, null);
        this.context = context;
        this.items = items;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        // Inflate only when no recycled row is available.
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.exercise_type_list_item, null);
        }
        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);

        Map data = (Map) items.get(position);
        String titletext = (String) data.get("DATA_KEY_TITLE");
        title.setText(titletext);
        subtitle.setText((String) data.get("DATA_KEY_SUBTITLE"));
        view.setContentDescription(titletext == null ? "" : titletext);

        // Only the presence of the key matters, not its value; a key mapped to null still takes
        // this branch.
        if (data.containsKey("DATA_KEY_TRAINING_TYPE")) {
            title.setTextColor(ContextCompat.getColor(context, R.color.main_orange_color));
            title.setTypeface(title.getTypeface(), Typeface.NORMAL);
            // The subtitle takes the title's typeface with the same style, so both lines match.
            subtitle.setTypeface(title.getTypeface(), Typeface.NORMAL);
        } else {
            title.setTextColor(ContextCompat.getColor(context, R.color.musictheoryapp_main_blue_color));
            title.setTypeface(title.getTypeface(), Typeface.ITALIC);
            subtitle.setTypeface(title.getTypeface(), Typeface.ITALIC);
        }

        return view;
    }
}
