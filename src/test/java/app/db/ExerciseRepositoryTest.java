package app.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import androidx.preference.PreferenceManager;

import app.exercise.Exercise;
import app.exercise.Exercise.TrainingType;
import app.exercise.Question;
import app.settings.TrainingSettings;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;

import com.calrilia.eartraining.TestApp;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import training.ResultReport;

import java.util.Date;
import java.util.List;

/**
 * Tests run against a fresh app database that ExerciseRepository.getInstance seeds with the
 * built-in exercises.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseRepositoryTest {

    private Context context;

    @Before
    public void freshDatabase() throws Exception {
        // Each test gets a new app data directory; drop the instance opened on the previous one.
        TestApp.freshDatabase();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void freshDatabaseListsBuiltInExercisesOfEveryTrainingType() {
        ExerciseRepository repository = ExerciseRepository.getInstance(context);
        // Number of built-in exercises after seeding a fresh database. It changes whenever the
        // seed changes.
        assertEquals(143, repository.countExercises());
        for (TrainingType type : TrainingType.values()) {
            List<Exercise> list = Exercise.loadExercisesByType(context, type, false);
            assertFalse(type.name(), list.isEmpty());
            for (Exercise exercise : list) {
                assertEquals(type, exercise.getType());
                assertFalse(exercise.isCustom());
                // lesson exercises are reached through their lesson, not the list
                assertNull(exercise.getDbExercise().getLearnModeId());
            }
        }
        // Learn mode 6 belongs to an intervals exercise, which the list above never shows.
        assertEquals(TrainingType.INTERVALS.ordinal(), repository.getExerciseByLearnMode(6).getTrainingType());
    }

    @Test
    public void anInstallFromBeforeTheVersionedSeedRunsEveryUpgradeStep() {
        // such installs only have the "DB inited" flag, which counts as version 1
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean("KEY_EXERCISES_DB_INITED", true).commit();
        assertEquals(1, TrainingSettings.getPredefExercisesVersion(context));

        ExerciseRepository repository = ExerciseRepository.getInstance(context);

        // getInstance runs the upgrade steps from version 1 up to 18, and these types must then
        // have exercises.
        assertEquals(18, TrainingSettings.getPredefExercisesVersion(context));
        for (TrainingType type : new TrainingType[]{TrainingType.SCALES, TrainingType.CHORD_INVERSIONS,
                TrainingType.SOLFEGE_NOTE, TrainingType.RHYTHM_DICTATION, TrainingType.THEORY_SCALES_IDENT})
            assertFalse(type.name(), repository.queryExercises(type, false, false, null, null).isEmpty());
    }

    @Test
    public void savedResultWithDetailsReadsBack() {
        ExerciseRepository repository = ExerciseRepository.getInstance(context);
        Exercise exercise = Exercise.loadExercisesByType(context, TrainingType.INTERVALS, false).get(0);
        DBExercise dbExercise = exercise.getDbExercise();
        Date sessionDate = new Date();
        ResultReport report = new ResultReport();
        // Integer.MAX_VALUE puts no limit on the question, as for most types in
        // ExerciseQuestionTest.
        Question question = exercise.nextQuestion(context, Integer.MAX_VALUE);
        report.recordAnswer(question.getChoice(), true, 1);
        // A null last argument makes a new result row.
        DBExerciseResult result = repository.saveResult(null, dbExercise, sessionDate, report, null);

        // the next answer updates the same result and rewrites its details
        report.recordAnswer(question.getChoice(), false, 1);
        // Passing the saved result updates that row instead of adding one.
        assertEquals(result.getId(), repository.saveResult(null, dbExercise, sessionDate, report, result).getId());

        List<DBExerciseResult> results = repository.getResultsForExercise(dbExercise.getId());
        assertEquals(1, results.size());
        assertEquals(sessionDate, results.get(0).getDate());
        assertEquals(result.getId(), repository.getLatestResultForExercise(dbExercise.getId()).getId());
        assertEquals(1, repository.getResultsOnDate(sessionDate).size());
        // One day earlier (24 * 3600 * 1000 = 86 400 000 ms) finds nothing.
        assertTrue(repository.getResultsOnDate(new Date(sessionDate.getTime() - 24 * 3600 * 1000L)).isEmpty());

        List<DBExerciseResultDetail> details = repository.getDetailsForResult(repository.loadResult(result.getId()));
        assertEquals(1, details.size());
        assertEquals(question.getChoice().getCode(), details.get(0).getMusicElement());
        // Details add up per choice. The same choice answered right once and wrong once gives one
        // row with 1 correct and 1 incorrect.
        assertEquals(1, details.get(0).getCorrect());
        assertEquals(1, details.get(0).getIncorrect());
        assertEquals(1, repository.getResultDetailsOnDate(sessionDate).size());
    }

    @Test
    public void latestResultIsTheOneWithTheLatestDate() {
        ExerciseRepository repository = ExerciseRepository.getInstance(context);
        Exercise exercise = Exercise.loadExercisesByType(context, TrainingType.CHORDS, false).get(0);
        ResultReport report = new ResultReport();
        report.recordAnswer(exercise.nextQuestion(context, Integer.MAX_VALUE).getChoice(), true, 1);
        // Saved first but dated later (2 000 000 000 000 ms against 1 000 000 000 000 ms since the
        // epoch). "Latest" must therefore follow the date, not the insert order.
        DBExerciseResult later = repository.saveResult(null, exercise.getDbExercise(), new Date(2000000000000L), report, null);
        repository.saveResult(null, exercise.getDbExercise(), new Date(1000000000000L), report, null);

        assertEquals(later.getId(), repository.getLatestResultForExercise(exercise.getDbExercise().getId()).getId());
        // An unknown id gives null, not an exception.
        assertNull(repository.getLatestResultForExercise(-1));
    }

    @Test
    public void archivedExercisesLeaveTheLists() {
        ExerciseRepository repository = ExerciseRepository.getInstance(context);
        List<Exercise> before = Exercise.loadExercisesByType(context, TrainingType.SCALES, false);
        DBExercise archived = before.get(0).getDbExercise();
        // Archiving only sets a flag, so the row and its results stay in the database.
        archived.setArchived(1);
        archived.setLastUpdateDate(System.currentTimeMillis());
        repository.updateExercise(archived);

        List<Exercise> after = Exercise.loadExercisesByType(context, TrainingType.SCALES, false);
        assertEquals(before.size() - 1, after.size());
        assertFalse(after.contains(before.get(0)));
        assertEquals(1, repository.countArchivedExercises());
        // still there for the statistics of its old results
        assertEquals(archived.getId(), repository.loadExercise(archived.getId()).getId());
    }

    @Test
    public void resultsAreSentOnlyOnceTheTrainingIsOver() {
        ExerciseRepository repository = ExerciseRepository.getInstance(context);
        Exercise exercise = Exercise.loadExercisesByType(context, TrainingType.INTERVALS, false).get(0);
        ResultReport report = new ResultReport();
        report.recordAnswer(exercise.nextQuestion(context, Integer.MAX_VALUE).getChoice(), true, 1);
        DBExerciseResult result = repository.saveResult(null, exercise.getDbExercise(), new Date(), report, null);
        // A result is not ready to sync as soon as it is saved.
        assertTrue(repository.loadResultsReadyToSync().isEmpty());

        // A sync at this point finds nothing to send, so the result has to become ready
        // afterwards.
        repository.syncResults();
        // the screen then stores the session's duration on the result it holds
        result.setDuration(42);
        repository.updateResult(result);

        assertEquals(result.getId(), repository.loadResultsReadyToSync().get(0).getId());
    }
}
