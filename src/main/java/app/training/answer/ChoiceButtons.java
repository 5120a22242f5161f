package app.training.answer;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import app.exercise.Exercise;
import music.Pitch;
import training.TrainingIdentFragment;

/**
 * The answer inputs made of a grid of labelled buttons in the session's answer frame (the answer
 * buttons and the rhythm, tone and chord inputs): a number in a row, each tap reported with the
 * button's index. They are marked with markAnswer.
 */
public abstract class ChoiceButtons implements AnswerInput {

    interface OnChoice {
        void onChoice(int index);
    }

    private final int columns;
    private final int buttonHeightDp;
    protected TrainingIdentFragment host;
    private LinearLayout grid;
    private final List<Button> buttons = new ArrayList<>();
    /**
     * Kept so that buttons built later by setLabels start in the same state.
     */
    protected boolean enabled = true;

    protected ChoiceButtons(int columns, int buttonHeightDp) {
        this.columns = columns;
        this.buttonHeightDp = buttonHeightDp;
    }

    public void setHost(TrainingIdentFragment host) {
        this.host = host;
    }

    @Override
    public void createView(FrameLayout answerFrame) {
        // Each call makes a new grid. From then on isAnswerable is true.
        grid = new LinearLayout(answerFrame.getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        answerFrame.addView(grid, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public boolean isAnswerable() {
        return grid != null;
    }

    /**
     * Requires createView first. All old buttons and rows are dropped and built again.
     */
    void setLabels(List<String> labels, OnChoice onChoice) {
        grid.removeAllViews();
        buttons.clear();
        Context context = grid.getContext();
        LinearLayout row = null;
        for (int i = 0; i < labels.size(); i++) {
            // A new row starts every columns labels. For example, 2 columns and 5 labels give rows
            // of 2, 2 and 1, and the buttons of a short last row share its full width.
            if (i % columns == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final int index = i;
            Button button = new Button(context);
            button.setText(labels.get(i));
            button.setEnabled(enabled);
            button.setOnClickListener(v -> onChoice.onChoice(index));
            // A width of 0 with weight 1 gives each button an equal share of the row. The height
            // is converted from dp to pixels.
            row.addView(button, new LinearLayout.LayoutParams(0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, buttonHeightDp,
                            context.getResources().getDisplayMetrics()), 1));
            buttons.add(button);
        }
    }

    /**
     * Only valid once createView has made the grid.
     */
    Context getContext() {
        return grid.getContext();
    }

    /** The buttons, in the order of their labels. */
    List<Button> getButtons() {
        return buttons;
    }

    void setTextSizePx(float textSizePx) {
        for (Button button : buttons) {
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
        }
    }

    @Override
    public void showAnswer(Pitch pitch, Exercise exercise, List answerNotes, List enteredNotes, int wrongIndex) {
        // These inputs never take note answers, so any call throws.
        throw new RuntimeException("these answers are marked with markAnswer");
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (Button button : buttons) {
            button.setEnabled(enabled);
        }
    }
}
