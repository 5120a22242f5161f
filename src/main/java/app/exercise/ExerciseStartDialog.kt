/*
 * Lets the user confirm and adjust settings before an exercise starts, then saves them and opens
 * the training screen. onCreateDialog loads the exercise by id and the fragment type from the
 * arguments or saved state, binds the views and hides the sections the exercise already fixes;
 * onResume then fills the inputs from stored preferences. The start button runs startExercise,
 * which checks the question count, writes the count, input method and tonal center to preferences,
 * dismisses the dialog and routes by fragment type. The lateinit view fields are set only in
 * onCreateDialog, so it must run before onResume or startExercise reads them.
 */
package app.exercise

import android.app.Dialog
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import app.exercise.Exercise.TrainingType.SOLFEGE_MELODY
import app.exercise.Exercise.TrainingType.SOLFEGE_NOTE
import app.exercise.Exercise.TrainingType.TONAL_MELODIES
import app.settings.ExercisePrefs
import app.settings.SettingsFragment
import app.settings.TrainingSettings
import training.TrainingIdentFragment
import com.calrilia.eartrainingpro.R
import exercise.MelodyExercise2
import exercise.MelodyExercise3
import exercise.ScaleExercise2

class ExerciseStartDialog : DialogFragment() {

    /** Specifies the training fragment type to start after the dialog has finished. */
    private lateinit var trainingFragmentType: TrainingFragmentType
    /**
     * Loaded in onCreateDialog from the id stored under "exid"; its subclass and dbExercise fields
     * decide which sections the dialog shows.
     */
    private lateinit var exercise: Exercise

    private lateinit var captionLabel: TextView
    private lateinit var descriptionLabel: TextView
    private lateinit var editTextQuestions: EditText
    private lateinit var chkUnlimitedQuestions: CheckBox

    private lateinit var radioInputMethodPiano: RadioButton
    private lateinit var radioInputMethodButtons: RadioButton
    private lateinit var spinnerTonalCenterSound: Spinner

    /** Label of round count layout */
    private lateinit var lblQuestionCount: TextView

    /** Layout containing input for specifying the count of rounds (questions) */
    private lateinit var layoutQuestionCount: LinearLayout


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // Saved state and arguments use the same "exid" and "tft" keys, so a recreated dialog
        // rebuilds the same exercise; the caller must supply both in the arguments, because a
        // missing "tft" makes the cast fail.
        if (savedInstanceState != null) {
            val exerciseId = savedInstanceState.getLong("exid")
            exercise = Exercise.loadExercise(requireContext(), exerciseId)
            trainingFragmentType = savedInstanceState.getSerializable("tft") as TrainingFragmentType
        } else {
            val exerciseId = requireArguments().getLong("exid")
            exercise = Exercise.loadExercise(requireContext(), exerciseId)
            trainingFragmentType = requireArguments().getSerializable("tft") as TrainingFragmentType
        }

        // Use the Builder class for convenient dialog construction
        val builder = AlertDialog.Builder(requireContext())
        val inflater = requireActivity().layoutInflater

        // Inflate and pass null as the parent view because it's going in the dialog layout
        val dialogView = inflater.inflate(R.layout.exercise_start_dialog, null)
        this.captionLabel = dialogView.findViewById<TextView>(R.id.lblCaption)!!
        this.descriptionLabel = dialogView.findViewById<TextView>(R.id.lblExerciseDescr)!!
        this.editTextQuestions = dialogView.findViewById<EditText>(R.id.editTextQuestionCount)!!
        this.lblQuestionCount = dialogView.findViewById<TextView>(R.id.lblQuestionCount)!!
        this.layoutQuestionCount = dialogView.findViewById<LinearLayout>(R.id.layoutQuestionCount)!!
        this.chkUnlimitedQuestions = dialogView.findViewById<CheckBox>(R.id.chkUnlimitedQuestions)!!
        this.radioInputMethodPiano =
            dialogView.findViewById<RadioButton>(R.id.radioInputMethodPiano)!!
        this.radioInputMethodButtons =
            dialogView.findViewById<RadioButton>(R.id.radioInputMethodButtons)!!

