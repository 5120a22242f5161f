package app.dimens;

import android.content.res.Resources;

/**
 * Static helpers only; the class is abstract so it is never instantiated.
 */
public abstract class DimensionUtils {

    /**
     * Converts DP to pixel.
     */
    public static int dpToPx(float dp) {
        return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
    }
}
