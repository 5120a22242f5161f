/*
 * Controls the one-time info about tonal exercises, using a preference flag and the global
 * tone-name setting. shouldShowTonalInfo returns false for a ScaleExercise2 with noteNameStyle
 * set, or a MelodyExercise2 with noteNameSystem set. For any other exercise, including null, it
 * returns true only when the flag is unset and the tone names are MOVABLE_DO.
 */
package app.settings

import android.content.Context
import androidx.preference.PreferenceManager
import exercise.MelodyExercise2
import exercise.ScaleExercise2
import app.exercise.Exercise

object TipManager {
    fun isInfoShown(context: Context): Boolean {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        return prefs.getBoolean("KEY_TONAL_EXERCISES_INFO_SHOWED", false)
    }

    fun setInfoShown(context: Context, value: Boolean) {
        val prefs = PreferenceManager.getDefaultSharedPreferences(context)
        val editor = prefs.edit()
        editor.putBoolean("KEY_TONAL_EXERCISES_INFO_SHOWED", value)
        editor.apply()
    }

    fun shouldShowTonalInfo(context: Context, e: Exercise?): Boolean {
        if (e != null) {
            if (e is ScaleExercise2) {
                if (e.noteNameStyle != null
                ) {
                    return false
                }
            } else if (e is MelodyExercise2) {
                if (e.noteNameSystem != null
                ) {
                    return false
                }
            }
        }
        return !isInfoShown(context) && ExercisePrefs.getToneNames(context) == ExercisePrefs.TonalNoteNames.MOVABLE_DO
    }
}
