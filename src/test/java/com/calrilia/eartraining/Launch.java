package com.calrilia.eartraining;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;

/**
 * Starts the app (Application + MainActivity) under Robolectric outside of a test run.
 * Commands come from the arguments, or from standard input with "-":
 *   dump | course CODE [NAME] (the server side adds a teacher's course) | click ID or TEXT (a row showing TEXT, e.g. a setting) | item LIST N | clickin ID N | type ID TEXT | menu ID
 *   | back | shot FILE.png | idle MS | wait MS | quit
 * IDs are resource entry names ("start"), or "android:id/button1" for framework ids (dialog buttons).
 * Screens the app starts are followed; back returns to the screen below.
 * The server side's teacher and service: exercise CODE GROUP TYPE PARAMS TITLE (the course's teacher adds an exercise to
 * GROUP), dayexercise TYPE PARAMS TITLE (today's exercise of the day); TYPE is an Exercise.TrainingType name (INTERVALS),
 * PARAMS the app's parameter string. Commands are separated by "; " (a ';' inside a word, as in PARAMS, stays).
 */
public final class Launch {
    public static void main(String[] args) {
        // AppRunner runs in Robolectric's sandbox class loader (its own copy of every class): hand over via a system property
        System.setProperty("launch.commands", args.length > 0 ? String.join(" ", args) : System.getProperty("launch", "dump"));
        Result r = new JUnitCore().run(AppRunner.class);
        r.getFailures().forEach(f -> { System.err.println(f.getTestHeader()); f.getException().printStackTrace(); });
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
