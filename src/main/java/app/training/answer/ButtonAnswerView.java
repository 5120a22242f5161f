package app.training.answer;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.calrilia.eartrainingpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import answer.TrainingItem;
import app.exercise.Exercise;
import music.Pitch;
import training.TrainingIdentFragment;

/**
 * One button per offered answer (label of the choice), two in a row; a tap answers with that
 * choice. Once answered the right button turns green and a wrong pick red; later taps go to the
 * session again, which then plays the tapped choice.
 */
public class ButtonAnswerView implements AnswerInput {

    private static final int COLUMNS = 2;
    private static final int BUTTON_HEIGHT_DP = 56;

    private TrainingIdentFragment host;
    private LinearLayout buttonGrid;
    private ArrayList<TrainingItem> choices = new ArrayList<>();
    private final List<Button> buttons = new ArrayList<>();
    private boolean enabled = true;

    public void setHost(TrainingIdentFragment host) {
        this.host = host;
    }

    /** Height in dp the buttons take for the given number of answer labels. */
    public static int getHeightDp(Activity activity, int labels) {
        int rows = (Math.max(labels, 1) + COLUMNS - 1) / COLUMNS;
        return rows * BUTTON_HEIGHT_DP;
    }

    /** The choices of the next question; called before reset. */
    public void setChoices(List choices) {
        this.choices = new ArrayList<>();
        for (Object choice : choices) {
            this.choices.add((TrainingItem) choice);
        }
        buildButtons();
    }

    @Override
    public void createView(FrameLayout answerFrame) {
        buttonGrid = new LinearLayout(answerFrame.getContext());
        buttonGrid.setOrientation(LinearLayout.VERTICAL);
        answerFrame.addView(buttonGrid, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        buildButtons();
    }

    private void buildButtons() {
        if (buttonGrid == null) {
            return;
        }
        buttonGrid.removeAllViews();
        buttons.clear();
        Context context = buttonGrid.getContext();
        float textSizePx = host.question == null ? 0
                : context.getResources().getDimensionPixelSize(host.exercise.getCorrectIndex(context, host.question));
        LinearLayout row = null;
        for (int i = 0; i < choices.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                buttonGrid.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final TrainingItem choice = choices.get(i);
            Button button = new Button(context);
            button.setText(choice.getLabel(context, host.exercise));
            if (textSizePx > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            }
            button.setEnabled(enabled);
            button.setOnClickListener(v -> host.checkAnswer(choice));
            row.addView(button, new LinearLayout.LayoutParams(0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_HEIGHT_DP,
                            context.getResources().getDisplayMetrics()), 1));
            buttons.add(button);
        }
    }

    @Override
    public void reset(Pitch pitch, TrainingItem askFor, Exercise exercise) {
        for (Button button : buttons) {
            button.setEnabled(enabled);
        }
    }

    @Override
    public void markAnswer(Pitch pitch, TrainingItem askFor, TrainingItem wrongAnswer) {
        for (int i = 0; i < buttons.size(); i++) {
            TrainingItem choice = choices.get(i);
            int background = R.drawable.exercise_answer_button_inactive;
            if (choice.equals(askFor)) {
                background = R.drawable.exercise_answer_button_correct;
            } else if (choice.equals(wrongAnswer)) {
                background = R.drawable.exercise_answer_button_incorrect;
            }
            buttons.get(i).setBackgroundResource(background);
        }
    }

    @Override
    public void showAnswer(Pitch pitch, Exercise exercise, List answerNotes, List enteredNotes, int wrongIndex) {
        throw new RuntimeException("button answers are marked with markAnswer");
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (Button button : buttons) {
            button.setEnabled(enabled);
        }
    }

    @Override
    public boolean isAnswerable() {
        return buttonGrid != null;
    }

    @Override
    public HashMap saveState() {
        HashMap<String, Object> state = new HashMap<>();
        state.put("choices", choices);
        return state;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void restoreState(Map<String, Object> state) {
        if (state.get("choices") != null) {
            choices = (ArrayList<TrainingItem>) state.get("choices");
            buildButtons();
        }
    }
}
