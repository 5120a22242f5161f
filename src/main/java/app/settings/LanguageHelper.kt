package app.settings

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import androidx.fragment.app.FragmentActivity

/**
 * The app's language is chosen in the system settings: the per-app language page where the system
 * has one (Android 13+), the device language page otherwise.
 */
object LanguageHelper {

    fun openLanguageSettings(activity: FragmentActivity) {
        // ACTION_APP_LOCALE_SETTINGS exists only from Android 13 (TIRAMISU); older systems get the
        // device language page, which changes every app.
        val intent = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The package URI opens this app's own page.
            Intent(Settings.ACTION_APP_LOCALE_SETTINGS, Uri.fromParts("package", activity.packageName, null))
        } else {
            Intent(Settings.ACTION_LOCALE_SETTINGS)
        }
        activity.startActivity(intent)
    }
}
