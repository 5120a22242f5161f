/*
 * Static theme hooks that take an Activity but never read or change it; isSupported and
 * handleActivityResult always answer false, and getUnknownValue always returns the text N/A.
 */
package app.compat;

import android.app.Activity;
import android.content.Intent;

import app.math.Lists;

/**
 * Stub implementation: every method is a no-op or returns a fixed value.
 */
public abstract class ThemeUtils {

    public static boolean isSupported() {
        return false;
    }

    public static void applyTheme(Activity activity) {
    }

    public static String getUnknownValue() {
        return "N/A";
    }

    public static void resetTheme(Activity activity) {
    }

    public static void attachListener(Activity activity, Lists.OptionsListener listener) {
    }

    public static void detachListener(Activity activity, Lists.OptionsListener listener) {
    }

    public static boolean handleActivityResult(
            Activity activity, int requestCode, int resultCode, Intent data) {
        return false;
    }
}
