/*
 * Loads one sample per midi note into SoundPool instances, one pool per octave, and plays and
 * fades single notes. The constructor starts a fade thread and a background load of the saved
 * octave range. loadAllSounds clears initialized while it loads, and playNote blocks in
 * waitForInit until it is set again. soundIds gains a midi entry as soon as loading is requested,
 * but loadedSounds gains an octave_sampleId entry only when the pool's completion listener fires,
 * so the two together tell a requested sample from a loaded one.
 */
package app.sound;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Process;

import app.analytics.Analytics;
import app.settings.SettingsFragment;
import app.util.AppUtils;

import music.Pitch;
import music.TrainingNote;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Plays single notes through SoundPool instances, one pool per octave.
 */
public class SoundPlayer
{
    //region private members
    
    private final Context context;
    /**
     * Octave → SoundPool, synchronized because the loading thread, the completion listener and
     * callers of playNote all reach it from different threads.
     */
    private final Map pools;
    private final Thread loaderThread;
    VolumeFadeTask fader;
    SoundPlayerManager manager;

    /**
     * Midi number → sample id returned by SoundPool.load; an entry means loading was requested,
     * not that it finished.
     */
    public final Map soundIds;

    /**
     * Entries are "octave_sampleId" strings added by the load-complete listener, such as "4_7" for
     * sample 7 in the octave-4 pool; playNote looks for them to know a lazily loaded note is
     * ready.
     */
    public final List loadedSounds = Collections.synchronizedList(new ArrayList<String>());

    /**
     * Read by waitForInit on other threads; it is set false at the start of loadAllSounds and true
     * at the end.
     */
    private boolean initialized = false;

    //endregion

    //region .ctor
    
    public SoundPlayer(Context _context, SoundPlayerManager _manager)
    {
        context = _context;
        manager = _manager;
        initialized = false;
        pools = Collections.synchronizedMap(new HashMap<Integer, SoundPool>());
        soundIds = Collections.synchronizedMap(new HashMap<Integer, Integer>());
        fader = new VolumeFadeTask();
        // The fader loops forever on its own thread.
        loaderThread = new Thread(fader);
        loaderThread.start();

        // Loading runs on a new thread so the constructor returns at once; playNote waits for it
        // through waitForInit.
        startLoading();
    }

    private int loadResource(int midiNumber, SoundPool pool) {
        // The midi number must be a key of noteResources, or unboxing the missing value throws.
        // load returns an id at once and decodes in the background, reporting through the pool's
        // listener.
        int resource = (Integer) SoundPlayerManager.noteResources.get(midiNumber);
        int soundId = pool.load(context, resource, 1);
        soundIds.put(midiNumber, soundId);
        return soundId;
    }

