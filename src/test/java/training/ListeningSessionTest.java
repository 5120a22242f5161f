package training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calrilia.eartraining.MainActivity;
import com.calrilia.eartraining.TestApp;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;
import com.calrilia.eartraining.training.pianoview.PianoView;
import com.calrilia.eartrainingpro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import music.AnswerSequence;
import answer.RhythmAnswer;
import app.db.ExerciseRepository;
import app.exercise.Exercise;
import app.exercise.Exercise.TrainingType;
import app.piano.PianoAnswerView;
import app.settings.SettingsFragment.InputMethod;
import exercise.RhythmExercise;
import music.TrainingNote;

/** A listening session of each kind: a right and a wrong answer change the score shown and are saved. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ListeningSessionTest {

    @Parameters(name = "{0}")
    public static Collection<Object[]> types() {
        // Each row is one run of the whole test, named by its training type; melodies are answered
        // on the piano, the rest with buttons.
        return Arrays.asList(new Object[][] {
                {TrainingType.INTERVALS, InputMethod.BUTTONS},
                {TrainingType.CHORDS, InputMethod.BUTTONS},
                {TrainingType.SCALES, InputMethod.BUTTONS},
                {TrainingType.MELODIES, InputMethod.PIANO},
                {TrainingType.RHYTHM_DICTATION, InputMethod.BUTTONS}});
    }

    private final TrainingType type;
    private final InputMethod inputMethod;

    public ListeningSessionTest(TrainingType type, InputMethod inputMethod) {
        this.type = type;
        this.inputMethod = inputMethod;
    }

    /** The repository is one per process: each case saves into, and leaves behind, its own app's database. */
    @Before
    @After
    public void freshDatabase() throws Exception {
        TestApp.freshDatabase();
    }

    @Test
    public void rightAndWrongAnswersChangeScoreAndAreSaved() throws Exception {
        MainActivity activity = TestApp.start();
        Exercise exercise = Exercise.loadExercisesByType(activity, type, false).get(0);
        TrainingIdentFragment.showTraining(activity, exercise, inputMethod);
        // Lets posted work run, so that the training fragment has been added before it is looked
        // up by tag.
        TestApp.idle();
        TrainingIdentFragment training = (TrainingIdentFragment)
                activity.getSupportFragmentManager().findFragmentByTag("TrainingFragment");
        TextView progress = activity.findViewById(R.id.txtProgress);
        TextView caption = activity.findViewById(R.id.textViewTrainingCaption);

        waitForQuestion(activity, training);
        // No answers give 0%, one right answer gives 100%, and one right plus one wrong give 50%.
        assertTrue(progress.getText().toString(), progress.getText().toString().endsWith("Success rate: 0%"));
        answer(activity, training, true);
        assertTrue(caption.getText().toString(), caption.getText().toString().startsWith("Correct!"));
        assertTrue(progress.getText().toString(), progress.getText().toString().endsWith("Success rate: 100%"));

        // Next starts a new round whose question loads afresh, so the test waits again before
        // answering.
        activity.findViewById(R.id.btnNext).performClick();
        TestApp.idle();
        waitForQuestion(activity, training);
        answer(activity, training, false);
        assertTrue(caption.getText().toString(), caption.getText().toString().startsWith("Wrong"));
        assertTrue(progress.getText().toString(), progress.getText().toString().endsWith("Success rate: 50%"));

        // Answers are saved as detail rows of the exercise's latest result; summing over all rows
        // checks one correct and one incorrect, however the rows split them.
        ExerciseRepository repository = ExerciseRepository.getInstance(activity);
        int correct = 0, incorrect = 0;
        for (DBExerciseResultDetail detail : repository.getDetailsForResult(
                repository.getLatestResultForExercise(exercise.getDbExercise().getId()))) {
            correct += detail.getCorrect();
            incorrect += detail.getIncorrect();
        }
        assertEquals(1, correct);
        assertEquals(1, incorrect);
    }

    /** Waits until the round's question is loaded and the answer input takes answers. */
    private static void waitForQuestion(MainActivity activity, TrainingIdentFragment training) throws Exception {
        // Ready means a question exists and Next is shown but disabled. There are at most 200
        // tries of 50 ms, about 10 s; after that only the question is asserted.
        for (int i = 0; i < 200 && !(training.question != null
                && activity.findViewById(R.id.btnNext).getVisibility() == View.VISIBLE
                && !activity.findViewById(R.id.btnNext).isEnabled()); i++) {
            Thread.sleep(50);
            TestApp.idle();
            // the screen draws its views (Robolectric lays them out but draws none); the piano takes answers once drawn
            View screen = activity.getWindow().getDecorView();
            // Bitmap.createBitmap throws on a zero width or height, so this relies on the decor
            // view already being laid out.
            screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
        }
        assertNotNull(training.question);
    }

    private void answer(MainActivity activity, TrainingIdentFragment training, boolean right) throws Exception {
        List<Button> buttons = new ArrayList<>();
        collectButtons(activity.findViewById(R.id.answerViewContainer), buttons);
        if (type == TrainingType.MELODIES) {
            // The piano is reached through private fields, so renaming answerView or firstNote in
            // the app makes field throw NoSuchFieldException.
            PianoView piano = ((PianoAnswerView) field(training, "answerView")).pianoView;
            int firstNote = (int) field(piano, "firstNote");
            List<?> target = piano.exercise.targetNotes;
            if (right) {
                // startNote takes a key index counted from the piano's first note, not a MIDI
                // number; for example, MIDI 64 on a piano starting at 48 is key 16.
                for (Object note : target) piano.startNote(((TrainingNote) note).midi - firstNote);
            } else {
                // a note next to the first one to be entered (not the given root)
                int first = ((TrainingNote) target.get(0)).midi;
                // If the note above the first target is the given root, the note below is used
                // instead, so the wrong note is neither the target nor the root.
                int wrong = first + 1 == training.question.answer.midiNumber() ? first - 1 : first + 1;
                piano.startNote(wrong - firstNote);
            }
        } else if (type == TrainingType.RHYTHM_DICTATION) {
            List<?> steps = ((RhythmExercise) training.exercise).createAllNotes();
            List<AnswerSequence.Event> events = ((RhythmAnswer) training.question.getChoice()).sequence.events;
            if (right) {
                // A step's button sits at that step's index in createAllNotes, so the container
                // must hold the buttons in that order.
                for (AnswerSequence.Event event : events) buttons.get(steps.indexOf(event.step)).performClick();
            } else {
                // Index 1 if the first event's step is at 0, else 0: always a different step from
                // the first event.
                int wrong = steps.indexOf(events.get(0).step) == 0 ? 1 : 0;
                buttons.get(wrong).performClick();
            }
        } else {
            String label = training.question.getChoice().getLabel(activity, training.exercise);
            for (Button button : buttons) {
                // With right false, this clicks the first button whose text differs from the
                // correct label; if no button qualifies, nothing is clicked and the caption check
                // fails.
                if (button.getText().toString().equals(label) == right) {
                    button.performClick();
                    break;
                }
            }
        }
        TestApp.idle();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField searches only the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static void collectButtons(View view, List<Button> into) {
        if (view instanceof Button) into.add((Button) view);
        if (view instanceof ViewGroup) {
            // Depth-first in child order, so the list keeps the layout order the rhythm answer
            // indexes into.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collectButtons(((ViewGroup) view).getChildAt(i), into);
        }
    }
}
