/*
 * Shows the exercises of one training type as a tappable list and lets the user open, add, edit,
 * archive or duplicate them. onCreate restores trainingType from the arguments or saved state, and
 * each onResume calls refreshList. refreshList loads and sorts the exercises, wraps each one in a
 * map for ExerciseListAdapter, and stores the Exercise under "EXERCISE" so clicks and context-menu
 * picks can read it back through getExerciseAt. The four theory identification types hide the add
 * button and refuse changes. Users who are not premium face upgrade prompts before editing
 * built-in exercises or owning more than one custom exercise.
 */
package app.exercise.list

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.ContextMenu
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import app.analytics.Analytics
import app.db.ExerciseRepository
import app.exercise.Exercise
import app.exercise.Exercise.TrainingType
import app.exercise.ExerciseNavigator
import app.help.HelpNavigator
import app.settings.PremiumPrefs
import app.settings.SettingsFragment
import app.settings.TipManager
import app.statistics.ExerciseReport
import app.statistics.StatisticsFragment
import app.sync.AppSession
import app.util.AppUtils

import com.calrilia.eartraining.dao.DBExercise
import com.calrilia.eartraining.exerciseedit.ExerciseEditActivity
import com.calrilia.eartraining.settings.SettingsActivity
import com.calrilia.eartrainingpro.R

import java.util.ArrayList
import java.util.Date
import java.util.HashMap
import java.util.Locale

class ExerciseListFragment : Fragment() {

    /**
     * Set in onCreate, before any view or menu callback reads it, and written back in
     * onSaveInstanceState so it survives recreation.
     */
    private lateinit var trainingType: TrainingType
    private lateinit var exerciseListView: ListView
    private lateinit var addButton: ImageButton
    /**
     * Replaced on every refreshList; each non-null map carries title, subtitle, optional last
     * score and date, and the Exercise itself.
     */
    private lateinit var items: List<Map<String, Any>?>

    // ------------------------------------------------------------------
    // Lifecycle
    // ------------------------------------------------------------------

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        // A fresh fragment reads the type from its arguments, and requireArguments throws if none
        // were set; a recreated one reads the copy onSaveInstanceState stored under the same key.
        if (savedInstanceState == null) {
            trainingType = requireArguments().getSerializable("PARAM_TRAINING_TYPE") as TrainingType
        } else {
            trainingType =
                savedInstanceState.getSerializable("PARAM_TRAINING_TYPE") as TrainingType
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val view = inflater.inflate(R.layout.exercise_list_fragment, container, false)

        exerciseListView = view.findViewById(R.id.exercise_list_fragment_list)
        addButton = view.findViewById(R.id.exercise_list_fragment_add_button)

        // Long-pressing a row now triggers onCreateContextMenu with this ListView as the view.
        registerForContextMenu(exerciseListView)

        addButton.setOnClickListener { startAddExercise() }

        // The same four theory types are also rejected in onContextItemSelected and
        // startAddExercise, so hiding the button here is not the only guard.
        if (
            trainingType == TrainingType.THEORY_SCALES_IDENT ||
            trainingType == TrainingType.THEORY_CHORDS_IDENT ||
            trainingType == TrainingType.THEORY_INTERVALS_IDENT ||
            trainingType == TrainingType.THEORY_INTERVAL_NUMBERS_IDENT
        ) {
            addButton.visibility = View.GONE
        }

        return view
    }

