package app.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import answer.ChordAnswer;
import answer.ProgressionAnswer;
import answer.TrainingItem;

import app.exercise.Exercise.TrainingType;
import app.settings.TrainingSettings;

import com.calrilia.eartraining.dao.DBExercise;

import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import exercise.ChordExercise;
import exercise.ScaleExercise3;

import music.KeySignature;
import music.Pitch;
import music.ScaleTypes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ExerciseQuestionTest {

    @Test
    public void everyTrainingTypeAsksAQuestionWhoseAnswerIsAmongItsChoices() {
        Context context = RuntimeEnvironment.getApplication();
        // singing exercises draw their notes from the user's singing range
        TrainingSettings.setSingingRangeMinMidi(context, 48);
        TrainingSettings.setSingingRangeMaxMidi(context, 72);
        for (TrainingType type : TrainingType.values()) {
            // the limit the training screens pass: the sing screen 1, the listening screen 10 notes
            // for progressions and melodies, else none
            int level = type == TrainingType.SING_INTERVAL ? 1
                    : type == TrainingType.CHORD_PROGRESSIONS || type == TrainingType.MELODIES ? 10
                    : Integer.MAX_VALUE;
            for (Exercise exercise : Exercise.loadExercisesByType(context, type, false)) {
                assertEquals(type, exercise.getType());
                String what = type + " " + exercise.getDbExercise().getParams();
                for (int i = 0; i < 5; i++) {
                    Question question = exercise.nextQuestion(context, level);
                    TrainingItem answer = question.getChoice();
                    assertTrue(what, question.choices.contains(answer));
                    // the answer is stored as its code and read back by the statistics
                    assertEquals(what, answer, TrainingItem.parseForType(answer.getCode(), exercise));
                }
            }
        }
    }

    @Test
    public void aProgressionFromAPoolOfOneChordRepeatsIt() throws Exception {
        // the unprefixed form: the base scale and its steps, here the first step alone
        DBExercise dbExercise = new DBExercise();
        dbExercise.setTrainingType(TrainingType.CHORD_PROGRESSIONS.ordinal());
        dbExercise.setParams(ScaleTypes.majorScale.getCode() + ";1");
        Exercise exercise = Exercise.createExercise(dbExercise);
        // drawn on a thread of its own, so that a draw that never ends fails the test alone
        FutureTask<Question> draw = new FutureTask<>(
                () -> exercise.nextQuestion(RuntimeEnvironment.getApplication(), 10));
        Thread thread = new Thread(draw);
        thread.setDaemon(true);
        thread.start();
        assertNotNull(draw.get(60, TimeUnit.SECONDS));
    }

    @Test
    public void aWrittenScaleOrChordIsAskedOnlyWhenItPassesTheExercisesLimits() {
        Context context = RuntimeEnvironment.getApplication();
        // the seeded scale degrees in keys of at most one accidental
        Exercise seeded = Exercise.loadExercisesByType(context, TrainingType.THEORY_SCALES_IDENT, false).get(0);
        DBExercise dbExercise = new DBExercise();
        dbExercise.setTrainingType(TrainingType.THEORY_SCALES_IDENT.ordinal());
        dbExercise.setParams(seeded.getDbExercise().getParams().replaceAll(";-1$", ";1"));
        ScaleExercise3 scales = (ScaleExercise3) Exercise.createExercise(dbExercise);
        for (int i = 0; i < 20; i++) {
            ProgressionAnswer asked = (ProgressionAnswer) scales.nextQuestion(context, Integer.MAX_VALUE).getChoice();
            assertTrue(asked.progression + " on " + asked.note, new KeySignature(asked.progression, asked.note).count <= 1);
        }
        // a chord's notes stay within the ledger lines above the staff
        for (Exercise exercise : Exercise.loadExercisesByType(context, TrainingType.THEORY_CHORDS_IDENT, false)) {
            ChordExercise chords = (ChordExercise) exercise;
            for (int i = 0; i < 5; i++) {
                ChordAnswer asked = (ChordAnswer) chords.nextQuestion(context, Integer.MAX_VALUE).getChoice();
                Pitch highest = ExerciseUtils.getPitchAt(asked.key, chords.clefRange.endClef);
                for (Pitch pitch : asked.getNotes(asked.root, chords)) {
                    assertTrue(pitch + " above " + highest, pitch.compareNatural(highest) >= 0);
                }
            }
        }
    }
}
