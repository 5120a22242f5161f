/*
 * Persists the singing clef as an index into a fixed clef order and turns that order into display
 * names, so a picker's position is the stored index.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import music.Clef;

public abstract class ClefPrefs {
    /**
     * Stored index n selects clefOrder[n], so reordering or inserting entries changes what saved
     * indexes mean; the default index 0 is TREBLE_8VB.
     */
    public static final Clef clefOrder[] = {
            Clef.TREBLE_8VB,
            Clef.TREBLE,
            Clef.BASS,
            Clef.TENOR,
            Clef.SOPRANO,
            Clef.MEZZO_SOPRANO,
            Clef.ALTO,
            Clef.BARITONE_F
    };

    public static Clef getSingingClef(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return getSingingClef(prefs);
    }

    public static Clef getSingingClef(SharedPreferences prefs) {
        // A stored index outside 0..7 makes this array access throw.
        return clefOrder[prefs.getInt("KEY_SINGING_CLEF", 0)];
    }

    public static String[] getClefNames(Context context) {
        String[] result = new String[clefOrder.length];
        for (int i = 0; i<clefOrder.length; i++) {
            // Names follow clefOrder, so a chosen position can be passed straight to
            // setSingingClef.
            result[i] = clefOrder[i].getName(context);}
        return result;
    }

    public static void setSingingClef(Context context, int index) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("KEY_SINGING_CLEF", index);
        editor.apply();
    }
}