    private SoundPool createPool() {
        // Up to five simultaneous streams per pool, on the music stream.
        SoundPool pool = new SoundPool(5, AudioManager.STREAM_MUSIC, 0);
        pool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                if (status != 0){
                    Analytics.getInstance(context).logException(new Exception("SoundPool load status = " + status));
                }

                //lookup which pool the id corresponds to (in a copy made under the map's lock: loadRange may add pools meanwhile)
                int key = -100;
                for (Object entry : pools.entrySet().toArray()) {
                    if (((Map.Entry)entry).getValue() == soundPool) {
                        key = (int)((Map.Entry) entry).getKey();
                    }
                }

                //add the octave_soundid to a list of loaded files
                String fileAndId = String.valueOf(key) + "_" + String.valueOf(sampleId);
                // The entry is added even when status reported a failure, which has only been
                // logged; key stays -100 if the pool is not found in the map.
                loadedSounds.add(fileAndId);
            }
        });
        return pool;
    }

    private void startLoading() {
        new Thread(new Runnable() {
            public void run() {
                loadAllSounds();
            }
        }).start();
    }

    public void loadRange(int minNote, int maxNote)
    {
        List<Pitch> notes = new ArrayList<>();
        List<Integer> midis = new ArrayList<>();
        // Notes that already have an id are skipped, so an overlapping range loads only new notes;
        // midis keeps the ones this call must wait for.
        for (int note = minNote; note <= maxNote; note++)
        {
            //skip the notes that are already playable
            if (soundIds.containsKey(note))
                continue;

            midis.add(note);

            notes.add(Pitch.fromMidiSharp(note));
        }

        int coreCount = AppUtils.coreCount;
        // A fixed pool of twice the core count with an unbounded queue; its tasks lower themselves
        // to background priority.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(coreCount * 2, coreCount * 2, 1,
                TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        for (Pitch pitch : notes)
        {
            int octave = pitch.octave;

            final SoundPool loadPool;

            // Pools are created here on the calling thread before any task is queued, so tasks
            // only call load on a pool that exists.
            SoundPool pool = (SoundPool)pools.get(octave);
            if (pool == null) {
                pool = createPool();
                pools.put(octave, pool);
            }

            loadPool = pool;

            executor.execute(new Runnable()
            {
                public void run()
                {
                    Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
                    // Rechecked inside the task in case playNote loaded the note lazily in the
                    // meantime.
                    if (!soundIds.containsKey(pitch.midiNumber()))
                        loadResource(pitch.midiNumber(), loadPool);
                }
            });
        }

        // shutdown lets queued tasks finish but accepts no new ones.
        executor.shutdown();

        // Polls every 100 ms until every requested midi has an id; this waits for load requests,
        // not for decoding, and has no time limit. An empty range returns at once, since
        // containsAll of an empty list is true.
        while (!soundIds.keySet().containsAll(midis))
        {
            try
            {
                Thread.sleep(100);
            }
            catch (java.lang.InterruptedException e) {}
        }
    }

    public void loadAllSounds()
    {
        initialized = false;
        int minNote = SettingsFragment.getLowestOctaveNote(context, null).midi;
        int maxNote = SettingsFragment.getHighestOctaveNote(context, null).midi;
        loadRange(minNote, maxNote);
        initialized = true;
    }

    public boolean isLoaded() {
        // True once as many load callbacks have arrived as sample ids are registered; callbacks
        // for failed loads count too.
        return soundIds.size() == loadedSounds.size();
    }

    public StreamHandle playNote(Pitch noteIn)
    {
        TrainingNote midiNote = new TrainingNote(noteIn.midiNumber());

        //wait until the sound-player has initialized completely
        waitForInit();

        // The pool for the note's octave is created if it is missing, as it can be for a note
        // outside the loaded range.
        int octave = midiNote.octave();
        SoundPool pool = (SoundPool) pools.get(octave);
        if (pool == null) {
            pool = createPool();
            pools.put(midiNote.octave(), pool);
        }

        Integer midiSoundId = (Integer)soundIds.get(midiNote.midi);
        boolean lazy = false;
        //verify that the sample has been loaded
        if (midiSoundId == null) {
            lazy = true;
            //the sound id for this note isn't stored yet: log it and load it now
            Analytics.getInstance(context).logCustom(Analytics.warningLevel, "SoundPlayer", "play note not in soundIdMap: " + midiNote.midi);
            // Lazy path: request the sample now and wait up to 40 × 100 ms = 4 s for the listener
            // to report it; if it does not, return null, which stopNote accepts.
            midiSoundId = loadResource(midiNote.midi, pool);

            //try to wait until the note has been loaded
            int attempt = 0;
            String intReference = String.valueOf(octave) + "_" + String.valueOf(midiSoundId); //check for the correct sound file in the pool
            while (attempt < 40 && !loadedSounds.contains(intReference))
            {
                try {
                    Thread.sleep(100);
                } catch (java.lang.InterruptedException e) {}
                ++attempt;
            }

            if (!loadedSounds.contains(intReference))
            {
                Analytics.getInstance(context).logException(new Exception("sound file not loaded"));
                return null;
            }
        }

        //play the note
        int streamId = pool.play(midiSoundId, 1, 1, 1, 0, 1);

        //log when the note could not be played
        if (streamId == 0)
            Analytics.getInstance(context).logCustom(Analytics.warningLevel, "SoundPlayer", "play failed lazyLoading=" + lazy);

        // play uses full left and right volume, priority 1, no loop and normal rate; a streamId of
        // 0 means the pool refused the stream, yet a handle is still returned.
        return new StreamHandle(pool, streamId);
    }

    public void stopNote(StreamHandle streamId) {
        if (streamId == null)
            return;

        // Fades rather than stopping at once: the fader lowers the stream's volume step by step
        // and stops it at zero.
        fader.addStream(streamId);
    }

    public void waitForInit() {
        int attempt = 0;
        // Waits up to 600 × 100 ms = 60 s, ignoring interrupts; a timeout throws instead of
        // returning.
        while (!initialized && attempt < 600) {
            //wait for up to a minute for a load
            try
            {
                Thread.sleep(100);
            }
            catch (java.lang.InterruptedException e) {}
            ++attempt;
        }
        if (!initialized) {
            throw new RuntimeException("SoundPlayer not initialized");
        }
    }

    //endregion

    //region Note-handling class

    public static class StreamHandle {
        /**
         * Pairs a stream with the pool that owns it, because a stream id means something only to
         * its own SoundPool. With no equals override, each handle is a separate key in the fader's
         * map.
         */
        public SoundPool pool;
        public int streamId;
        public StreamHandle(SoundPool _pool, int _streamId) {
            pool = _pool;
            streamId = _streamId;
        }
    }
    //endregion
}
