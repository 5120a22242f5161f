/*
 * Renders the rows of the learn lesson list from a list of maps. It reads each row's type, number,
 * title, subtitle and optional success-rate fields, then sets the text and either the status icon
 * or the rate text. SimpleAdapter is given null from/to mappings, so all binding happens in
 * getView. getView reuses recycled rows and sets the visibility of every status view on each call,
 * so no row keeps state from a previous position.
 */
package app.learn;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.calrilia.eartrainingpro.R;

import java.util.List;
import java.util.Map;

public class LessonListAdapter extends SimpleAdapter 
{
    private final Context context;
    /**
     * Must be the same list handed to the superclass; getView reads rows from it by position and
     * expects each element to be a Map with String keys.
     */
    private final List items;
    public boolean[] selected;

    public LessonListAdapter(Context context, List items) 
    {
        super(context, items, android.R.layout.simple_list_item_2, null, null);
        this.context = context;
        this.items = items;
        this.selected = new boolean[items.size()];
    }

    /**
     * Each row needs DATA_KEY_TYPE as a non-null Integer, since unboxing throws otherwise. When
     * the type is not 1 and no success rate is present, it also needs DATA_KEY_EXERCISE_TYPE as an
     * Integer. Lesson number, title and subtitle are read as Strings and may be absent.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) 
    {
        View rowView = convertView;

        if (rowView == null) 
        {
            // Inflates only when no recycled view is supplied; otherwise the existing row is bound
            // again.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.learn_lessons_list_item, null);
        }

        TextView txtViewLessonNr = (TextView) rowView.findViewById(R.id.textViewLessonNr);
        TextView txtViewTitle = (TextView) rowView.findViewById(R.id.textViewTitle);
        TextView txtViewSubtitle = (TextView) rowView.findViewById(R.id.textViewSubtitle);
        ImageView imgView36dp = (ImageView) rowView.findViewById(R.id.imgViewStatus36dp);
        ImageView imgView24dp = (ImageView) rowView.findViewById(R.id.imgViewStatus24dp);
        TextView txtViewSuccessRate = (TextView) rowView.findViewById(R.id.txtViewSuccessRate);

        Map<String, ?> current = (Map<String, ?>) items.get(position);
        int type = (Integer) current.get("DATA_KEY_TYPE");

        String lessonNr = (String)current.get("DATA_KEY_LESSON_NR");
        txtViewLessonNr.setText(lessonNr);

        String title = (String)current.get("DATA_KEY_TITLE");
        txtViewTitle.setText(title);

        String subTitle = (String)current.get("DATA_KEY_SUBTITLE");
        txtViewSubtitle.setText(subTitle);
        // Set on every bind because a recycled row may arrive with the subtitle hidden.
        txtViewSubtitle.setVisibility(View.VISIBLE);

        // Type 1 rows never show the rate text. The presence of DATA_KEY_SUCCESS_RATE chooses
        // between the green 36dp check and the 24dp ic_import_contacts icon, and its value is not
        // read in this branch.
        if (type == 1)
        {
            txtViewSuccessRate.setVisibility(View.GONE);
            if (current.containsKey("DATA_KEY_SUCCESS_RATE"))
            {
                imgView36dp.setVisibility(View.VISIBLE);
                imgView36dp.setImageResource(R.drawable.ic_check_white_36dp);
                imgView36dp.setColorFilter(androidx.core.content.ContextCompat.getColor(context, R.color.lesson_item_green), PorterDuff.Mode.MULTIPLY);
                imgView24dp.setVisibility(View.GONE);
            }
            else
            {
                imgView24dp.setImageResource(R.drawable.ic_import_contacts_white_24dp);
                imgView24dp.setVisibility(View.VISIBLE);
                imgView36dp.setVisibility(View.GONE);
            }
        }
        else
        {
            // For other types the rate string replaces both icons. Its color is green whenever the
            // DATA_KEY_SUCCESS_RATE_GREEN key is present, whatever that key's value, and red
            // otherwise.
            if (current.containsKey("DATA_KEY_SUCCESS_RATE"))
            {
                imgView24dp.setVisibility(View.GONE);
                imgView36dp.setVisibility(View.GONE);
                txtViewSuccessRate.setVisibility(View.VISIBLE);

                String successRate = (String) current.get("DATA_KEY_SUCCESS_RATE");
                txtViewSuccessRate.setText(successRate);

                if (current.containsKey("DATA_KEY_SUCCESS_RATE_GREEN"))
                {
                    txtViewSuccessRate.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.lesson_item_green));
                }
                else
                {
                    txtViewSuccessRate.setTextColor(androidx.core.content.ContextCompat.getColor(context, R.color.lesson_item_red));
                }
            }
            else
            {
                imgView24dp.setVisibility(View.VISIBLE);
                imgView36dp.setVisibility(View.GONE);
                txtViewSuccessRate.setVisibility(View.GONE);

                // Exercise type 1 shows the hearing icon; any other value, including 0, shows the
                // microphone.
                int exerciseType = (Integer) current.get("DATA_KEY_EXERCISE_TYPE");
                if (exerciseType == 1)
                {
                    imgView24dp.setImageResource(R.drawable.ic_hearing_white_24dp);
                }
                else
                {
                    imgView24dp.setImageResource(R.drawable.ic_mic_white_24dp);
                }
            }
        }
        
        // Falls back to an empty description when the row has no title.
        rowView.setContentDescription(title == null ? "" : title);

        return rowView;
    }
}
