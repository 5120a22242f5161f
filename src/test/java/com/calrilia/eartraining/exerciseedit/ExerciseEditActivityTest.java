package com.calrilia.eartraining.exerciseedit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.calrilia.eartraining.DeviceAudioTrack;
import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.TestApp;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartrainingpro.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.exercise.Exercise.TrainingType;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceAudioTrack.class) // a started exercise plays its question
public class ExerciseEditActivityTest {

    private Context context;

    @Before
    public void freshDatabase() throws Exception {
        // Each test gets a new app data directory; drop the repository opened on the previous one.
        TestApp.freshDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * The extra keys must match the ones the editor reads. The exercise is added only when editing
     * or duplicating, and the flag only when true.
     */
    private ActivityController<ExerciseEditActivity> controller(TrainingType type, DBExercise exercise, boolean duplicate) {
        Intent intent = new Intent(context, ExerciseEditActivity.class);
        intent.putExtra("TRAINING_TYPE", type);
        if (exercise != null) intent.putExtra("PARAM_EXERCISE", exercise);
        if (duplicate) intent.putExtra("PARAM_DUPLICATE", true);
        return Robolectric.buildActivity(ExerciseEditActivity.class, intent).setup();
    }

    private ExerciseEditActivity start(TrainingType type, DBExercise exercise, boolean duplicate) {
        ExerciseEditActivity activity = controller(type, exercise, duplicate).get();
        idle();
        return activity;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void name(ExerciseEditActivity activity, String name) {
        ((EditText) activity.findViewById(R.id.exercise_edit_fragment_edit_name)).setText(name);
    }

    /** Taps the checkbox rows of the editor's list. */
    private static void tapRows(ExerciseEditActivity activity, int... rows) {
        ListView list = activity.findViewById(R.id.exercise_edit_fragment_list);
        for (int row : rows) {
            // Each tap builds its row afresh from the adapter, so the effect shows only in the
            // editor's data, such as the stored params.
            list.getAdapter().getView(row, null, list).performClick();
        }
    }

    private static void menu(ExerciseEditActivity activity, int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    private List<DBExercise> customs(TrainingType type) {
        return ExerciseRepository.getInstance(context).queryExercises(type, false, false, null, true);
    }

    private DBExercise saved(TrainingType type, String title, String params) {
        DBExercise exercise = new DBExercise();
        exercise.setTitle(title);
        // The type is stored as its ordinal; custom 1 and archived 0 put it among the exercises
        // that customs() counts.
        exercise.setTrainingType(type.ordinal());
        exercise.setCustom(1);
        exercise.setArchived(0);
        exercise.setParams(params);
        // The insert fills in the id that the tests read back with getId().
        ExerciseRepository.getInstance(context).insertExercise(exercise);
        return exercise;
    }

    /** Done refuses the selection: an alert, nothing stored, the screen stays. */
    private void assertRefused(ExerciseEditActivity activity, TrainingType type) {
        int before = customs(type).size();
        // Cleared so that an alert shown earlier cannot satisfy the check below.
        ShadowAlertDialog.reset();
        menu(activity, R.id.menuitem_Done);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        // A refused Done must leave the count unchanged, not merely add no visible row.
        assertEquals(before, customs(type).size());
        assertFalse(activity.isFinishing());
    }

    /** Done stores the one custom exercise of the type and closes the screen. */
    private DBExercise assertCreated(ExerciseEditActivity activity, TrainingType type, String title) {
        menu(activity, R.id.menuitem_Done);
        assertTrue(activity.isFinishing());
        List<DBExercise> list = customs(type);
        // Exactly one custom exercise: a second one would mean Done stored twice or kept an older
        // one.
        assertEquals(1, list.size());
        assertEquals(title, list.get(0).getTitle());
        return list.get(0);
    }

    @Test
    public void intervalExerciseAddedFromTheListIsListedAndStarts() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TestApp.idle();
        ListView list = TestApp.openExerciseList(main.get(), 0);
        int count = list.getCount();
        TestApp.click(main.get(), R.id.exercise_list_fragment_add_button);
        // The editor is built by hand from the intent the list sent, while the list activity is
        // paused and stopped as if it were covered.
        Intent add = shadowOf(main.get()).getNextStartedActivity();
        main.pause().stop();

        ExerciseEditActivity activity = Robolectric.buildActivity(ExerciseEditActivity.class, add).setup().get();
        idle();
        name(activity, "Thirds");
        tapRows(activity, 3, 4);
        DBExercise created = assertCreated(activity, TrainingType.INTERVALS, "Thirds");
        // Rows 3 and 4 tapped show up as "3,4" in the stored params.
        assertEquals("1;0;3,4", created.getParams());

        // Coming back to the list must reload it, so the new exercise adds one row.
        main.restart().start().resume();
        TestApp.idle();
        list = main.get().findViewById(R.id.exercise_list_fragment_list);
        assertEquals(count + 1, list.getCount());
        int row = -1;
        for (int i = 0; i < list.getCount(); i++) {
            // Each row item is a map that holds its Exercise under "EXERCISE".
            Exercise exercise = (Exercise) ((Map<?, ?>) list.getItemAtPosition(i)).get("EXERCISE");
            if ("Thirds".equals(exercise.getDbExercise().getTitle())) row = i;
        }
        assertTrue(row >= 0);

        // and it starts
        TestApp.clickRow(main.get().getWindow().getDecorView(), R.id.exercise_list_fragment_list, row);
        android.app.Dialog startDialog = ShadowDialog.getLatestDialog();
        startDialog.findViewById(R.id.radioInputMethodButtons).performClick();
        startDialog.findViewById(R.id.btnStartExercise).performClick();
        TestApp.idle();
        Fragment training = main.get().getSupportFragmentManager().findFragmentByTag("TrainingFragment");
        assertNotNull(training);
        assertTrue(training.isResumed());
        main.pause().stop().destroy();
    }

    @Test
    public void intervalsNeedTwoCheckedAndCancelStoresNothing() {
        ExerciseEditActivity activity = start(TrainingType.INTERVALS, null, false);
        name(activity, "One");
        // A single checked interval is not enough for Done.
        tapRows(activity, 5);
        assertRefused(activity, TrainingType.INTERVALS);

        menu(activity, R.id.menuitem_Cancel);
        assertTrue(activity.isFinishing());
        assertEquals(0, customs(TrainingType.INTERVALS).size());
    }

    @Test
    public void editUpdatesInPlaceUntilResultsExistThenArchivesAndInserts() {
        DBExercise exercise = saved(TrainingType.INTERVALS, "Mine", "1;0;3,4");
        long id = exercise.getId();

        ExerciseEditActivity activity = start(TrainingType.INTERVALS, exercise, false);
        // With no results yet, the edit updates the same row: still one custom exercise, same id,
        // row 7 added.
        tapRows(activity, 7);
        menu(activity, R.id.menuitem_Done);
        assertEquals(1, customs(TrainingType.INTERVALS).size());
        assertEquals("1;0;3,4,7", ExerciseRepository.getInstance(context).loadExercise(id).getParams());

        // Once a result exists, editing must leave the used version unchanged.
        addResult(id);

        activity = start(TrainingType.INTERVALS, ExerciseRepository.getInstance(context).loadExercise(id), false);
        // Row 3 is unchecked here. The old row is archived with its params unchanged, and a new
        // row with a new id gets "1;0;4,7".
        tapRows(activity, 3);
        menu(activity, R.id.menuitem_Done);
        DBExercise old = ExerciseRepository.getInstance(context).loadExercise(id);
        assertEquals(Integer.valueOf(1), old.getArchived());
        assertEquals("1;0;3,4,7", old.getParams());
        List<DBExercise> list = customs(TrainingType.INTERVALS);
        assertEquals(1, list.size());
        assertNotEquals(id, (long) list.get(0).getId());
        assertEquals("1;0;4,7", list.get(0).getParams());
    }

    private void addResult(long exerciseId) {
        DBExerciseResult result = new DBExerciseResult();
        result.setExerciseId(exerciseId);
        result.setDate(new Date());
        result.setDuration(60);
        ExerciseRepository.getInstance(context).insertResultWithDetails(result, new ArrayList<>());
    }

    @Test
    public void editKeptOverRecreationStillArchivesTheUsedVersion() {
        DBExercise exercise = saved(TrainingType.INTERVALS, "Mine", "1;0;3,4");
        long id = exercise.getId();
        addResult(id);

        ActivityController<ExerciseEditActivity> controller = controller(TrainingType.INTERVALS, exercise, false);
        idle();
        tapRows(controller.get(), 7);
        // The checked row must survive recreation, and Done must still archive the stored
        // "1;0;3,4", not the edited state.
        controller.recreate();
        idle();
        menu(controller.get(), R.id.menuitem_Done);
        DBExercise old = ExerciseRepository.getInstance(context).loadExercise(id);
        assertEquals(Integer.valueOf(1), old.getArchived());
        assertEquals("1;0;3,4", old.getParams());
        assertEquals("1;0;3,4,7", customs(TrainingType.INTERVALS).get(0).getParams());
    }

    @Test
    public void duplicateIsStoredAsNewExercise() {
        DBExercise exercise = saved(TrainingType.INTERVALS, "Mine", "1;0;3,4");
        long id = exercise.getId();
        ExerciseEditActivity activity = start(TrainingType.INTERVALS, exercise, true);
        name(activity, "Copy");
        menu(activity, R.id.menuitem_Done);

        // A duplicate never touches the source: two customs, and the original keeps its title.
        assertEquals(2, customs(TrainingType.INTERVALS).size());
        assertEquals("Mine", ExerciseRepository.getInstance(context).loadExercise(id).getTitle());
        // The copy is second in the query's order.
        assertEquals("Copy", customs(TrainingType.INTERVALS).get(1).getTitle());
        assertEquals("1;0;3,4", customs(TrainingType.INTERVALS).get(1).getParams());
    }

    @Test
    public void chordEditorNeedsTwoChords() {
        ExerciseEditActivity activity = start(TrainingType.CHORDS, null, false);
        name(activity, "Triads");
        tapRows(activity, 0);
        // One chord is refused; the second tap below makes Done succeed.
        assertRefused(activity, TrainingType.CHORDS);
        tapRows(activity, 1);
        DBExercise created = assertCreated(activity, TrainingType.CHORDS, "Triads");
        // The stored params must build an exercise that can produce a question, not just pass the
        // editor's check.
        assertNotNull(Exercise.createExercise(created).nextQuestion(context, Integer.MAX_VALUE));
    }

    @Test
    public void scaleEditorNeedsTwoScales() {
        ExerciseEditActivity activity = start(TrainingType.SCALES, null, false);
        name(activity, "Modes");
        tapRows(activity, 0);
        assertRefused(activity, TrainingType.SCALES);
        tapRows(activity, 1);
        DBExercise created = assertCreated(activity, TrainingType.SCALES, "Modes");
        assertNotNull(Exercise.createExercise(created).nextQuestion(context, Integer.MAX_VALUE));
    }

    @Test
    public void melodyEditorNeedsTwoIntervals() {
        ExerciseEditActivity activity = start(TrainingType.MELODIES, null, false);
        name(activity, "Steps");
        tapRows(activity, 1);
        assertRefused(activity, TrainingType.MELODIES);
        tapRows(activity, 2);
        DBExercise created = assertCreated(activity, TrainingType.MELODIES, "Steps");
        // The exact params string is pinned so a change in the melody format shows up here.
        assertEquals("1;2,3;1", created.getParams());
    }

    @Test
    public void rhythmEditorAddsNotesThroughItsDialog() {
        ExerciseEditActivity activity = start(TrainingType.RHYTHM_DICTATION, null, false);
        name(activity, "Beats");
        addNote(activity);
        // A single note is refused; a second note makes Done succeed.
        assertRefused(activity, TrainingType.RHYTHM_DICTATION);
        addNote(activity);
        DBExercise created = assertCreated(activity, TrainingType.RHYTHM_DICTATION, "Beats");
        assertNotNull(Exercise.createExercise(created).nextQuestion(context, Integer.MAX_VALUE));
    }

    @Test
    public void chordProgressionEditorAddsAndDeletesChords() {
        ExerciseEditActivity activity = start(TrainingType.CHORD_PROGRESSIONS, null, false);
        name(activity, "Cadence");
        for (int degree : new int[]{0, 5, 7}) {
            activity.findViewById(R.id.exercise_edit_fragment_chord_progs_add_button).performClick();
            idle();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            ((Spinner) dialog.findViewById(R.id.spinnerChordDegree1)).setSelection(degree);
            dialog.findViewById(R.id.btnOK).performClick();
            idle();
        }
        ListView list = activity.findViewById(R.id.exercise_edit_fragment_list);
        assertEquals(3, list.getCount());

        // Tapping a row asks whether to delete it; the positive button confirms.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        idle();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(2, list.getCount());
        // The row after the deleted one moves up into position 1.
        assertEquals("V", list.getItemAtPosition(1).toString());

        DBExercise created = assertCreated(activity, TrainingType.CHORD_PROGRESSIONS, "Cadence");
        assertNotNull(Exercise.createExercise(created).nextQuestion(context, Integer.MAX_VALUE));
    }

    private static void addNote(ExerciseEditActivity activity) {
        activity.findViewById(R.id.exercise_edit_fragment_rhythmdict_add_note).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOK).performClick();
        idle();
    }

    @Test
    public void everyEditorSavesWhatItLoads() {
        TrainingType[] types = {TrainingType.INTERVALS, TrainingType.CHORDS, TrainingType.SCALES,
                TrainingType.MELODIES, TrainingType.CHORD_PROGRESSIONS, TrainingType.SOLFEGE_NOTE,
                TrainingType.SOLFEGE_MELODY, TrainingType.SING_INTERVAL,
                TrainingType.RHYTHM_DICTATION, TrainingType.TONAL_MELODIES};
        for (TrainingType type : types) {
            DBExercise source = ExerciseRepository.getInstance(context).queryExercises(type, false, false, null, false).get(0);
            // a copy of the built-in, then a copy of that copy: both store the same params
            for (int copies = 1; copies <= 2; copies++) {
                // Duplicating needs no edits: Done on an unchanged copy must store what was
                // loaded.
                ExerciseEditActivity activity = start(type, source, true);
                menu(activity, R.id.menuitem_Done);
                assertTrue(type.name(), activity.isFinishing());
                List<DBExercise> list = customs(type);
                assertEquals(type.name(), copies, list.size());
                // The newest copy becomes the source, so the second round copies a custom exercise
                // rather than the built-in.
                source = list.get(copies - 1);
            }
            // The first copy and the copy of the copy must store the same params.
            assertEquals(type.name(), customs(type).get(0).getParams(), source.getParams());
        }
    }

    @Test
    public void chordInversionsHaveNoEditor() {
        // This type has no editor: the activity finishes as soon as it starts.
        assertTrue(start(TrainingType.CHORD_INVERSIONS, null, false).isFinishing());
    }
}
