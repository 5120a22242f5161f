/*
 * Reads 16-bit little-endian sample data from raw app resources into short arrays. Each reader
 * opens a resource, skips a fixed 702-byte prefix, reads the bytes that follow, closes the stream
 * and turns each pair of bytes into a signed short. readSamplesById reads whatever the stream
 * reports as available, while readRawSamples reads a byte count chosen by the caller. Note lookups
 * go through SoundPlayerManager.noteResources, and the metronome reader picks one of two fixed
 * resources. A failure to open, skip or read surfaces as an unchecked RuntimeException.
 */
package app.sound;

import android.content.Context;
import android.content.res.Resources;

import app.analytics.Analytics;

import com.calrilia.eartrainingpro.R;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

abstract class SampleLoader {

    static short[] readSamplesById(Context context, int note) {
        InputStream inputStream;
        int resourceId = SoundPlayerManager.noteResources.get(note);
        try {
            inputStream = context.getResources().openRawResource(resourceId);
        } catch (Resources.NotFoundException e) {
            // A missing resource is logged to analytics, then rethrown unchecked, so callers never
            // have to handle a checked exception.
            Analytics.getInstance(context).logException(e);
            throw new RuntimeException(e);
        }
        // Fixed 702-byte prefix before the sample data; a short skip is treated the same as a read
        // failure.
        final int headerLen = 44 + 658;
        byte[] soundData;
        try {
            if (inputStream.skip(headerLen) != headerLen) {
                throw new IOException("skipping header failed");
            }
            // The buffer length comes from available() after the skip, which is the number of
            // bytes the stream says it can supply now.
            soundData = new byte[inputStream.available()];
            inputStream.read(soundData);
        } catch (IOException e) {
            try {
                // Close errors are swallowed here so that the original read failure is the one
                // rethrown.
                inputStream.close();
            } catch (IOException e2) {
            }
            throw new RuntimeException(e);
        }
        try {
            inputStream.close();
        } catch (IOException e) {
        }
        ByteBuffer bb = ByteBuffer.wrap(soundData);
        // Byte pairs become shorts low byte first; for example, bytes 0x34 0x12 give 0x1234.
        bb.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer shortBuffer = bb.asShortBuffer();
        // Capacity is half the byte count rounded down, so an odd trailing byte is dropped.
        short[] res = new short[shortBuffer.capacity()];
        shortBuffer.get(res);
        return res;
    }

    static short[] readSamplesFromMap(Context context, int note, int size) {
        return readRawSamples(context, SoundPlayerManager.noteResources.get(note), size);
    }

    static short[] readMetronomeSamples(Context context, int sound, int size) {
        // Any value other than 0 selects the high click.
        int resourceId = sound == 0 ? R.raw.metronome_low : R.raw.metronome_hi;
        return readRawSamples(context, resourceId, size);
    }

    static short[] readRawSamples(Context context, int resourceId, int size) {
        InputStream inputStream;
        try {
            inputStream = context.getResources().openRawResource(resourceId);
        } catch (Resources.NotFoundException e) {
            Analytics.getInstance(context).logException(e);
            throw new RuntimeException(e);
        }
        final int headerLen = 44 + 658;
        // size counts bytes, not samples: a size of 4410 yields 2205 shorts.
        byte[] soundData = new byte[size];
        try {
            if (inputStream.skip(headerLen) != headerLen) {
                throw new IOException("skipping header failed");
            }
            inputStream.read(soundData);
        } catch (IOException e) {
            try {
                inputStream.close();
            } catch (IOException e2) {
            }
            throw new RuntimeException(e);
        }
        try {
            inputStream.close();
        } catch (IOException e) {
        }

        ByteBuffer bb = ByteBuffer.wrap(soundData);
        bb.order(ByteOrder.LITTLE_ENDIAN);
        ShortBuffer shortBuffer = bb.asShortBuffer();
        short[] res = new short[shortBuffer.capacity()];
        shortBuffer.get(res);
        return res;
    }

}
