/*
 * Converts an exercise group to and from a map keyed by the companion constants, with serverId
 * kept outside the map and supplied when reading. Unlike the app instance record, every stored
 * field is required.
 */
package sync

import com.google.firebase.database.Exclude

data class FExerciseGroup(
    var serverId: String?,
    val courseId: String,
    val name: String,
    val description: String,
    val ordinalnr: Long,
    val archive: Long
) {

    @Exclude
    fun toMap(): Map<String, Any?> {
        return mapOf(
            NAME to name,
            DESCRIPTION to description,
            COURSE to courseId,
            ORDINALNR to ordinalnr,
            ARCHIVE to archive
        )
    }

    companion object {
        private const val NAME = "name"
        private const val DESCRIPTION = "description"
        private const val COURSE = "course"
        private const val ORDINALNR = "ordinalnr"
        private const val ARCHIVE = "archive"

        @Exclude
        fun createFromMap(map: Map<String, Any?>, serverId: String): FExerciseGroup {
            // Non-null casts: a missing key, a null value or a value of the wrong type throws
            // instead of producing a default.
            val courseId: String = map[COURSE] as String
            val name: String = map[NAME] as String
            val description: String = map[DESCRIPTION] as String
            val ordinalnr: Long = map[ORDINALNR] as Long
            val archive: Long = map[ARCHIVE] as Long
            return FExerciseGroup(serverId, courseId, name, description, ordinalnr, archive)
        }
    }
}
