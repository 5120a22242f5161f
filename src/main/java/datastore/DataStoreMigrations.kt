/*
 * Turns a list of migrations into an initialization task that a DataStore runs with its
 * DataUpdater. All applicable migrations are applied inside one updateData call, each one seeing
 * the previous one's output. Their clean-ups run only after that update returns, so none of them
 * run if the update throws.
 */
package datastore

internal abstract class DataStoreMigrations {

    companion object {
        fun <T> createMigrationFlow(migrations: List<Migration<T>>): suspend (DataUpdater<T>) -> Unit {
            return { dataStore ->
                runMigrations(migrations, dataStore)
            }
        }

        private suspend fun <T> runMigrations(migrations: List<Migration<T>>, dataStore: DataUpdater<T>) {
            val cleanUps = ArrayList<suspend () -> Unit>()

            // apply every migration that wants to run in a single update, remembering its clean-up
            dataStore.updateData { startingData ->
                var data = startingData
                for (migration in migrations) {
                    if (migration.shouldMigrate(data)) {
                        cleanUps.add { migration.cleanUp() }
                        data = migration.migrate(data)
                    }
                }
                data
            }

            var exception: Throwable? = null

            // Every clean-up runs even if an earlier one throws; the first failure is rethrown,
            // with later failures attached as suppressed.
            for (cleanUp in cleanUps) {
                try {
                    cleanUp()
                } catch (e: Throwable) {
                    if (exception == null) {
                        exception = e
                    } else {
                        exception.addSuppressed(e)
                    }
                }
            }

            if (exception != null) throw exception
        }
    }

}
