/*
 * Converts one app instance record to and from a flat key-value map for Firebase Realtime Database
 * storage. toMap writes every field except serverId under short keys from the companion object,
 * and createFromMap reads the same keys back, taking serverId separately because it is not part of
 * the stored map. Every field is nullable, so a record with missing keys still loads, with those
 * fields left null.
 */
package sync

import com.google.firebase.database.Exclude

data class FAppInstance(
    var serverId: String? = null,
    var createdDate: Long? = null,
    var type: String? = null,
    var model: String? = null,
    var appVersion: String? = null,
    var exercisesCount: Long? = null,
    var resultsCount: Long? = null,
    var exercisesWithServerIdCount: Long? = null,
    var resultsWithServerIdCount: Long? = null,
    var lastUpdateDate: Long? = null) {

    /**
     * Excluded from Firebase serialization so the method is not read as a property; the map it
     * returns always holds nine entries, including null values for unset fields.
     */
    @Exclude
    fun toMap(): Map<String, Any?> {
        return mapOf(
            CREATED to createdDate,
            TYPE to type,
            MODEL to model,
            APP_VERSION to appVersion,
            EXERCISES_COUNT to exercisesCount,
            RESULTS_COUNT to resultsCount,
            EXERCISES_WITH_SERVERID_COUNT to exercisesWithServerIdCount,
            RESULTS_WITH_SERVERID_COUNT to resultsWithServerIdCount,
            LAST_UPDATE_DATE to lastUpdateDate
        )
    }

    companion object {
        private const val CREATED = "created"
        private const val TYPE = "type"
        private const val MODEL = "m"
        private const val APP_VERSION = "a"
        private const val EXERCISES_COUNT = "e"
        private const val RESULTS_COUNT = "r"
        private const val EXERCISES_WITH_SERVERID_COUNT = "f"
        private const val RESULTS_WITH_SERVERID_COUNT = "s"
        private const val LAST_UPDATE_DATE = "l"

        @Exclude
        fun createFromMap(map: Map<String, Any?>, serverId: String): FAppInstance {
            // A missing key yields null, but a present value of another type, such as an Int where
            // a Long is expected, makes the cast throw ClassCastException.
            val createdDate: Long? = map[CREATED] as Long?
            val type: String? = map[TYPE] as String?
            val model: String? = map[MODEL] as String?
            val appVersion: String? = map[APP_VERSION] as String?
            val exercisesCount: Long? = map[EXERCISES_COUNT] as Long?
            val resultsCount: Long? = map[RESULTS_COUNT] as Long?
            val exercisesWithServerIdCount: Long? = map[EXERCISES_WITH_SERVERID_COUNT] as Long?
            val resultsWithServerIdCount: Long? = map[RESULTS_WITH_SERVERID_COUNT] as Long?
            val lastUpdateDate: Long? = map[LAST_UPDATE_DATE] as Long?
            return FAppInstance(
                serverId,
                createdDate,
                type,
                model,
                appVersion,
                exercisesCount,
                resultsCount,
                exercisesWithServerIdCount,
                resultsWithServerIdCount,
                lastUpdateDate
            )
        }
    }
}
