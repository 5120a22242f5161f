package app.analytics

import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.app.ActionBar
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.calrilia.eartraining.AboutActivity
import com.calrilia.eartraining.inappbilling.UpgradeActivity
import com.calrilia.eartrainingpro.R
import app.exercise.list.ExerciseGroupTabsFragment
import app.exercise.ofday.ExerciseOfDayLoader
import app.exercise.ofday.ExerciseOfDayNavigator
import app.exercise.ui.ExerciseAvailability
import app.exercise.ui.ExerciseGroupListFragment
import app.learn.LearnTopicsListFragment
import app.settings.PremiumPrefs
import app.statistics.StatisticsFragment
import app.sync.AppPreferences
import app.util.AppUtils

/**
 * Home screen fragment whose buttons swap other fragments into R.id.main_fragment, open other
 * activities or load the exercise of the day.
 */
class HomeScreenFragment : Fragment() {

    /**
     * These lateinit views are assigned in onCreateView, so onResume and updateClassButton depend
     * on onCreateView having run first.
     */
    private lateinit var upgradeButton : Button
    private lateinit var upgradeLayout : FrameLayout
    private lateinit var classButton : Button
    private lateinit var logoImage : ImageView

    /**
     * Cancellation state shared by the dialog callback and the background ConnectionTask. The flag
     * is volatile because it is written by the dialog's cancel callback and read by the polling
     * thread. Only onCancel can set it.
     */
    private inner class ExerciseOfDayProgress : AppUtils.Callback {
        @Volatile var cancelled = false
            private set
        /**
         * Assigned in startExerciseOfDay before the worker thread starts, because ConnectionTask
         * dereferences it with !!.
         */
        var dialog: AlertDialog? = null

        override fun onCancel() {
            cancelled = true
        }
    }

    // Waits until the exercise of the day is loaded or cancelled, then opens it or reports the error
    private inner class ConnectionTask: Runnable {
        /**
         * Runs on its own thread and polls every 50 ms instead of waiting on a signal. The loop
         * exits when the exercise arrives, when the loader is cancelled or when the user cancels
         * the dialog.
         */
        override fun run() {

            while (exerciseOfDayLoader!!.exerciseOfDay == null && !exerciseOfDayLoader!!.cancelled &&
                !progressHolder!!.cancelled) {
                try {
                    // An interrupt is swallowed, so the loop simply keeps polling until one of its
                    // exit conditions holds.
                    Thread.sleep(50)
                } catch (ignored: InterruptedException) { }
            }
            // The progress dialog is closed on every exit path, before the outcome is checked.
            progressHolder!!.dialog!!.cancel()
            // A user cancel ends the task silently, with no navigation and no error dialog.
            if (progressHolder!!.cancelled) {
                return
            }
            // Both a cancelled loader and a missing exercise lead to the error dialog in the else
            // branch.
            if (!exerciseOfDayLoader!!.cancelled && exerciseOfDayLoader!!.exerciseOfDay != null) {
                ExerciseOfDayNavigator.navigate(this@HomeScreenFragment, this@HomeScreenFragment.activity, exerciseOfDayLoader)
            } else {
                // The activity can be null once the fragment is detached, and then nothing is
                // shown.
                val activity : Activity? = this@HomeScreenFragment.activity
                if (activity != null) {
                    activity.runOnUiThread {
                        // The activity is read again inside the posted block, because the fragment
                        // may detach between posting and running. A null activity returns without
                        // a dialog.
                        val currentActivity : Activity? = this@HomeScreenFragment.activity
                        val resources : Resources = currentActivity?.resources ?: return@runOnUiThread
                        AppUtils.createDialog(currentActivity,
                            resources.getString(R.string.exercise_of_the_day_title),
                            resources.getString(R.string.server_connection_error),
                            resources.getString(R.string.general_ok),
                            null)
                    }
                }
            }
        }
    }
    /**
     * Both fields are replaced on each startExerciseOfDay call and read with !! in ConnectionTask,
     * so they must be set before that thread starts.
     */
    private var exerciseOfDayLoader : ExerciseOfDayLoader? = null
    private var progressHolder : ExerciseOfDayProgress? = null

    private fun openAbout()
    {
        //for analytics
        Analytics.getInstance(context).logCustom("Home Screen", "FollowUs", "clicked")
        AboutActivity.openFacebook(activity)
    }

    private fun shareApp() {
        StatisticsFragment.show3(activity)
    }


    private fun openUpgrade() {
        startActivity(Intent(activity, UpgradeActivity::class.java))
    }

    /**
     * Called from onCreateView and again from onResume, so the label and visibility follow the
     * current course and availability after the user returns to this screen.
     */
    private fun updateClassButton() {
        if (ExerciseAvailability.isAvailable(context)) {
            classButton.text = AppPreferences.getCourseName(context)
            classButton.setOnClickListener{openClasses()}
            classButton.visibility = View.VISIBLE
        } else {
            classButton.visibility = View.GONE
        }
    }


