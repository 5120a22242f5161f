/*
 * Holds the app's single SoundPlayer and AudioTrackPlayer, created together on the first
 * getInstance call. It also holds the static table from midi number to raw audio resource, which
 * both players consult. The table runs upward from midi 36 in blocks of twelve consecutive notes,
 * so minNote and maxNote bound the notes that have samples. clampSavedRange pulls the saved octave
 * range inside those bounds.
 */
package app.sound;

import android.content.Context;

import com.calrilia.eartrainingpro.R;

import java.util.HashMap;
import java.util.Map;

import app.settings.SettingsFragment;
import app.settings.TrainingSettings;

/**
 * Loads audio from resources and then plays them.
 */

public class SoundPlayerManager
{
    //region static members
    private static SoundPlayerManager instance;
    //endregion

    static final Map<Integer, Integer> noteResources = new HashMap<>();
    /**
     * Both are set after the table is filled, so adding a block of entries moves maxNote with it.
     */
    public static final int minNote;
    public static final int maxNote;
    static {
        // Each put post-increments startNote, giving consecutive keys; five blocks of 12 cover
        // midi 36 to 95.
        int startNote = 36;

        noteResources.put(startNote++, R.raw.octave2_1);
        noteResources.put(startNote++, R.raw.octave2_2);
        noteResources.put(startNote++, R.raw.octave2_3);
        noteResources.put(startNote++, R.raw.octave2_4);
        noteResources.put(startNote++, R.raw.octave2_5);
        noteResources.put(startNote++, R.raw.octave2_6);
        noteResources.put(startNote++, R.raw.octave2_7);
        noteResources.put(startNote++, R.raw.octave2_8);
        noteResources.put(startNote++, R.raw.octave2_9);
        noteResources.put(startNote++, R.raw.octave2_10);
        noteResources.put(startNote++, R.raw.octave2_11);
        noteResources.put(startNote++, R.raw.octave2_12);

        noteResources.put(startNote++, R.raw.octave3_1);
        noteResources.put(startNote++, R.raw.octave3_2);
        noteResources.put(startNote++, R.raw.octave3_3);
        noteResources.put(startNote++, R.raw.octave3_4);
        noteResources.put(startNote++, R.raw.octave3_5);
        noteResources.put(startNote++, R.raw.octave3_6);
        noteResources.put(startNote++, R.raw.octave3_7);
        noteResources.put(startNote++, R.raw.octave3_8);
        noteResources.put(startNote++, R.raw.octave3_9);
        noteResources.put(startNote++, R.raw.octave3_10);
        noteResources.put(startNote++, R.raw.octave3_11);
        noteResources.put(startNote++, R.raw.octave3_12);

        noteResources.put(startNote++, R.raw.octave4_1);
        noteResources.put(startNote++, R.raw.octave4_2);
        noteResources.put(startNote++, R.raw.octave4_3);
        noteResources.put(startNote++, R.raw.octave4_4);
        noteResources.put(startNote++, R.raw.octave4_5);
        noteResources.put(startNote++, R.raw.octave4_6);
        noteResources.put(startNote++, R.raw.octave4_7);
        noteResources.put(startNote++, R.raw.octave4_8);
        noteResources.put(startNote++, R.raw.octave4_9);
        noteResources.put(startNote++, R.raw.octave4_10);
        noteResources.put(startNote++, R.raw.octave4_11);
        noteResources.put(startNote++, R.raw.octave4_12);

        noteResources.put(startNote++, R.raw.octave5_1);
        noteResources.put(startNote++, R.raw.octave5_2);
        noteResources.put(startNote++, R.raw.octave5_3);
        noteResources.put(startNote++, R.raw.octave5_4);
        noteResources.put(startNote++, R.raw.octave5_5);
        noteResources.put(startNote++, R.raw.octave5_6);
        noteResources.put(startNote++, R.raw.octave5_7);
        noteResources.put(startNote++, R.raw.octave5_8);
        noteResources.put(startNote++, R.raw.octave5_9);
        noteResources.put(startNote++, R.raw.octave5_10);
        noteResources.put(startNote++, R.raw.octave5_11);
        noteResources.put(startNote++, R.raw.octave5_12);

        noteResources.put(startNote++, R.raw.octave6_1);
        noteResources.put(startNote++, R.raw.octave6_2);
        noteResources.put(startNote++, R.raw.octave6_3);
        noteResources.put(startNote++, R.raw.octave6_4);
        noteResources.put(startNote++, R.raw.octave6_5);
        noteResources.put(startNote++, R.raw.octave6_6);
        noteResources.put(startNote++, R.raw.octave6_7);
        noteResources.put(startNote++, R.raw.octave6_8);
        noteResources.put(startNote++, R.raw.octave6_9);
        noteResources.put(startNote++, R.raw.octave6_10);
        noteResources.put(startNote++, R.raw.octave6_11);
        noteResources.put(startNote++, R.raw.octave6_12);

        minNote = 36;
        // startNote ends one past the last key, at 36 + 60 = 96, so maxNote is 95.
        maxNote = startNote - 1;
    }
    //endregion
    private final Context context;

    //region private members

    private final SoundPlayer soundPlayer;
    private final AudioTrackPlayer trackPlayer;

    //endregion

    //region .ctor and Instance
    private SoundPlayerManager(Context _context)
    {
        context = _context;

        // Creating SoundPlayer starts its fade thread and background sample loading right away.
        soundPlayer = new SoundPlayer(context, this);
        trackPlayer = new AudioTrackPlayer(context, this);
    }

    public static void clampSavedRange(Context context) {
        //clamp the saved octave range to the notes that have samples
        if (!TrainingSettings.isRawFilesOnStorageCleaned(context)) {
            // Runs only while the TrainingSettings flag returns false. Example: a saved range of
            // 30 to 100 is saved back as 36 to 95, while a range already inside the bounds is not
            // saved again.
            int midiMinValue = SettingsFragment.getLowestOctaveNote(context, null).midi;
            int midiMaxValue = SettingsFragment.getHighestOctaveNote(context, null).midi;

            boolean changed = false;
            if (midiMinValue < SoundPlayerManager.minNote) {
                midiMinValue = SoundPlayerManager.minNote;
                changed = true;
            }

            if (midiMaxValue > SoundPlayerManager.maxNote) {
                midiMaxValue = SoundPlayerManager.maxNote;
                changed = true;
            }

            if (changed) {
                SettingsFragment.saveOctaveRange(context, midiMinValue, midiMaxValue);
            }
        }
    }

    public static synchronized SoundPlayerManager getInstance(Context context)
    {
        // The application context is kept so the singleton does not hold on to whichever Activity
        // first asked for it; later calls ignore their context argument.
        if (instance == null)
            instance = new SoundPlayerManager(context.getApplicationContext());
        return instance;
    }
    //endregion


    public AudioTrackPlayer getTrackPlayer() { return trackPlayer; }
    public SoundPlayer getSoundPlayer()
    {
        return soundPlayer;
    }

    //region Public methods
    public void stop() {
        // Stops only AudioTrack playback; streams playing through SoundPool are not touched.
        trackPlayer.stopTrack();
    }
    //endregion

}
