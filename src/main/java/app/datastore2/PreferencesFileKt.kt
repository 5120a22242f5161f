/*
 * Resolves a named preferences file inside DataStore's file directory, appending
 * ".preferences_pb".
 */
package app.datastore2

import android.content.Context
import androidx.datastore.dataStoreFile
import java.io.File

internal fun Context.preferencesFile(name: String): File =
    dataStoreFile("$name.preferences_pb")
