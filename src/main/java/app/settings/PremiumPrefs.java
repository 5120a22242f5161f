/*
 * Decides whether premium features are unlocked from boolean purchase flags in the default shared
 * preferences, and records when a purchase flow started. Premium holds if any one of five flags is
 * set. isPremiumOrUnavailable also treats missing billing support as unlocked and checks that
 * before reading any preference. Flags are written through setStoredFlag with a key supplied by
 * the caller.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.analytics.BillingSupport;

public abstract class PremiumPrefs {
    private final static String KEY_PREMIUM_UPGRADE_STATUS = "KEY_PREMIUM_UPGRADE_STATUS";
    private final static String KEY_PREMIUM_UPGRADE_STATUS_YEARLY = "KEY_PREMIUM_UPGRADE_STATUS_YEARLY";
    private final static String KEY_PREMIUM_UPGRADE_STATUS_YEARLY_10_00 = "KEY_PREMIUM_UPGRADE_STATUS_YEARLY_10_00";
    private final static String KEY_PREMIUM_UPGRADE_STATUS_MONTHLY = "KEY_PREMIUM_UPGRADE_STATUS_MONTHLY";
    private final static String KEY_PREMIUM_UPGRADE_STATUS_HUAWEI = "KEY_PREMIUM_UPGRADE_STATUS_HUAWEI";

    // time at which the purchase flow was started
    private static final String KEY_PURCHASE_FLOW_STARTED = "KEY_PURCHASE_FLOW_STARTED";

    /**
     * Returns 0 when no start time has been stored; otherwise the long last passed to
     * setPurchaseFlowStarted.
     */
    public static long getPurchaseFlowStarted(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getLong(KEY_PURCHASE_FLOW_STARTED, 0);
    }

    public static boolean isPremium(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return isPremium(prefs);
    }

    public static boolean isPremium(SharedPreferences prefs) {
        // A short-circuit OR over the flags, each false when absent, so one set flag is enough and
        // a fresh install with no flags is not premium.
        return
                getStoredFlag(prefs, KEY_PREMIUM_UPGRADE_STATUS) ||
                        getStoredFlag(prefs, KEY_PREMIUM_UPGRADE_STATUS_YEARLY) ||
                        getStoredFlag(prefs, KEY_PREMIUM_UPGRADE_STATUS_YEARLY_10_00) ||
                        getStoredFlag(prefs, KEY_PREMIUM_UPGRADE_STATUS_MONTHLY) ||
                        getStoredFlag(prefs, KEY_PREMIUM_UPGRADE_STATUS_HUAWEI);

    }

    public static boolean getStoredFlag(SharedPreferences prefs, String key) {
        return prefs.getBoolean(key, false);
    }


    public static boolean isBillingUnavailable() {
        return !BillingSupport.isAvailable();
    }

    public static boolean isPremiumOrUnavailable(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            return isPremiumOrUnavailable(prefs);
    }

    public static boolean isPremiumOrUnavailable(SharedPreferences prefs) {
        // With billing unavailable this returns true without consulting any flag.
        if (isBillingUnavailable()) {
            return true;
        }
        return isPremium(prefs);
    }

    public static void setStoredFlag(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(key, value);
        // apply() updates the in-memory value immediately, so a following isPremium call already
        // sees it.
        editor.apply();
    }

    public static void setPurchaseFlowStarted(Context context, long purchaseFlowStarted) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(KEY_PURCHASE_FLOW_STARTED, purchaseFlowStarted);
        editor.apply();
    }
}
