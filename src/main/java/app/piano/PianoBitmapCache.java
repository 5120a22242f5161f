/*
 * Keeps one static Bitmap for the black key, shared by every caller in the process.
 */
package app.piano;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.calrilia.eartrainingpro.R;

/**
 * Lazily decodes and caches the black piano key bitmap.
 */
public abstract class PianoBitmapCache {

    /**
     * Synchronized so two threads cannot both see null and decode twice.
     */
    public static synchronized Bitmap getBlackKeyBitmap(Context context) {
        if (blackKeyBitmap == null) {
            // The Context is used only on this first decode.
            blackKeyBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.piano_black_key);
        }
        return blackKeyBitmap;
    }

    private static Bitmap blackKeyBitmap;

}
