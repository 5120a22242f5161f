package app.dimens;

/**
 * Static helpers only; the class is abstract so it is never instantiated, and dpToPx hides the
 * inherited static method of the same name.
 */
public abstract class DimensionUtils extends DisplayUtils {

    /**
     * Converts DP to pixel.
     */
    public static int dpToPx(float dp) {
        return DisplayUtils.dpToPx(dp);
    }
}
