/*
 * Requests runtime permissions through the platform permission-request action and turns the answer
 * into a map from permission name to granted flag. Before anything is launched,
 * getSynchronousResult answers at once when nothing is asked for or every permission is already
 * granted, so no activity starts. Otherwise createIntent builds the request through buildIntent,
 * and parseResult reads back the two parallel result arrays.
 */
package activity.result.contracts

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import androidx.activity.result.contract.ActivityResultContract
import androidx.core.content.ContextCompat

class RequestMultiplePermissionsContract : ActivityResultContract<Array<String>, Map<String, Boolean>>() {

    override fun createIntent(context: Context, input: Array<String>): Intent {
        return buildIntent(input)
    }

    override fun getSynchronousResult(context: Context, input: Array<String>): SynchronousResult<Map<String, Boolean>>? {
        if (input.isEmpty()) {
            return SynchronousResult(emptyMap())
        }

        val isAllPermGranted = input.all { ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED }
        return if (isAllPermGranted) {
            SynchronousResult(input.associateWith { true })
        } else {
            // Returning null means at least one permission is not yet granted, so the framework
            // launches the request Intent.
            null
        }
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Map<String, Boolean> {
        // A cancelled request or a missing result Intent yields an empty map rather than a map of
        // denials.
        if (resultCode != Activity.RESULT_OK || intent == null) {
            return emptyMap()
        }

        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")

        if (grantResults == null || permissions == null) {
            return emptyMap()
        }

        val resultBooleans = grantResults.map {
            it == PackageManager.PERMISSION_GRANTED
        }
        // zip pairs names with results by index and stops at the shorter array; if a name appears
        // twice, its last result wins.
        return permissions.zip(resultBooleans).toMap()
    }

    companion object {
        fun buildIntent(input: Array<String>): Intent {
            return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
                .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input)
        }
    }

}
