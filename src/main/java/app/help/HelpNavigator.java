package app.help;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.calrilia.eartrainingpro.R;

/**
 * Help of the solfege exercise lists (their options menu): how notes are named in a key.
 */
public abstract class HelpNavigator {

    public static void showHelp(FragmentActivity activity) {
        // A null listener on OK just closes the dialog.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.help_solfege_title)
                .setMessage(R.string.help_solfege_text)
                .setPositiveButton(R.string.general_ok, null)
                .show();
    }
}
