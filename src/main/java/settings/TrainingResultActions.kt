package settings

import android.app.Activity
import app.settings.RateUsPrompt

/**
 * Work done after the user closes a training result screen.
 */
object TrainingResultActions {

    /**
     * Uses the same prompt as startup, so both places share one rule for showing it.
     */
    fun onResultClosed(activity: Activity) {
        RateUsPrompt.maybeShowRateDialog(activity)
    }
}
