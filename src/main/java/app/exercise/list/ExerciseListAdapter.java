/*
 * Binds a list of exercise maps to rows of exercise_list_item, reading title, subtitle, last
 * score, last date and an optional title style under fixed string keys. The display mode picks the
 * extra row content. It can be last score and date texts, a checkbox whose state is kept per
 * position in the checked array, or nothing extra. Rows are reused from convertView, so the
 * branches set visibility explicitly instead of relying on the inflated defaults.
 */
package app.exercise.list;

import android.content.Context;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrilia.eartrainingpro.R;

import app.exercise.KeyFactory;
import app.util.AppUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class ExerciseListAdapter extends SimpleAdapter {
    /**
     * Passed to KeyFactory's date formatting for the last-session text.
     */
    private final boolean showDates;
    private final Context context;
    private final ListDisplayMode displayMode;
    /**
     * Same list given to SimpleAdapter. getView indexes it directly by position, so each element
     * must be a Map.
     */
    private final List items;
    /**
     * One flag per item, indexed by list position and sized at construction, so it matches the
     * list only while the list keeps its size. It is public so callers can read which rows were
     * ticked in SELECT_MODE.
     */
    public boolean[] checked;

    /**
     * Adapter to display exercises in ListView
     *
     * @param context     to show in
     * @param items       list of maps holding each item's title, subtitle and last result data
     * @param displayMode UI item to display
     * @param showDates   passed on when formatting the last date
     */
    public ExerciseListAdapter(Context context, List items, ListDisplayMode displayMode, boolean showDates) {
        // SimpleAdapter gets null from/to mappings, so its own binding does nothing; getView does
        // all the binding.
        super(context, items, android.R.layout.simple_list_item_2, null, null);
        this.context = context;
        this.items = items;
        this.displayMode = displayMode;
        this.showDates = showDates;
        // Starts all false, so in SELECT_MODE every checkbox first shows unchecked.
        this.checked = new boolean[items.size()];
    }

    /**
     * Called from each row's checkbox listener. It stores the tick in checked so the state
     * survives row recycling.
     */
    private void onItemChecked(int position, CompoundButton buttonView, boolean isChecked) {
        checked[position] = isChecked;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = vi.inflate(R.layout.exercise_list_item, null);
        }
        TextView title = view.findViewById(R.id.title);
        TextView subtitle = view.findViewById(R.id.subtitle);

        Map data = (Map) items.get(position);
        Spanned titletext = (Spanned) data.get("DATA_KEY_TITLE");
        Spanned subtitletext = (Spanned) data.get("DATA_KEY_SUBTITLE");

        title.setText(titletext);
        // With no subtitle, the subtitle is hidden and the title gets a 5 dp top and bottom
        // margin, converted to pixels for this context.
        if (subtitletext == null || subtitletext.length() <= 0) {
            subtitle.setVisibility(View.GONE);
            ((LinearLayout.LayoutParams) title.getLayoutParams()).topMargin = AppUtils.dpToPx(5, context);
            ((LinearLayout.LayoutParams) title.getLayoutParams()).bottomMargin = AppUtils.dpToPx(5, context);
        } else {
            subtitle.setText(subtitletext);
            subtitle.setVisibility(View.VISIBLE);
        }

        if (displayMode == ListDisplayMode.WITH_LASTSCORE_TEXT) {
            TextView tvLastScore = view.findViewById(R.id.textViewLastScore);
            TextView tvLastDate = view.findViewById(R.id.textViewLastDate);
            // Score and date arrive prepared in the map; a null date becomes an empty string
            // instead of a formatted one.
            String lastScore = (String) data.get("DATA_KEY_LAST_SCORE");
            Date lastDate = (Date) data.get("DATA_KEY_LAST_DATE");
            String lastDateString = lastDate == null ? "" : KeyFactory.INSTANCE.formatDate(context, lastDate, showDates);
            tvLastScore.setText(lastScore);
            tvLastDate.setText(lastDateString);

            view.findViewById(R.id.select_list_item_right_text_tayout).setVisibility(View.VISIBLE);
            tvLastScore.setVisibility(View.VISIBLE);
            tvLastDate.setVisibility(View.VISIBLE);

            TextView tvLastScoreLeftDummy = view.findViewById(R.id.left_dummy_textViewLastScore);
            TextView tvLastDateLeftDummy = view.findViewById(R.id.left_dummy_textViewLastDate);

            // The left dummies get the same texts but stay invisible, so both sides take the same width
            if (tvLastDateLeftDummy != null) {
                tvLastScoreLeftDummy.setText(lastScore);
                tvLastDateLeftDummy.setText(lastDateString);
                view.findViewById(R.id.select_list_item_left_dummy_text_tayout).setVisibility(View.INVISIBLE);
                tvLastScoreLeftDummy.setVisibility(View.INVISIBLE);
                tvLastDateLeftDummy.setVisibility(View.INVISIBLE);
            }
        } else if (displayMode == ListDisplayMode.SELECT_MODE) {
            CheckBox cb = view.findViewById(R.id.listItemRightCheckBox);
            cb.setVisibility(View.VISIBLE);
            // A recycled checkbox still holds the previous row's listener. Without clearing it,
            // setChecked below would write this row's state into the old row's position.
            cb.setOnCheckedChangeListener(null); // remove old listener

            // Restores this position's tick from checked before the new listener is attached.
            if (checked[position])
                cb.setChecked(true);
            else
                cb.setChecked(false);

            // add new listener
            cb.setOnCheckedChangeListener((buttonView, isChecked) -> ExerciseListAdapter.this.onItemChecked(position, buttonView, isChecked));
        }

        // Optional style resource for the title, applied only when the map holds one.
        if (data.get("DATA_KEY_TITLE_STYLE") != null) {
            title.setTextAppearance(context, (Integer) data.get("DATA_KEY_TITLE_STYLE"));
        }

        // The accessibility description is the title text, or empty when the title is missing.
        view.setContentDescription(titletext != null ? titletext.toString() : "");

        return view;
    }

    public enum ListDisplayMode {
        WITH_LASTSCORE_TEXT,
        SELECT_MODE,
        NOTHING
    }
}
