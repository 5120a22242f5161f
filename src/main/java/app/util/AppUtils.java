package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDelegate;

import com.calrilia.eartraining.AboutActivity;
import com.calrilia.eartraining.inappbilling.UpgradeActivity;
import com.calrilia.eartraining.settings.SettingsActivity;
import com.calrilia.eartrainingpro.R;

import app.analytics.Analytics;
import app.settings.TrainingSettings;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Static helpers shared by the screens: dialogs, units, formatting, colours and theme.
 */
public abstract class AppUtils {

    /**
     * Runs when the user taps the dialog's button (not when the dialog is cancelled).
     */
    public interface Callback {
        void onCancel();
    }

    /**
     * Called once a background load has finished.
     */
    public interface Listener {
        void onLoaded();
    }

    /**
     * Read once when the class loads.
     */
    public static int coreCount = Runtime.getRuntime().availableProcessors();

    // =====================================
    // DIALOGS
    // =====================================

    /**
     * Builds and shows a dialog with one button. The callback, if any, runs only when that button
     * is tapped; closing the dialog any other way (back, outside tap, cancel()) does not run it.
     */
    public static AlertDialog createDialog(Context context, String title, String message,
                                           String buttonText, final Callback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setMessage(message);
        builder.setPositiveButton(buttonText, (dialog, which) -> {
            if (callback != null) {
                callback.onCancel();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static void showDialogOnUiThread(final Activity activity, final String title,
                                            final String message, final String buttonText) {
        // Lets code off the UI thread show a dialog. The dialog has no callback.
        activity.runOnUiThread(() -> createDialog(activity, title, message, buttonText, null));
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With no focused view, the decor view's window token is used.
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // =====================================
    // APP
    // =====================================

    /**
     * Starts the launcher activity in a new task, clearing the old one, so every screen is built
     * again (e.g. after a theme change).
     */
    public static void restartApp(Activity activity) {
        // Requires the package to have a launcher activity.
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Opens the upgrade screen; source tells which premium gate sent the user there.
     */
    public static void openUpgrade(Activity activity, String source) {
        // Logged before the screen opens.
        Analytics.getInstance(activity).logCustom(Analytics.warningLevel, "Open upgrade", source);
        activity.startActivity(new Intent(activity, UpgradeActivity.class));
    }

    /**
     * Handles the items of general_menu; returns false for any other id, which the fragments own.
     */
    public static boolean onMenuItemSelected(MenuItem item, Activity activity) {
        if (item.getItemId() == R.id.menuitem_Settings) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
            return true;
        } else if (item.getItemId() == R.id.menuitem_About) {
            activity.startActivity(new Intent(activity, AboutActivity.class));
            return true;
        }
        return false;
    }

    /**
     * Returns null when the package info cannot be read.
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 read only the basic package info.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    // =====================================
    // SCREEN AND UNITS
    // =====================================

    public static int dpToPx(int dp, Context context) {
        // Rounded to the nearest pixel. At density 2.625, 10 dp gives 26.25, which becomes 26 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static int pxToDp(int px, Context context) {
        // Divided as float because density is a float. At density 3, 100 px gives 33 dp.
        return Math.round(px / context.getResources().getDisplayMetrics().density);
    }

    public static int getScreenHeightDp(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // For example, 1920 px at density 3 gives 640 dp.
        return Math.round(metrics.heightPixels / metrics.density);
    }

    public static int getScreenWidthDp(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        return Math.round(metrics.widthPixels / metrics.density);
    }

    /**
     * Height of the action bar in pixels, from the theme's actionBarSize; 0 if the theme has none.
     */
    public static int getActionBarHeight(Activity activity) {
        TypedValue tv = new TypedValue();
        // False when the theme has no actionBarSize. Otherwise the dimension is converted to
        // pixels for this display.
        if (activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }

    // =====================================
    // COLOURS
    // =====================================

    public static int getGreenColor() {
        // Fixed colours, the same in light and dark themes.
        return Color.parseColor("#4CAF50");
    }

    public static int getDarkRedColor() {
        return Color.parseColor("#B71C1C");
    }

    public static int getMaterialRedColor() {
        return Color.parseColor("#F44336");
    }

    public static int getOrangeColor() {
        return Color.parseColor("#FF9800");
    }

    public static void applyTheme(TrainingSettings.ThemeMode themeMode) {
        if (themeMode == TrainingSettings.ThemeMode.LIGHT) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        } else if (themeMode == TrainingSettings.ThemeMode.DARK) {
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        } else {
            // The system setting is followed for any mode other than LIGHT or DARK.
            AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }
    }

    public static boolean isDarkTheme(Context context) {
        // Only the night bits of uiMode are compared.
        int nightMode = context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        return nightMode == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Colour for text and lines drawn on the theme's background: white on dark, black on light.
     */
    public static int getContrastColor(Context context) {
        return isDarkTheme(context) ? Color.WHITE : Color.BLACK;
    }

    public static int getBackgroundColorAttr(Context context) {
        TypedValue tv = new TypedValue();
        // tv.data stays 0 if the attribute does not resolve.
        context.getTheme().resolveAttribute(android.R.attr.colorBackground, tv, true);
        return tv.data;
    }

    // =====================================
    // NUMBERS, DATES AND TEXT
    // =====================================

    /**
     * Share of part in total, rounded to whole percent; 0 when total is 0.
     */
    public static int percentage(int total, int part) {
        if (total == 0) {
            return 0;
        }
        // Done in float, so part * 100 cannot overflow int. For example, 1 of 3 gives 33 and 2 of
        // 3 gives 67.
        return Math.round(part * 100f / total);
    }

    /**
     * Seconds as "Xh Ym Zs", leaving out zero parts; e.g. 65 gives "1m 5s", 3600 gives "1h", and
     * 0 gives "0s".
     */
    public static String formatDuration(int seconds) {
        // For example, 3725 gives "1h 2m 5s".
        int hours = seconds / 3600;
        int minutes = (seconds % 3600) / 60;
        int secs = seconds % 60;
        String result = "";
        if (hours > 0) {
            result += hours + "h";
        }
        if (minutes > 0) {
            result += (result.length() > 0 ? " " : "") + minutes + "m";
        }
        // The seconds are written when they are non-zero, or when nothing else was written, which
        // gives "0s".
        if (secs > 0 || result.length() == 0) {
            result += (result.length() > 0 ? " " : "") + secs + "s";
        }
        return result;
    }

    public static Date startOfDay(Date date) {
        return timeOfDay(date, 0, 0, 0, 0);
    }

    public static Date endOfDay(Date date) {
        // The last millisecond of the day, for use as an inclusive upper bound.
        return timeOfDay(date, 23, 59, 59, 999);
    }

    /** The given time on the calendar day of date. */
    private static Date timeOfDay(Date date, int hour, int minute, int second, int millisecond) {
        // The day is taken in the default time zone.
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, minute);
        cal.set(Calendar.SECOND, second);
        cal.set(Calendar.MILLISECOND, millisecond);
        return cal.getTime();
    }

    /**
     * Upper-cases the first letter; with lowerRest the remaining letters are lower-cased.
     */
    public static String capitalize(String text, boolean lowerRest) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        String rest = text.substring(1);
        // Uses the default locale's case rules.
        return text.substring(0, 1).toUpperCase() + (lowerRest ? rest.toLowerCase() : rest);
    }

    /**
     * Upper-cases the first letter of every space-separated word.
     */
    public static String capitalizeWords(String text) {
        // A limit of -1 keeps empty words, so repeated and trailing spaces stay. For example,
        // "minor  third " gives "Minor  Third ".
        String[] words = text.split(" ", -1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(capitalize(words[i], false));
        }
        return sb.toString();
    }

    public static String joinArray(String[] items, String separator) {
        return TextUtils.join(separator, items);
    }

    public static String joinCollection(Collection<String> items, String separator) {
        return TextUtils.join(separator, items);
    }

    /**
     * Joins with separator, but puts lastSeparator before the last item: "a, b and c".
     */
    public static String joinWithFinalSeparator(List<String> items, String separator, String lastSeparator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < items.size(); i++) {
            if (i > 0) {
                // For example, "a", "b", "c" with ", " and " and " gives "a, b and c". Two items
                // give "a and b", one gives "a", and none gives "".
                sb.append(i == items.size() - 1 ? lastSeparator : separator);
            }
            sb.append(items.get(i));
        }
        return sb.toString();
    }

    /**
     * A new list with at most max entries of list, picked at random and in random order.
     */
    public static <T> List<T> pickRandom(List<? extends T> list, int max) {
        // The caller's list is left unchanged. A max of at least the list size returns every
        // entry, shuffled. max must not be negative.
        List<T> copy = new ArrayList<T>(list);
        Collections.shuffle(copy);
        return copy.size() > max ? new ArrayList<T>(copy.subList(0, max)) : copy;
    }

    /**
     * Parses an integer with an optional sign, e.g. "+1", "-2" or "3".
     */
    public static int parseSignedInt(String text) {
        // Surrounding whitespace is trimmed. Anything but an optional sign and digits throws
        // NumberFormatException.
        return Integer.parseInt(text.trim());
    }

    /**
     * Always writes the sign, e.g. "+0", "+2", "-1".
     */
    public static String formatSigned(int value) {
        // Negative values already carry their "-".
        return (value >= 0 ? "+" : "") + value;
    }

    public static boolean equalsNullSafe(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * SHA-1 of the UTF-8 bytes, as 40 lower-case hex digits.
     */
    public static String sha1Hex(String text) {
        try {
            // UTF-8 is fixed so the hash does not depend on the platform charset.
            byte[] digest = MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Each byte becomes two hex digits. For example, 10 gives "0a" and -1 gives "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform has SHA-1. The checked exception is wrapped so callers need not
            // handle it.
            throw new RuntimeException(e);
        }
    }
}
