package com.calrilia.eartraining;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calrilia.eartraining.dao.DaoSession;
import com.calrilia.eartrainingpro.R;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.db.ExerciseRepository;
import playstore.PlayStore;

/** Starts the app as the launcher does and taps through it, for the tests of the start path. */
public final class TestApp {

    private TestApp() {
    }

    public static MainActivity start() {
        // setup() takes the activity through create, start and resume; the idle then runs what
        // those steps posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    public static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Taps row {@code position} of the shown list with the id (rows carry no ids of their own). */
    public static void clickRow(View root, int listId, int position) {
        AdapterView<?> list = root.findViewById(listId);
        // The row view comes straight from the adapter, because rows have no ids; the listener
        // gets the same position and item id a tap would.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getItemIdAtPosition(position));
        idle();
    }

    /** Home -> Exercises -> row {@code typeRow} of the first tab (Standard): the exercise list. */
    public static ListView openExerciseList(MainActivity activity, int typeRow) {
        click(activity, R.id.buttonExercises);
        clickRow(activity.getWindow().getDecorView(), R.id.exercise_type_list_view, typeRow);
        return activity.findViewById(R.id.exercise_list_fragment_list);
    }

    /** The repository is one per process, each test has a new app data directory: drop the database opened before. */
    public static void freshDatabase() throws Exception {
        // Both fields are read by name, so renaming them in ExerciseRepository breaks this
        // reflection.
        Field instance = ExerciseRepository.class.getDeclaredField("instance");
        instance.setAccessible(true);
        ExerciseRepository previous = (ExerciseRepository) instance.get(null);
        if (previous != null) {
            Field session = ExerciseRepository.class.getDeclaredField("daoSession");
            session.setAccessible(true);
            ((DaoSession) session.get(previous)).getDatabase().close();
        }
        instance.set(null, null);
    }

    /** The Play Store on the device: the package manager resolves the billing library's bind intent to the store's billing service, whose binder bindService hands over. */
    public static PlayStore installPlayStore() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName service = new ComponentName(PlayStore.PACKAGE, PlayStore.class.getName());
        // The service and its filter for BIND_ACTION must be registered first, so the package
        // manager resolves the bind intent.
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(service);
        shadowOf(app.getPackageManager()).addIntentFilterForService(service, new IntentFilter(PlayStore.BIND_ACTION));
        PlayStore store = new PlayStore();
        Intent bind = new Intent(PlayStore.BIND_ACTION).setPackage(PlayStore.PACKAGE).setComponent(service);
        // The store is handed over only for an intent equal to this one, with the same action,
        // package and component.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, service, store);
        return store;
    }

    public static void idle() {
        // Runs only the tasks queued on the main looper; background threads are not waited for.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
