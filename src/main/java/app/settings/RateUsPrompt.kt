/*
 * Decides when to ask the user to rate the app, and stores the user's answer in the default shared
 * preferences. maybeShowRateDialog is the only public trigger. It checks, in order, whether rate
 * was already clicked, whether the user declined, usage counts from ExerciseRepository, and a
 * ten-day gap since the last showing. The time is recorded before the dialog appears, so choosing
 * later just waits out the gap. Choosing rate or decline sets a flag that stops the prompt for
 * good.
 */
package app.settings

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AlertDialog
import androidx.preference.PreferenceManager
import app.analytics.Analytics
import app.db.ExerciseRepository
import com.calrilia.eartrainingpro.R

object RateUsPrompt {

    /**
     * Returns false until onRateClicked has stored true.
     */
    fun isHomeRateUsClicked(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getBoolean("KEY_HOME_RATE_US_CLICKED", false)
    }

    private fun setHomeRateUsClicked(ctx: Context, value: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        val editor = prefs.edit()
        editor.putBoolean("KEY_HOME_RATE_US_CLICKED", value)
        editor.apply()
    }

    private fun isDontShowAgain(ctx: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        return prefs.getBoolean("KEY_RATE_DONT_SHOW_AGAIN", false)
    }

    private fun setDontShowAgain(ctx: Context, value: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        val editor = prefs.edit()
        editor.putBoolean("KEY_RATE_DONT_SHOW_AGAIN", value)
        editor.apply()
    }

    /**
     * Returns 0 if the dialog was never shown, so the first eligible call passes the ten-day gap
     * test.
     */
    private fun getLastShownTime(ctx: Context): Long {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        return prefs.getLong("KEY_RATE_US_LAST_SHOWED", 0)
    }

    private fun setLastShownTime(ctx: Context, value: Long) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(ctx)
        val editor = prefs.edit()
        editor.putLong("KEY_RATE_US_LAST_SHOWED", value)
        editor.apply()
    }

    /**
     * Both limits are strict: 11 results and 21 details pass, but 10 results fail whatever the
     * detail count. Because && short-circuits, the detail count is only queried once the result
     * count passes.
     */
    private fun meetsUsageThreshold(ctx: Context): Boolean {
        return ExerciseRepository.getInstance(ctx).countResults() > 10 && ExerciseRepository.getInstance(ctx).countResultDetails() > 20
    }

    private fun showRateDialog(activity: Activity) {
        val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
        builder.setTitle(R.string.rate_dialog_title)
        builder.setPositiveButton(
            R.string.rate_dialog_ok
        ) { dialog, which -> onRateClicked(activity, dialog, which) }
        // The later button has no listener and writes no flag, so the prompt can come back after
        // the waiting period.
        builder.setNeutralButton(R.string.rate_dialog_later, null)
        builder.setNegativeButton(R.string.rate_dialog_no
        ) { dialog, which -> onDeclineClicked(activity, dialog, which) }
        builder.setMessage(R.string.rate_dialog_message)

        val dialog = builder.create()
        dialog.show()
    }

    /**
     * A permanent opt-out: after this, maybeShowRateDialog stops at its second check. The dialog
     * and which arguments are unused.
     */
    private fun onDeclineClicked(activity: Activity, dialog: DialogInterface, which: Int) {
        setDontShowAgain(activity, true)
    }

    private fun onRateClicked(activity: Activity, dialog: DialogInterface, which: Int) {
        // The flag is written before the store launch, so the prompt stays suppressed even if no
        // app can open the link.
        setHomeRateUsClicked(activity, true)
        Analytics.getInstance(activity).logCustom("Promote", "RateUsDialog", "ClickRate")
        try {
            activity.startActivity(
                Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "market://details?id=" + activity.packageName
                    )
                )
            )
        } catch (e: ActivityNotFoundException) {
            // No app on the device can open the market link.
        }
    }

    fun maybeShowRateDialog(activity: Activity) {
        if (!isHomeRateUsClicked(activity)) {
            if (!isDontShowAgain(activity)) {
                if (meetsUsageThreshold(activity)) {
                    val lastShown = getLastShownTime(activity)
                    val current = System.currentTimeMillis()
                    // 10 × 24 × 60 × 60 × 1000 = 864,000,000 ms, computed as a Long.
                    val waitingPeriod = 10L * 24 * 60 * 60 * 1000 // 10 days
                    // The comparison is strict, so exactly ten days is not enough. If the clock
                    // moved backwards, the difference can be negative, and the prompt is held
                    // back.
                    if (current - lastShown > waitingPeriod) {
                        Analytics.getInstance(activity).logCustom("Promote", "RateUsDialog", "Show")
                        // The time is stamped before showing, so a back-press or later still
                        // counts as a showing.
                        setLastShownTime(activity, current)
                        showRateDialog(activity)
                    }
                }
            }
        }
    }
}
