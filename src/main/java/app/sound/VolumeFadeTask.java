/*
 * Fades out SoundPool streams in an endless background loop. addStream registers a handle at
 * volume 1, and every 50 ms run lowers each registered stream by 0.1. Once the volume would reach
 * zero, the stream is stopped and dropped, which takes about ten passes, or half a second.
 */
package app.sound;

import java.util.HashMap;
import java.util.Map;

class VolumeFadeTask implements Runnable {
    private final Map volumes;

    public VolumeFadeTask() {
        volumes = new HashMap();
    }

    public void addStream(SoundPlayer.StreamHandle stream) {
        synchronized (volumes) {
            // Adding a handle that is already present restarts its fade from full volume.
            volumes.put(stream, 1f);
        }
    }

    @Override
    public void run() {
        while (true) {
            // A snapshot is copied under the lock so the pool calls below run without holding it
            // while addStream adds streams.
            Map handles = new HashMap();
            synchronized(volumes) {
                for (Object entry : volumes.entrySet()) {
                    handles.put(((Map.Entry) entry).getKey(), ((Map.Entry) entry).getValue());
                }
            }
            for (Object entry : handles.entrySet()) {
                float vol = (float)((Map.Entry)entry).getValue() - 0.1f;
                SoundPlayer.StreamHandle handle = (SoundPlayer.StreamHandle)((Map.Entry)entry).getKey();
                if (vol > 0) {
                    handle.pool.setVolume(handle.streamId, vol, vol);
                    synchronized(volumes) {
                        volumes.put(handle, vol);
                    }
                }
                else {
                    handle.pool.stop(handle.streamId);
                    synchronized (volumes) {
                        volumes.remove(handle);
                    }
                }
            }

            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {}
        }
    }
}
