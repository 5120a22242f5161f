package app.training.answer;

import android.app.Activity;
import android.content.Context;
import android.widget.Button;
import android.widget.FrameLayout;

import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import answer.TrainingItem;
import app.exercise.Exercise;
import music.Pitch;

/**
 * One button per offered answer (label of the choice), two in a row; a tap answers with that
 * choice. Once answered the right button turns green and a wrong pick red; later taps go to the
 * session again, which then plays the tapped choice.
 */
public class ButtonAnswerView extends ChoiceButtons {

    private static final int COLUMNS = 2;
    private static final int BUTTON_HEIGHT_DP = 56;

    private ArrayList<TrainingItem> choices = new ArrayList<>();

    public ButtonAnswerView() {
        super(COLUMNS, BUTTON_HEIGHT_DP);
    }

    /** Height in dp the buttons take for the given number of answer labels. */
    public static int getHeightDp(Activity activity, int labels) {
        // Rounds up, with at least one row. For example, 5 labels give 3 rows (168 dp), and 0
        // labels give 1 row (56 dp).
        int rows = (Math.max(labels, 1) + COLUMNS - 1) / COLUMNS;
        return rows * BUTTON_HEIGHT_DP;
    }

    /** The choices of the next question; called before reset. */
    public void setChoices(List choices) {
        // Copied into a new list. The buttons are rebuilt at once, which does nothing until
        // createView has run.
        this.choices = new ArrayList<>();
        for (Object choice : choices) {
            this.choices.add((TrainingItem) choice);
        }
        buildButtons();
    }

    @Override
    public void createView(FrameLayout answerFrame) {
        super.createView(answerFrame);
        // Builds the buttons for choices that were set before the view existed.
        buildButtons();
    }

    private void buildButtons() {
        if (!isAnswerable()) {
            return;
        }
        Context context = getContext();
        // Each click looks up the list the buttons were built from. A new list always comes with
        // new buttons, so the indexes match.
        List<TrainingItem> shown = choices;
        List<String> labels = new ArrayList<>();
        for (TrainingItem choice : shown) {
            labels.add(choice.getLabel(context, host.exercise));
        }
        setLabels(labels, index -> host.checkAnswer(shown.get(index)));
        // Without a question the buttons keep the default text size.
        if (host.question != null) {
            setTextSizePx(context.getResources().getDimensionPixelSize(host.exercise.getAnswerTextSizeRes(context, host.question)));
        }
    }

    @Override
    public void reset(Pitch pitch, TrainingItem askFor, Exercise exercise) {
        // Only reapplies the enabled state. The marked backgrounds go away when setChoices builds
        // new buttons.
        setEnabled(enabled);
    }

    @Override
    public void markAnswer(Pitch pitch, TrainingItem askFor, TrainingItem wrongAnswer) {
        List<Button> buttons = getButtons();
        // Buttons and choices line up one to one because buildButtons makes one button per choice,
        // in order.
        for (int i = 0; i < buttons.size(); i++) {
            TrainingItem choice = choices.get(i);
            int background = R.drawable.exercise_answer_button_inactive;
            // The right answer is checked first, so it stays green even if it also equals
            // wrongAnswer.
            if (choice.equals(askFor)) {
                background = R.drawable.exercise_answer_button_correct;
            } else if (choice.equals(wrongAnswer)) {
                background = R.drawable.exercise_answer_button_incorrect;
            }
            buttons.get(i).setBackgroundResource(background);
        }
    }

    @Override
    public HashMap saveState() {
        HashMap<String, Object> state = new HashMap<>();
        // Stores the list itself, not a copy.
        state.put("choices", choices);
        return state;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restoreState(Map<String, Object> state) {
        // Without saved choices, the buttons stay as they were built.
        if (state.get("choices") != null) {
            choices = (ArrayList<TrainingItem>) state.get("choices");
            buildButtons();
        }
    }
}
