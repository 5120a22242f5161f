/*
 * Resolves a named DataStore file under a datastore folder in the app's private files directory.
 */
package datastore.files

import android.content.Context
import java.io.File

fun Context.getDataStoreFile(fileName: String): File {
    return File(this.applicationContext.filesDir, "datastore/$fileName")
}
