/*
 * Shows a loading screen while note samples for the user's saved singing range load on a
 * background thread. The range is widened by 24 notes each way and clamped to SoundPlayerManager's
 * limits. onCreateView captures the context and starts a thread running initVocalSounds. That
 * method waits for the shared SoundPlayer to initialize, asks it to load the range, then polls
 * until it reports loaded or the time limit passes. isVocalReady lets other code check the same
 * range without this screen. Both range helpers throw if no singing range was saved, so one must
 * be stored before either path runs.
 */
package app.sound;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.calrilia.eartrainingpro.R;

import app.analytics.Analytics;
import app.settings.TrainingSettings;

public class SoundsInitFragment extends Fragment {

    /**
     * Eight seconds; once this passes, initVocalSounds stops polling and still notifies the
     * listener.
     */
    public static final long MAX_WAIT_TIME_MSEC = 8000;

    /**
     * Top of the load range: the stored maximum plus 24, capped at SoundPlayerManager.maxNote, so
     * a stored 72 gives 96 unless the cap is lower.
     */
    private static int maxNote(Context context) {
        int maxNote = TrainingSettings.getSingingRangeMax(context, -1);
        if (maxNote == -1) {
            throw new RuntimeException("singing range not set");
        }
        maxNote += 24;
        maxNote = Math.min(maxNote, SoundPlayerManager.maxNote);
        return maxNote;
    }

    /**
     * Mirror of maxNote: the stored minimum minus 24, raised to at least
     * SoundPlayerManager.minNote, so a stored 48 gives 24 unless the floor is higher.
     */
    private static int minNote(Context context) {
        int minNote = TrainingSettings.getSingingRangeMin(context, -1);
        if (minNote == -1) {
            throw new RuntimeException("singing range not set");
        }
        minNote -= 24;
        minNote = Math.max(minNote, SoundPlayerManager.minNote);
        return minNote;
    }

    /**
     * Returns false as soon as any note in the widened range has no key in soundIds, so a partial
     * load counts as not ready. Only when every key is present does the player's own loaded flag
     * decide.
     */
    public static boolean isVocalReady(Context context) {
        SoundPlayerManager soundPlayerManager = SoundPlayerManager.getInstance(context);
        SoundPlayer soundPlayer = soundPlayerManager.getSoundPlayer();
        int minNote = minNote(context);
        int maxNote = maxNote(context);
        for (int i = minNote; i <= maxNote; i++) {
            if (!soundPlayer.soundIds.containsKey(i)) {
                return false;
            }
        }

        return soundPlayer.isLoaded();
    }

    public interface InitListener {
        void onInitDone();
    }

    public InitListener listener;

    /**
     * Blocks its thread for up to MAX_WAIT_TIME_MSEC. The listener fires on that worker thread,
     * even after a timeout, so it must be set before the view is created; it does not fire once
     * the user has left this screen. The context is the one the screen had when loading began.
     */
    private void initVocalSounds(Context context) {
        long startInitTime = System.currentTimeMillis();
        // The deadline is fixed at the start, so time spent in waitForInit and loadRange counts
        // against the eight seconds.
        final long maxInitTime = startInitTime + MAX_WAIT_TIME_MSEC;

        SoundPlayerManager soundPlayerManager = SoundPlayerManager.getInstance(context);

        // make sure the soundPlayer was initialized.
        soundPlayerManager.getSoundPlayer().waitForInit();

        int minNote = minNote(context);
        int maxNote = maxNote(context);
        soundPlayerManager.getSoundPlayer().loadRange(minNote, maxNote);

        // Polls every 100 ms, and an interrupt only cuts one sleep short. The loop ends when
        // loading finishes or the deadline passes, so an incomplete load still reaches the
        // listener.
        while (!soundPlayerManager.getSoundPlayer().isLoaded()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            if (System.currentTimeMillis() > maxInitTime) {
                break;
            }
        }
        // Logs the elapsed milliseconds, including runs that timed out.
        Analytics.getInstance(context).logCustom("Audio", "InitVocalSoundsTime", "" + (System.currentTimeMillis() - startInitTime));
        if (isAdded()) {
            listener.onInitDone();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and can empty the menu, leaving no actions
        // on this screen.
        this.setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sounds_init_fragment, container, false);

        // getContext returns null once the fragment is detached, so the context is read here and
        // the worker keeps it.
        final Context context = getContext();
        // Each view creation starts a new thread, so a recreated view begins another load and
        // wait.
        Thread initSoundsThread = new Thread(new Runnable() {
            @Override
            public void run() {
                initVocalSounds(context);
            }
        });
        initSoundsThread.start();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(this.getContext()).logScreen("SoundsInitFragment");

        // Set title.
        getActivity().setTitle("MyEarTraining");
        ((AppCompatActivity) getActivity()).getSupportActionBar().setSubtitle("");
    }
}
