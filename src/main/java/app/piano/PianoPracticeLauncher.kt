/*
 * Shows a practice piano screen in which a full piano view and a small scroll piano view are
 * linked to each other. show swaps this fragment into the main container and puts it on the back
 * stack, and onCreateView inflates the layout and wires the two views together.
 * onCreateOptionsMenu empties the menu, and onResume sets the title, clears the subtitle and sets
 * the piano height to 200 dp.
 */
package app.piano

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import app.util.AppUtils
import com.calrilia.eartraining.training.pianoview.PianoView
import com.calrilia.eartraining.training.pianoview.SmallScrollPianoView
import com.calrilia.eartrainingpro.R

class PianoPracticeLauncher : Fragment() {

    companion object {
        fun show(activity: FragmentActivity) {
            val fragment = PianoPracticeLauncher()
            val transaction = activity.supportFragmentManager.beginTransaction()
            // Put the fragment into the main container
            transaction.replace(R.id.main_fragment, fragment)
            // Lets the back button return to the previous fragment.
            transaction.addToBackStack(null)
            transaction.commit()
        }
    }

    private fun adjustPianoHeight() {
        val pianoView: PianoView =  requireView().findViewById(R.id.pianoVIew)
        // Assumes the piano's parent is a LinearLayout; any other parent type makes this cast
        // throw.
        val layoutParams = (pianoView.layoutParams as LinearLayout.LayoutParams)
        layoutParams.height = AppUtils.dpToPx(200, requireActivity())
        pianoView.layoutParams = layoutParams
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Works with the menu clear below so that this screen shows no options items.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        menu.clear()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.practice_piano_fragment, container, false)

        val pianoView = view.findViewById<PianoView>(R.id.pianoVIew)
        val smallScrollPianoView = view.findViewById<SmallScrollPianoView>(R.id.smallScrollPianoView)
        // Each view gets a reference to the other, so both must be found in the inflated layout.
        pianoView.setSmallScrollPiano(smallScrollPianoView)
        smallScrollPianoView.setPianoView(pianoView)

        return view
    }

    override fun onResume() {
        super.onResume()
        requireActivity().setTitle("Practice piano")

        // Clear an action bar setting
        val activity = activity as AppCompatActivity
        // Throws if the activity has no support action bar.
        activity.supportActionBar!!.setSubtitle(null)

        // Adjust piano height now that view is ready
        adjustPianoHeight()
    }
}