        // Checking unlimited disables the count field; onResume also fires this when it sets
        // isChecked from preferences, so the field starts disabled when unlimited is stored.
        this.chkUnlimitedQuestions.setOnCheckedChangeListener { _, isChecked ->
            editTextQuestions.isEnabled = !isChecked
        }

        val trainingType = exercise.type

        // These calls read exercise and bind spinnerTonalCenterSound, so they must follow the
        // loading above; onResume depends on the spinner being bound here.
        updateCaption()
        updateDescription()
        setupTonalCenterSpinner(dialogView, trainingType)
        updateInputMethodVisibility(dialogView, trainingType)
        updateQuestionCountVisibility()

        val btnStartExercise = dialogView.findViewById<Button>(R.id.btnStartExercise)!!

        btnStartExercise.setOnClickListener { startExercise() }


        builder.setView(dialogView)

        // Create the AlertDialog object and return it
        return builder.create()

    }

    /**
     * Runs on every resume, so the stored preferences overwrite whatever the user typed before the
     * dialog went to the background.
     */
    override fun onResume() {
        super.onResume()
        val trainingType = exercise.type
        val storedRoundCount = ExercisePrefs.getStoredRoundsCount(context)
        editTextQuestions.setText(storedRoundCount.toString())
        chkUnlimitedQuestions.isChecked = ExercisePrefs.isUnlimitedRounds(context)

        // The radio buttons are synced only when the type offers more than one input method; any
        // value other than PIANO checks BUTTONS.
        if (trainingType.inputMethods.size > 1) {
            val curInputMethod =
                TrainingSettings.getInputMethod(context, trainingType)
            if (curInputMethod == SettingsFragment.InputMethod.PIANO) {
                radioInputMethodPiano.isChecked = true
            } else {
                radioInputMethodButtons.isChecked = true
            }
        }

        // The spinner position equals the TonalCenter ordinal, so a stored ordinal of 2 selects
        // item 2; this runs for these three types even when setupTonalCenterSpinner has hidden the
        // spinner.
        if (trainingType == SOLFEGE_NOTE || trainingType == SOLFEGE_MELODY || trainingType == TONAL_MELODIES) {
            spinnerTonalCenterSound.setSelection(
                ExercisePrefs.getTonalContext(
                    context
                ).ordinal
            )
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState.also {
            // Only the id is saved, and onCreateDialog reloads the exercise from it.
            it.putLong("exid", exercise.getDbExercise().id.toLong())
            it.putSerializable("tft", trainingFragmentType)
        })
    }

    private fun startExercise() {
        val exerciseType = this.exercise.type

        // Unlimited is stored as a rounds count of 0.
        if (this.chkUnlimitedQuestions.isChecked) {
            ExercisePrefs.setRoundsCount(context, 0)
        } else {
            // Accepted counts run from 0 to 1000 inclusive: "12" is saved as 12, while "abc", "-3"
            // or "1500" show a toast and return, which leaves the dialog open with no preferences
            // written.
            val questionCount = this.editTextQuestions.text.toString().toIntOrNull()
            if (questionCount == null) {
                Toast.makeText(
                    context,
                    "Question count value not valid",
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            if (questionCount < 0) {
                Toast.makeText(
                    context,
                    "Question count value not valid",
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            if (questionCount > 1000) {
                Toast.makeText(
                    context,
                    "Question count must be less than 1000",
                    Toast.LENGTH_LONG
                ).show()
                return
            }
            ExercisePrefs.setRoundsCount(context, questionCount)
        }

        // The input method is written whenever the type has several, even when the radio group is
        // hidden because dbExercise fixes the method.
        if (exerciseType.inputMethods.size > 1) {
            if (this.radioInputMethodPiano.isChecked) {
                TrainingSettings.setInputMethod(
                    context,
                    exerciseType,
                    SettingsFragment.InputMethod.PIANO
                )
            } else {
                TrainingSettings.setInputMethod(
                    context,
                    exerciseType,
                    SettingsFragment.InputMethod.BUTTONS
                )
            }
        }

        // The selected position indexes TonalCenter.values(), so the spinner entries must stay in
        // the enum's order.
        if (exerciseType == SOLFEGE_NOTE || exerciseType == SOLFEGE_MELODY || exerciseType == TONAL_MELODIES) {
            ExercisePrefs.setTonalContext(
                context,
                TonalCenter.values()[spinnerTonalCenterSound.selectedItemPosition]
            )
        }

        // LISTENING opens TrainingIdentFragment with the exercise's input method; any other type
        // goes through ExerciseNavigator.
        dismiss()
        if (this.trainingFragmentType == TrainingFragmentType.LISTENING) {
            TrainingIdentFragment.showTraining(activity, exercise, exercise.inputMethod)
        } else {
            ExerciseNavigator.navigate(requireActivity(), exercise)
        }
    }

    private fun updateCaption() {
        // Without an exercise of the day, the caption keeps the text from the layout; otherwise it
        // shows the training type's name.
        if (this.exercise.dbExercise.exerciseOfTheDay == null) {
            return
        }
        captionLabel.text = exercise.type.getName(requireContext())
    }

    private fun updateDescription() {
        // The description appears only for an exercise of the day: its localized title if it has
        // one, otherwise the main text and sub text on two lines.
        if (this.exercise.dbExercise.exerciseOfTheDay == null) {
            this.descriptionLabel.visibility = View.GONE
            return
        }
        this.descriptionLabel.visibility = View.VISIBLE
        //Prüfe ob Übungstitel gefüllt ist
        if (exercise.hasTitle()) {
            this.descriptionLabel.text = exercise.getLocalizedTitle(requireContext())
        } else {
            var localizedMainText = exercise.getMainText(requireContext(), true)
            val localizedSubText = exercise.getSubText(requireContext(), false)
            this.descriptionLabel.text = "$localizedMainText\n$localizedSubText"
        }
    }

    // Subfunction to decide if the input method on the dialog needs to be shown.
    private fun updateInputMethodVisibility(
        dialogView: View,
        exerciseType: Exercise.TrainingType,
    ) {
        val lblInputMethod = dialogView.findViewById<TextView>(R.id.lblInputMethod)!!
        val radioGroupInputMethod = dialogView.findViewById<RadioGroup>(R.id.radioGroupInputMethod)!!

        // The input method section is shown only when the type does not have exactly one input
        // method and the stored exercise does not fix one.
        if (exerciseType.inputMethods.size != 1 && this.exercise.dbExercise.inputMethod == null) {
            lblInputMethod.visibility = View.VISIBLE
            radioGroupInputMethod.visibility = View.VISIBLE
            return
        }
        lblInputMethod.visibility = View.GONE
        radioGroupInputMethod.visibility = View.GONE
    }

    // Shows the question count input only if the exercise has no fixed question count.
    private fun updateQuestionCountVisibility() {
        // A fixed questionCount on dbExercise hides both the label and the input row.
        val value = if (this.exercise.dbExercise.questionCount == null) View.VISIBLE else View.GONE
        lblQuestionCount.visibility = value
        layoutQuestionCount.visibility = value
    }

    private fun setupTonalCenterSpinner(
        dialogView: View,
        exerciseType: Exercise.TrainingType,
    ) {
        // The spinner appears for a ScaleExercise2 without tonalCenterIndex, a MelodyExercise2
        // without tonalCenter, and every MelodyExercise3; any other exercise hides it. The local
        // val lets the when smart-cast the property.
        val showTonalCenter: Boolean = when (val exercise = this.exercise) {
            is ScaleExercise2 -> exercise.tonalCenterIndex == null
            is MelodyExercise2 -> exercise.tonalCenter == null
            is MelodyExercise3 -> true
            else -> false
        }

        val lblTonalCenter = dialogView.findViewById<TextView>(R.id.lblTonalCenter)!!
        // The spinner is bound even when hidden, because onResume and startExercise both read it.
        spinnerTonalCenterSound = dialogView.findViewById<Spinner>(R.id.spinnerTonalCenterSound)!!

        lblTonalCenter.visibility = if (showTonalCenter) View.VISIBLE else View.GONE
        spinnerTonalCenterSound.visibility = if (showTonalCenter) View.VISIBLE else View.GONE
    }

    /**
     * Chooses where startExercise navigates; it is passed in and saved under "tft" as a
     * serializable value.
     */
    enum class TrainingFragmentType {
        LISTENING, SINGING
    }

    companion object {}
}
