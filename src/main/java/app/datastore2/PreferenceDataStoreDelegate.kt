package app.datastore2

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty
import kotlinx.coroutines.CoroutineScope

/**
 * Delegate class for the creation of a singleton preferences datastore2
 *
 * @param name The name of the preferences.  The preferences file will be named "[name].preferences_pb".
 * @param corruptionHandler The handler passed to the data store for when it reads corrupt data.
 * @param produceMigrations Produce the migrations. The ApplicationContext is passed in to these
 *   callbacks as a parameter.
 * @param scope CoroutineScope for IO operations in the datastore 2
 */
class PreferenceDataStoreDelegate(
    private val name: String,
    private val corruptionHandler: ReplaceFileCorruptionHandler<Preferences>?,
    private val produceMigrations: (Context) -> List<DataMigration<Preferences>>,
    private val scope: CoroutineScope,
) : ReadOnlyProperty<Context, DataStore<Preferences>> {

    /**
     * Volatile so the unlocked fast-path read sees an instance that another thread wrote inside
     * the lock.
     */
    @Volatile
    private var cachedDataStore: DataStore<Preferences>? = null
    private val lock = Any()

    override fun getValue(thisRef: Context, property: KProperty<*>):
            DataStore<Preferences> = cachedDataStore ?: synchronized(lock) {
        // Checked again under the lock because another thread may have created the store between
        // the unlocked read and taking the lock. Without this check a second DataStore would be
        // opened on the same file.
        if (cachedDataStore == null) {
            // The property is ignored, so every property using this delegate gets the same instance.
            thisRef.applicationContext.let { applicationContext ->
                cachedDataStore = PreferenceDataStoreFactory.create(
                    corruptionHandler = corruptionHandler,
                    migrations = produceMigrations(applicationContext),
                    scope = scope,
                ) {
                    applicationContext.preferencesFile(name)
                }
            }
        }
        // Never null here, because it was assigned above or earlier by another thread holding the
        // same lock.
        cachedDataStore!!
    }
}
