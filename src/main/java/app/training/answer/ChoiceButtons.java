package app.training.answer;

import android.content.Context;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A grid of labelled buttons in the session's answer frame, used by the rhythm, tone and chord
 * inputs: four in a row, each tap reported with the button's index.
 */
class ChoiceButtons {

    interface OnChoice {
        void onChoice(int index);
    }

    private static final int COLUMNS = 4;
    private static final int BUTTON_HEIGHT_DP = 52;

    private LinearLayout grid;
    private final List<Button> buttons = new ArrayList<>();
    private boolean enabled = true;

    void createView(FrameLayout answerFrame) {
        grid = new LinearLayout(answerFrame.getContext());
        grid.setOrientation(LinearLayout.VERTICAL);
        answerFrame.addView(grid, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    boolean isCreated() {
        return grid != null;
    }

    void setLabels(List<String> labels, OnChoice onChoice) {
        grid.removeAllViews();
        buttons.clear();
        Context context = grid.getContext();
        LinearLayout row = null;
        for (int i = 0; i < labels.size(); i++) {
            if (i % COLUMNS == 0) {
                row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                grid.addView(row, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            final int index = i;
            Button button = new Button(context);
            button.setText(labels.get(i));
            button.setAllCaps(false);
            button.setEnabled(enabled);
            button.setOnClickListener(v -> onChoice.onChoice(index));
            row.addView(button, new LinearLayout.LayoutParams(0,
                    (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BUTTON_HEIGHT_DP,
                            context.getResources().getDisplayMetrics()), 1));
            buttons.add(button);
        }
    }

    Context getContext() {
        return grid.getContext();
    }

    void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (Button button : buttons) {
            button.setEnabled(enabled);
        }
    }
}