    override fun onResume() {
        super.onResume()

        val analytics = Analytics.getInstance(context)
        // The enum name is lowercased with a fixed locale, so SOLFEGE_NOTE logs as
        // "ExerciseListFragment_solfege_note" whatever the device language.
        analytics.logScreen("ExerciseListFragment_${trainingType.name.lowercase(Locale.ENGLISH)}")

        requireActivity().setTitle(trainingType.getName(activity))
        // The activity title is set above, and the action bar's own title is then cleared to an
        // empty string.
        val actionBar = (activity as AppCompatActivity?)!!.supportActionBar!!
        actionBar.setTitle("")

        // Runs on every resume, so exercises saved or duplicated in ExerciseEditActivity appear
        // when the user comes back.
        refreshList()

        // Only the two solfege types can show the tonal info dialog; confirming it marks the tip
        // as shown and reloads the list.
        if (trainingType == TrainingType.SOLFEGE_MELODY || trainingType == TrainingType.SOLFEGE_NOTE) {
            if (TipManager.shouldShowTonalInfo(requireActivity(), null)) {
                SettingsFragment.showFirstRunDialog(
                    this,
                    View.OnClickListener {
                        TipManager.setInfoShown(requireActivity(), true)
                        refreshList()
                    }
                )
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putSerializable("PARAM_TRAINING_TYPE", trainingType)
    }

    // ------------------------------------------------------------------
    // Context menu
    // ------------------------------------------------------------------

    override fun onCreateContextMenu(menu: ContextMenu, v: View, info: ContextMenu.ContextMenuInfo?) {
        super.onCreateContextMenu(menu, v, info)
        if (v.id == R.id.exercise_list_fragment_list) {
            // The ids 0, 1 and 2 are exactly the cases matched by the when in
            // onContextItemSelected.
            menu.add(0, 0, 0, resources.getString(R.string.general_edit))
            menu.add(0, 1, 1, resources.getString(R.string.general_delete))
            menu.add(0, 2, 2, resources.getString(R.string.exercise_list_context_menu_duplicate))
        }
    }

    override fun onContextItemSelected(item: MenuItem): Boolean {
        // For theory types every context action is answered with an explanatory dialog and
        // consumed, before any exercise is looked up.
        if (
            trainingType == TrainingType.THEORY_INTERVALS_IDENT ||
            trainingType == TrainingType.THEORY_INTERVAL_NUMBERS_IDENT ||
            trainingType == TrainingType.THEORY_SCALES_IDENT ||
            trainingType == TrainingType.THEORY_CHORDS_IDENT
        ) {
            AppUtils.createDialog(
                context,
                null,
                "Theory exercises can not be added, deleted or edited.",
                "OK",
                null
            )
            return true
        }

        // The menu info position indexes the ListView, whose items are the maps built in
        // buildListItems.
        val info = item.menuInfo as AdapterView.AdapterContextMenuInfo
        val exercise = getExerciseAt(info.position)

        when (item.itemId) {
            0 -> {
                // A user who is not premium may edit only exercises whose custom flag is non-zero;
                // a built-in exercise (custom == 0) opens the upgrade screen instead.
                if (!PremiumPrefs.isPremiumOrUnavailable(context) && (exercise.dbExercise.custom == 0)) {
                    AppUtils.openUpgrade(activity, "Edit only custom warning")
                    return true
                }
                val intent = Intent(activity, ExerciseEditActivity::class.java)
                intent.putExtra("TRAINING_TYPE", trainingType)
                intent.putExtra("PARAM_EXERCISE", exercise.dbExercise)
                startActivity(intent)
            }
            1 -> {
                if (!PremiumPrefs.isPremiumOrUnavailable(context) && (exercise.dbExercise.custom == 0)) {
                    AppUtils.openUpgrade(activity, "Delete only custom warning")
                    return true
                }

                val builder = AlertDialog.Builder(activity)
                // Confirming does not remove the row; it archives the exercise through
                // archiveExercises and reloads so it drops out of the list.
                builder.setPositiveButton(resources.getString(R.string.general_yes)) { _, _ ->
                    val exercises = ArrayList<DBExercise>()
                    exercises.add(exercise.dbExercise)
                    archiveExercises(exercises)
                    refreshList()
                }
                builder.setNegativeButton(resources.getString(R.string.general_no)) { _, _ -> }
                builder.setMessage(resources.getString(R.string.exercise_list_screen_delete_dialog_msg))
                val dialog = builder.create()
                dialog.show()
            }
            2 -> {
                // Duplicating creates another custom exercise, so a user who is not premium and
                // already has one custom exercise of this type (count 1 or more) is sent to
                // upgrade.
                if (!PremiumPrefs.isPremiumOrUnavailable(context) && ExerciseRepository.getInstance(context).countCustomExercises(trainingType) > 0) {
                    AppUtils.openUpgrade(activity, "Max 1 custom warning [duplicate]")
                    return true
                }
                val intent = Intent(activity, ExerciseEditActivity::class.java)
                intent.putExtra("TRAINING_TYPE", trainingType)
                intent.putExtra("PARAM_EXERCISE", exercise.dbExercise)
                // The same exercise extra as an edit plus this flag tells the editor to make a
                // copy instead of changing the original.
                intent.putExtra("PARAM_DUPLICATE", true)
                startActivity(intent)
            }
        }

        return true
    }

    // ------------------------------------------------------------------
    // Options menu
    // ------------------------------------------------------------------

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        // Clearing first keeps items already in the menu from appearing twice when this menu is
        // inflated.
        menu.clear()
        inflater.inflate(R.menu.exercise_list_menu, menu)
        val helpMenuItem = menu.findItem(R.id.menuitem_Help)
        // Help is offered only for the two solfege types, the same ones that get the tonal info
        // dialog.
        helpMenuItem.isVisible =
            (trainingType == TrainingType.SOLFEGE_MELODY || trainingType == TrainingType.SOLFEGE_NOTE)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when {
            item.itemId == R.id.menuitem_Statistics -> {
                StatisticsFragment.show3(activity)
                return true
            }
            item.itemId == R.id.menuitem_sorting -> {
                SortPreferences.showSortDialog(this)
                return true
            }
            item.itemId == R.id.menuitem_Settings -> {
                requireActivity().invalidateOptionsMenu()
                val intent = Intent(activity, SettingsActivity::class.java)
                requireActivity().startActivity(intent)
                return true
            }
            item.itemId == R.id.menuitem_Help -> {
                HelpNavigator.showHelp(requireActivity())
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    // ------------------------------------------------------------------
    // Helpers
    // ------------------------------------------------------------------

    fun refreshList() {
        // Sorting runs before the maps are built, so the list order, and with it every position
        // getExerciseAt resolves, follows the chosen sort preference.
        val items = Exercise.loadExercisesByType(context, trainingType, false)
        SortPreferences.sortExercises(activity, items)
        this.items = buildListItems(requireContext(), items)
        // set up the listview/adapter
        val adapter = ExerciseListAdapter(
            activity,
            this.items,
            ExerciseListAdapter.ListDisplayMode.WITH_LASTSCORE_TEXT,
            AppUtils.getScreenWidthDp(activity) > 400
        )
        exerciseListView.adapter = adapter
        // A row click passes its position to openExercise, which resolves it through the same map
        // lookup as the context menu.
        exerciseListView.onItemClickListener = AdapterView.OnItemClickListener { _parent, _view, position, _id -> openExercise(position) }
        // Asks the activity to rebuild the options menu after each reload.
        requireActivity().invalidateOptionsMenu()
    }

    private fun buildListItems(context: Context, exercises: List<Exercise>): List<Map<String, Any>?> {
        val items: MutableList<Map<String, Any>?> = ArrayList()
        for (exercise in exercises) {
            val listItem: MutableMap<String, Any> = HashMap()

            // Titled exercises show their localized title and description; untitled ones fall back
            // to main and sub text. Both are parsed as HTML into styled text.
            if (exercise.hasTitle()) {
                listItem["DATA_KEY_TITLE"] =
                    Html.fromHtml(exercise.getLocalizedTitle(context))
                listItem["DATA_KEY_SUBTITLE"] =
                    Html.fromHtml(exercise.getDescriptionText(context, false))
            } else {
                listItem["DATA_KEY_TITLE"] =
                    Html.fromHtml(exercise.getMainText(context, true))
                listItem["DATA_KEY_SUBTITLE"] =
                    Html.fromHtml(exercise.getSubText(context, true))
            }
            // Builds a report of the last try for this exercise id, which supplies the score and
            // date shown on the row.
            val lastReport = ExerciseReport.create(
                context,
                ExerciseReport.Mode.EXERCISE_LAST_TRY,
                exercise.dbExercise.id,
                null
            )
            // The score appears only if a last try exists with at least one answer, so an empty
            // report never shows a percentage; a correctPercent of 75 is stored as "75%".
            if ((lastReport != null) && (lastReport.total > 0)) {
                listItem["DATA_KEY_LAST_SCORE"] = lastReport.correctPercent.toString() + "%"
                listItem["DATA_KEY_LAST_DATE"] = lastReport.date
            }
            // looked up again by getExerciseAt when an item is clicked
            listItem["EXERCISE"] = exercise
            items.add(listItem)
        }

        return items
    }

    private fun startAddExercise() {
        if (
            trainingType == TrainingType.THEORY_INTERVALS_IDENT ||
            trainingType == TrainingType.THEORY_INTERVAL_NUMBERS_IDENT ||
            trainingType == TrainingType.THEORY_SCALES_IDENT ||
            trainingType == TrainingType.THEORY_CHORDS_IDENT
        ) {
            AppUtils.createDialog(
                context,
                null,
                "Theory exercises can not be added, deleted or edited.",
                "OK",
                null
            )
            return
        }

        // Premium users skip the count; for others zero custom exercises lets the editor open and
        // one or more opens the upgrade screen.
        if (!PremiumPrefs.isPremiumOrUnavailable(context)) {
            val numCustom = ExerciseRepository.getInstance(context).countCustomExercises(trainingType)
            if (numCustom > 0) {
                AppUtils.openUpgrade(activity, "Max 1 custom warning")
                return
            }
        }

        // No exercise extra is passed, unlike edit and duplicate, so the editor starts from
        // nothing for this training type.
        val intent = Intent(activity, ExerciseEditActivity::class.java)
        intent.putExtra("TRAINING_TYPE", trainingType)
        startActivity(intent)
    }

    private fun openExercise(position: Int) {
        val exercise = getExerciseAt(position)

        ExerciseNavigator.navigateToExercise(this, requireActivity(), exercise)
    }

    private fun getExerciseAt(position: Int): Exercise {
        // The cast assumes the adapter returns the maps built in buildListItems, where the
        // Exercise sits under "EXERCISE".
        return (exerciseListView.getItemAtPosition(position) as Map<*, *>)["EXERCISE"] as Exercise
    }

    private fun archiveExercises(exercises: List<DBExercise>) {
        for (ex in exercises) {
            // Deletion is a soft delete: each exercise gets archived = 1 and a millisecond
            // timestamp and is saved, then a single resync is requested after the loop.
            ex.archived = 1
            ex.lastUpdateDate = Date().time
            ExerciseRepository.getInstance(context).updateExercise(ex)
        }
        AppSession.requestResync()
    }

    companion object
}
