package com.calrilia.eartraining;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.calrilia.eartraining.dao.DaoSession;
import com.calrilia.eartrainingpro.R;

import java.lang.reflect.Field;

import org.robolectric.Robolectric;

import app.db.ExerciseRepository;

/** Starts the app as the launcher does and taps through it, for the tests of the start path. */
public final class TestApp {

    private TestApp() {
    }

    public static MainActivity start() {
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

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
