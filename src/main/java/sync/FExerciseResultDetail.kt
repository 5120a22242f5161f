/*
 * Holds one music element's correct and incorrect counts within an exercise result and converts
 * them to and from a short-keyed map; serverId is never written, and createFromMap always sets it
 * to null.
 */
package sync

import com.google.firebase.database.Exclude

data class FExerciseResultDetail(
    var serverId: String?,
    var musicElement: String,
    var correct: Long,
    var incorrect: Long
) {
    @Exclude
    fun toMap(): Map<String, Any?> {
        return mapOf(
            "me" to musicElement,
            "c" to correct,
            "i" to incorrect
        )
    }

    companion object {
        private const val MUSIC_ELEMENT = "me"
        private const val CORRECT = "c"
        private const val INCORRECT = "i"

        @Exclude
        fun createFromMap(map: Map<String, Any?>): FExerciseResultDetail {
            // A missing key or a value of another type makes these casts throw.
            val musicElement = map[MUSIC_ELEMENT] as String
            val correct = map[CORRECT] as Long
            val incorrect = map[INCORRECT] as Long
            return FExerciseResultDetail(null, musicElement, correct, incorrect)
        }
    }
}