    /**
     * Each open method replaces the main container and adds the change to the back stack, so
     * pressing Back returns to this home screen.
     */
    private fun openExercises() {
        val frag = ExerciseGroupTabsFragment()
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_fragment, frag).addToBackStack(null).commit()
    }

    private fun openClasses() {
        val frag = ExerciseGroupListFragment()
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_fragment, frag).addToBackStack(null).commit()
    }

    private fun openCourses() {
        val frag = LearnTopicsListFragment()
        val transaction = requireActivity().supportFragmentManager.beginTransaction()
        transaction.replace(R.id.main_fragment, frag).addToBackStack(null).commit()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater,
                              container: ViewGroup?,
                              savedInstanceState: Bundle?): View {
        // attachToRoot is false because the fragment manager attaches the view. The cast throws if
        // the layout's root is not a RelativeLayout.
        val rootView = inflater.inflate(R.layout.home_screen_fragment, container, false)
        rootView as RelativeLayout

        upgradeButton = rootView.findViewById(R.id.upgradeBtn)
        upgradeLayout = rootView.findViewById(R.id.upgradeLayout)
        val followUsButton : Button = rootView.findViewById(R.id.followUsButton)
        val followUsLayout : FrameLayout = rootView.findViewById(R.id.followUsLayout)
        classButton = rootView.findViewById(R.id.buttonClass)
        val buttonExercises : Button = rootView.findViewById(R.id.buttonExercises)
        val buttonExOfDay : Button = rootView.findViewById(R.id.buttonExOfDay)
        val buttonCourses : Button = rootView.findViewById(R.id.buttonCourses)
        val buttonStatistics : Button = rootView.findViewById(R.id.buttonStatistics)
        logoImage = rootView.findViewById(R.id.imageViewLogo)

        upgradeButton.setOnClickListener{ openUpgrade() }
        upgradeLayout.setOnClickListener{ openUpgrade() }
        followUsButton.setOnClickListener{ openAbout() }
        followUsLayout.setOnClickListener{ openAbout() }
        buttonExercises.setOnClickListener{ openExercises() }
        buttonExOfDay.setOnClickListener { startExerciseOfDay() }
        buttonCourses.setOnClickListener{ openCourses() }
        // The statistics button is wired to shareApp, which calls StatisticsFragment.show3.
        buttonStatistics.setOnClickListener{ shareApp() }

        updateClassButton()

        return rootView
    }

    override fun onResume() {
        super.onResume()

        // Screen state is refreshed on every resume, because premium status, course availability
        // and the startup flag can change while another screen is shown.
        Analytics.getInstance(context).logScreen("HomeScreenFragment")

        requireActivity().title = resources.getString(R.string.app_name)
        val activity : AppCompatActivity = requireActivity() as AppCompatActivity
        val actionBar : ActionBar? = activity.supportActionBar
        // Clears any custom action-bar view another screen may have set.
        actionBar?.setCustomView(null)

        // Runs before the logo check below, which reads classButton's visibility.
        updateClassButton()

        if (PremiumPrefs.isPremiumOrUnavailable(context)) {
            upgradeLayout.visibility = View.GONE
            upgradeButton.visibility = View.GONE
        } else {
            upgradeLayout.visibility = View.VISIBLE
            upgradeButton.visibility = View.VISIBLE
        }
        // The logo hides on short screens. For example, 400 dp always hides it, and 500 dp hides
        // it only while the class button is visible. At 600 dp it is shown.
        var h : Int = AppUtils.getScreenHeightDp(activity)
        if (h < 450) {
            logoImage.visibility = View.GONE
        } else if (h < 550 && classButton.visibility == View.VISIBLE) {
            logoImage.visibility = View.GONE
        } else {
            logoImage.visibility = View.VISIBLE
        }

        if (AppPreferences.isCourseShownOnStartup(context)) {
            // open the class page only once
            AppPreferences.saveCourseShowOnStartup(context, false)
            openClasses()
        }
    }

    /**
     * If the loader already holds an exercise, it navigates at once. Otherwise it shows a
     * cancellable progress dialog and starts a thread that waits for the load.
     */
    fun startExerciseOfDay() {
        exerciseOfDayLoader = ExerciseOfDayLoader.getInstance(activity)
        if (exerciseOfDayLoader!!.exerciseOfDay != null) {
            ExerciseOfDayNavigator.navigate(this, activity, exerciseOfDayLoader)
        } else {
            // A fresh holder for each attempt means a cancel from an earlier dialog cannot stop
            // this one.
            progressHolder = ExerciseOfDayProgress()
            val dialog = AppUtils.createDialog(activity,
                requireActivity().resources.getString(R.string.exercise_of_the_day_title),
                "Connecting to server...",
                requireActivity().resources.getString(R.string.general_cancel), progressHolder)
            progressHolder!!.dialog = dialog
            // A new thread is started on every tap that finds no cached exercise.
            val thread = Thread(ConnectionTask())
            thread.start()
        }
    }

    companion object
}
