package com.calrilia.eartraining;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app (Application + MainActivity) under Robolectric outside of a test run.
 * Commands come from the arguments, or from standard input with "-":
 *   dump (with the text of a Toast shown since the last dump) | course CODE [NAME] (the server side adds a teacher's course)
 *   | click ID or TEXT (a row showing TEXT, e.g. a setting or a context menu's item) | item LIST N | clickin ID N | type ID TEXT | menu ID
 *   | longclick LIST N or longclick ID|TEXT (opens a context menu) | select ID N (a Spinner's pick) | scroll ID N (row N on screen)
 *   | tap ID X Y (a touch at X,Y pixels in the view) | grant (the permission asked for) | sing HZ MS (the microphone hears a tone)
 *   | back | shot FILE.png (at the window's size) | idle MS | wait MS | quit
 * Where several views share an id (the pages of a pager), the one on screen is taken.
 * IDs are resource entry names ("start"), or "android:id/button1" for framework ids (dialog buttons).
 * Screens the app starts are followed; back returns to the screen below.
 * The server side's teacher and service: exercise CODE GROUP TYPE PARAMS TITLE (the course's teacher adds an exercise to
 * GROUP), dayexercise TYPE PARAMS TITLE (today's exercise of the day); TYPE is an Exercise.TrainingType name (INTERVALS),
 * PARAMS the app's parameter string. The Play Store's console: product ID TYPE PRICE CURRENCY TITLE (a product of the
 * catalog). Commands are separated by "; " (a ';' inside a word, as in PARAMS, stays).
 */
public final class Launch {
    public static void main(String[] args) {
        // AppRunner runs in Robolectric's sandbox class loader (its own copy of every class): hand over via a system property
        System.setProperty("launch.commands", args.length > 0 ? String.join(" ", args) : System.getProperty("launch", "dump"));
        // AppRunner runs as a JUnit test so the Robolectric runner builds the sandbox and starts
        // the app.
        Result r = new JUnitCore().run(AppRunner.class);
        r.getFailures().forEach(f -> { System.err.println(f.getTestHeader()); f.getException().printStackTrace(); });
        // Any failure gives exit code 1, so a calling script can tell a failed run.
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
