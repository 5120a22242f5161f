package app.exercise;

import android.content.Context;
import android.text.format.DateFormat;
import android.text.format.DateUtils;

import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.Staff;

import app.notation.builder.NotationBuilder;

import music.Clef;
import music.Pitch;

import java.util.Date;
import java.util.List;

/**
 * Small helpers the exercises and the exercise list share: the clef for a set of notes, an empty
 * staff in a clef, the last-played date of a list row and the accidental level of a theory
 * exercise.
 */
public class KeyFactory {

    /**
     * The class has no state, so one shared instance serves every caller.
     */
    public static final KeyFactory INSTANCE = new KeyFactory();

    /** Notes that average below middle C (MIDI 60) go on the bass clef, the rest on the treble. */
    public Clef clefFor(List notes) {
        // An empty list gets the treble clef, so there is no zero-note average.
        if (notes.isEmpty())
            return Clef.TREBLE;
        int sum = 0;
        // Every element must be a Pitch; anything else throws a ClassCastException.
        for (Object note : notes)
            sum += ((Pitch) note).midiNumber();
        // The sum is compared with 60 per note instead of dividing, so no rounding happens: 59 and
        // 60 sum to 119, below 120, so the bass clef.
        return sum < 60 * notes.size() ? Clef.BASS : Clef.TREBLE;
    }

    /** A staff holding only the clef. */
    public Staff notationFor(Context context, Clef clef) {
        return NotationBuilder.create(context, clef).score;
    }

    /** The full date when there is room for it (showDates), else the time since, e.g. "2 days ago". */
    public String formatDate(Context context, Date date, boolean showDates) {
        if (showDates)
            return DateFormat.getDateFormat(context).format(date);
        return DateUtils.getRelativeTimeSpanString(date.getTime(), System.currentTimeMillis(),
                DateUtils.DAY_IN_MILLIS, DateUtils.FORMAT_ABBREV_RELATIVE).toString();
    }

    /** The accidental level of a theory exercise: 0 none, 1 single, 2 or more double accidentals. */
    public String describe(Context context, int accidentals) {
        // A negative count is treated like none.
        if (accidentals <= 0)
            return context.getString(R.string.exercise_params_accidentals_none);
        if (accidentals == 1)
            return context.getString(R.string.exercise_params_accidentals_single);
        return context.getString(R.string.exercise_params_accidentals_double);
    }
}
