/*
 * Holds the clef range used by exercises: two integer positions that exercises pass to
 * ExerciseUtils as startClef and endClef, and the clefs a question may use. parse and serialize
 * share the layout 'start,end,clef,clef…', which lets exercise parameter strings embed it as one
 * ';'-separated field.
 */
package exercise;

import android.content.Context;

import com.calrilia.eartrainingpro.R;

import app.util.AppUtils;
import music.Clef;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClefRange implements Serializable {

    // class properties
    private static final String[] CODES = new String[] { "T", "B", "A", "BC", "BF", "FV", "M", "S", "TN", "SB" };
    private static final Clef[] CLEF_VALUES = new Clef[] { Clef.TREBLE, Clef.BASS, Clef.ALTO, Clef.BARITONE_C, Clef.BARITONE_F, Clef.FRENCH_VIOLIN,
        Clef.MEZZO_SOPRANO, Clef.SOPRANO, Clef.TENOR, Clef.SUBBASS };

    public final int startClef;
    public final int endClef;
    public final List<Clef> clefs;

    public ClefRange(int startClef, int endClef, List<Clef> clefs) {
        this.startClef = startClef;
        this.endClef = endClef;
        this.clefs = clefs;
    }

    /**
     * Arrays.asList wraps the array, so the stored list is fixed-size and backed by the given
     * array.
     */
    public ClefRange(int startClef, int endClef, Clef[] clefs) {
        this(startClef, endClef, Arrays.asList(clefs));
    }

    public String getDescription(Context context) {
        String clefStr = context.getResources().getString(R.string.exercise_params_clefs) + ": ";
        clefStr += this.getClefNames(context);
        return clefStr;
    }

    public String getClefNames(Context context) {
        String names = "";
        for(Clef clef : clefs)
            names += clef.getName(context) + ", ";
        // Drops the trailing ', '; an empty clefs list leaves names empty and substring(0, -2)
        // throws StringIndexOutOfBoundsException.
        return names.substring(0, names.length()-2);
    }

    public static ClefRange parse(String value) {
        String[] values = value.split(",");
        int startClef = Integer.parseInt(values[0]);
        int endClef = Integer.parseInt(values[1]);
        List<Clef> clefs = new ArrayList<>();
        // Fields from index 2 on become clefs, so a value with only the two positions yields an
        // empty clef list.
        for(int i=2; i < values.length; i++)
            clefs.add(Clef.parse(values[i]));
        return new ClefRange(startClef, endClef, clefs);
    }

    public String serialize() {
        List<String> clefStrs = new ArrayList<>();
        for(Clef clef : clefs)
            clefStrs.add(clef.encode());
        String clefsStr = AppUtils.joinCollection(clefStrs, ",");
        return startClef + "," + endClef + "," + clefsStr;
    }
}
