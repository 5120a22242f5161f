/*
 * Builds a DataStore implementation from its parts, supplying a rethrowing corruption handler when
 * the caller passes none. The migrations are registered as the store's single initialization task.
 */
package datastore

import datastore.CorruptionHandler
import app.datastore.RethrowCorruptionHandler
import java.io.File
import kotlinx.coroutines.CoroutineScope

internal object DataStoreFactory {

    fun <T> createDataStore(
        serializer: Serializer<T>,
        corruptionHandler: CorruptionHandler<T>?,
        migrations: List<Migration<T>>,
        scope: CoroutineScope,
        produceFile: () -> File
    ): DataStore<T> {
        // the passed corruption handler is used; a default handler is created only when none is given
        val handler: CorruptionHandler<T> = corruptionHandler ?: RethrowCorruptionHandler()

        // The file lambda is handed on uncalled, so the factory itself never touches the file.
        return DataStoreImpl(
            serializer = serializer,
            produceFile = produceFile,
            corruptionHandler = handler,
            scope = scope,
            initTasksList = listOf(DataStoreMigrations.createMigrationFlow(migrations))
        )
    }
}
