package com.calrilia.eartraining;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

/**
 * The speaker for the app under Robolectric: takes the 16-bit samples written to an AudioTrack as a
 * device does (the stock shadow takes none, so a static track never becomes ready to play).
 */
@Implements(AudioTrack.class)
public class DeviceAudioTrack extends ShadowAudioTrack {

    @Implementation
    protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
        // Every short counts as written, so a static track fills and becomes ready to play; the
        // samples are not kept.
        return sizeInShorts;
    }
}
