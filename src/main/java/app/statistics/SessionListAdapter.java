/*
 * Renders each row of a statistics session list: every item is a map whose date-time,
 * session-result and HTML detail strings are written into three text views of a custom row layout.
 */
package app.statistics;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrilia.eartrainingpro.R;

import java.util.List;
import java.util.Map;

public class SessionListAdapter extends SimpleAdapter {

    private final Context context;
    private final List items;

    public SessionListAdapter(Context context, List data, boolean console) {
        // The from/to mappings are null, so the base class binds nothing on its own; getView reads
        // each map and fills the views by hand, which is why the list is also kept in items.
        super(context, data, android.R.layout.simple_list_item_2, null, null);
        this.context = context;
        this.items = data;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Rows are recycled: a new view is inflated only when the list has none to reuse, and all
        // three texts are overwritten below so no stale text remains.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.statistics_session_list_item, null);
        }

        TextView textViewDateTime = convertView.findViewById(R.id.textViewDateTime);
        TextView textViewDetail = convertView.findViewById(R.id.textViewDetail);
        TextView textViewRightSessionDetail = convertView.findViewById(R.id.textViewRightSessionDetail);

        // Each item must be a Map with String values under these literal keys; the detail value is
        // parsed as HTML, so any markup in it is rendered rather than shown as text.
        Map item = (Map) items.get(position);
        final String dateTime = (String) item.get("DATA_KEY_DATETIME");
        final String rightHelp = (String) item.get("DATA_KEY_SESSION_RESULTS");
        final String detail = (String) item.get("DATA_KEY_DETAIL");

        textViewDateTime.setText(dateTime);

        textViewDetail.setText(Html.fromHtml(detail));
        textViewRightSessionDetail.setText(rightHelp);

        return convertView;
    }
}
