package com.calrilia.eartraining.exerciseedit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrilia.eartrainingpro.R;

import java.util.List;
import java.util.Map;

/**
 * List adapter with a checkbox on each row, used by the exercise edit screens. Rows are maps
 * holding "DATA_KEY_TITLE"; the check state of each row is kept in checkedStates.
 */
public class CheckedListAdapter extends SimpleAdapter {
    /**
     * Rows are read from this list on every bind, so it must stay in step with the row count used
     * by checkedStates.
     */
    private final Context context;
    private final List<? extends Map<String, ?>> items;
    private final CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private final DisplayMode displayMode;
    /** Check state of each row, indexed like the rows. */
    public boolean[] checkedStates;

    /**
     * @param checkedChangeListener told after a row was checked or unchecked; may be null
     * @param checked initial check states, or null for none checked
     */
    public CheckedListAdapter(Context context, CompoundButton.OnCheckedChangeListener checkedChangeListener,
                              List<? extends Map<String, ?>> items, boolean[] checked, DisplayMode displayMode) {
        // The from/to arrays are null because getView binds each row itself; the superclass only
        // needs the data and layout.
        super(context, items, R.layout.checked_list_item, null, null);
        this.context = context;
        this.items = items;
        this.checkedChangeListener = checkedChangeListener;
        this.displayMode = displayMode;
        // One slot per row present when the adapter is built.
        this.checkedStates = new boolean[items.size()];
        if (checked != null) {
            // Copies only what both arrays hold. For example, 3 states for 5 rows set rows 0 to 2,
            // and rows 3 and 4 stay unchecked.
            System.arraycopy(checked, 0, checkedStates, 0, Math.min(checked.length, checkedStates.length));
        }
    }

    /**
     * Stores the new state before calling the listener, so the listener already sees it in
     * checkedStates.
     */
    private void onItemChecked(int position, CompoundButton buttonView, boolean isChecked) {
        checkedStates[position] = isChecked;
        if (checkedChangeListener != null) {
            checkedChangeListener.onCheckedChanged(buttonView, isChecked);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.checked_list_item, parent, false);
        }
        TextView title = view.findViewById(R.id.title);
        final CheckBox checkBox = view.findViewById(R.id.listItemRightCheckBox);

        Object text = items.get(position).get("DATA_KEY_TITLE");
        // A value that is not text is shown through String.valueOf, so a row without the key shows
        // "null".
        title.setText(text instanceof CharSequence ? (CharSequence) text : String.valueOf(text));
        // Set on every bind because a recycled view keeps the setting of the row it showed before.
        title.setSingleLine(displayMode == DisplayMode.ONE_LINE);

        // The listener is cleared first so setting the recycled box's state does not write into
        // another row's slot.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checkedStates[position]);
        checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> onItemChecked(position, buttonView, isChecked));
        // A tap anywhere on the row toggles the box, which goes through the listener set just
        // above.
        view.setOnClickListener(v -> checkBox.toggle());
        return view;
    }

    public enum DisplayMode {
        ONE_LINE
    }
}
