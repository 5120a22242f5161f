package settings

import android.app.Activity
import app.settings.RateUsPrompt

/**
 * Work done each time the main activity is created.
 */
object StartupActions {

    /**
     * This runs on every creation, rotation included, so RateUsPrompt decides whether a dialog
     * appears.
     */
    fun onMainActivityCreated(activity: Activity) {
        RateUsPrompt.maybeShowRateDialog(activity)
    }
}
