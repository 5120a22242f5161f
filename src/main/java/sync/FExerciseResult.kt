/*
 * Converts an exercise result between local database rows and the short-keyed map stored in
 * Firebase Realtime Database. createFromLocal builds it from a DBExerciseResult and its detail
 * rows, toMap writes it with nested detail maps, and createFromMap rebuilds it from a read map
 * plus a server key supplied by the caller. serverId is never written into the map.
 */
package sync

import com.google.firebase.database.Exclude
import com.calrilia.eartraining.dao.DBExerciseResult
import com.calrilia.eartraining.dao.DBExerciseResultDetail

data class FExerciseResult(
    var serverId: String?,
    var date: Long,
    var duration: Long?,
    var exerciseServerId: String,
    var appInstance: String?,
    var detailsCount: Long,
    var details: List<FExerciseResultDetail>
) {
    @Exclude
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "t" to date,
            "l" to duration,
            "e" to exerciseServerId,
            "a" to appInstance,
            "c" to detailsCount,
            "d" to details.map { it.toMap() }
        )
    }

    companion object {
        @Exclude
        fun createFromLocal(exerciseServerId: String, appInstance: String, dbExerciseResult: DBExerciseResult, dbResultDetails: List<DBExerciseResultDetail>): FExerciseResult {
            val date = dbExerciseResult.date.time
            val duration = dbExerciseResult.duration?.toInt()?.toLong()
            val detailsList = dbResultDetails.map { dbResultDetail -> FExerciseResultDetail(
                serverId = null,
                musicElement = dbResultDetail.musicElement,
                correct = dbResultDetail.correct.toLong(),
                incorrect = dbResultDetail.incorrect.toLong()
            ) }
            // Taken from the row count, so for a locally built result it always equals
            // details.size.
            val detailsCount = dbResultDetails.size.toLong()
            return FExerciseResult(null, date, duration, exerciseServerId, appInstance, detailsCount, detailsList)
        }

        private const val DATE = "t"
        private const val DURATION = "l"
        private const val EXERCISE_SERVER_ID = "e"
        private const val APP_INSTANCE = "a"
        private const val DETAILS_COUNT = "c"
        private const val DETAILS = "d"

        @Exclude
        fun createFromMap(map: Map<String, Any?>, serverId: String): FExerciseResult {
            // Firebase returns whole numbers as Long, hence the Long casts; a missing required key
            // or a value of another type throws instead of giving a default.
            val date = map[DATE] as Long
            val duration = map[DURATION] as Long?
            val exerciseServerId = map[EXERCISE_SERVER_ID] as String
            val appInstance = map[APP_INSTANCE] as String?
            val countRecord = map[DETAILS_COUNT] as Long
            // Each nested map goes through FExerciseResultDetail.createFromMap, so every rebuilt
            // detail has a null serverId.
            val records = (map[DETAILS] as List<Map<String, Any?>>).map { details ->
                FExerciseResultDetail.createFromMap( details ) }.toList()
            return FExerciseResult(serverId, date, duration, exerciseServerId, appInstance, countRecord, records)
        }
    }
}
