/*
 * Lets the user choose how tonal notes are named, either numbers or movable do. Each button stores
 * its choice through ExercisePrefs, dismisses the dialog, then calls dialogConfirmedCallback. The
 * callback must be assigned before a button is tapped, or the lateinit access throws.
 */
package app.settings

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.Button
import androidx.fragment.app.DialogFragment
import com.calrilia.eartrainingpro.R

class TonalExercisesFirstRunDialog : DialogFragment() {
    lateinit var dialogConfirmedCallback: View.OnClickListener
    lateinit var btnNumbers: Button
    lateinit var btnMovableDo: Button


    private fun applyMode(mode: ExercisePrefs.TonalNoteNames) {
        ExercisePrefs.setToneNames(context, mode)
        this.dismiss()
        // The listener gets a null view, so callbacks must not rely on the view argument.
        dialogConfirmedCallback.onClick(null)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Drops the title bar; the window feature has to be requested before any content is set.
        dialog.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.settings_tonal_exercises_first_run, container)

        // !! makes a missing button id fail here, at inflation, rather than later.
        btnNumbers = rootView.findViewById<Button>(R.id.btnNumbers)!!
        btnMovableDo = rootView.findViewById<Button>(R.id.btnMovableDo)!!

        btnNumbers.setOnClickListener { applyMode(ExercisePrefs.TonalNoteNames.NUMBERS) }
        btnMovableDo.setOnClickListener { applyMode(ExercisePrefs.TonalNoteNames.MOVABLE_DO) }

        return rootView
    }
}
