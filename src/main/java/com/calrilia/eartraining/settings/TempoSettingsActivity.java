/*
 * Edits five tempo values stored by TrainingSettings: intervals, scales, melodies, chord
 * progressions and rhythm. onCreate fills each input with its stored value. The OK button runs
 * save, which validates and stores the fields top to bottom and finishes only after all five
 * succeed. The first invalid field shows a dialog and stops, so fields above it are already saved
 * while the screen stays open.
 */
package com.calrilia.eartraining.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.analytics.Analytics;
import app.settings.TrainingSettings;
import app.util.AppUtils;
import com.calrilia.eartrainingpro.R;

public class TempoSettingsActivity extends AppCompatActivity {

    EditText intervalInput;
    EditText scalesInput;
    EditText melodiesInput;
    EditText chordProgsInput;
    EditText rhythmInput;

    /**
     * Lets one validation routine serve all five fields, with each caller passing its own storing
     * method.
     */
    interface ValueSetter { void apply(int v); }

    /**
     * Accepts only integers from 20 to 500 inclusive. For example, "120" is stored, while "19" and
     * "501" get the range dialog. Empty or non-numeric text throws inside parseInt and gets the
     * "Not a valid number" dialog. On failure nothing is stored and false is returned.
     */
    private boolean parseAndApply(EditText input, ValueSetter setter) {
        int value;
        try {
            value = Integer.parseInt(input.getText().toString());
        } catch (Exception e) {
            AppUtils.createDialog(this, "Error", "Not a valid number", "OK", null);
            return false;
        }
        if (value < 20 || value > 500) {
            AppUtils.createDialog(this, "Error", "Use values between 20 and 500", "OK", null);
            return false;
        }
        setter.apply(value);
        return true;
    }

    private void applyInterval(int v)  { TrainingSettings.setTempoIntervals(this, v); }
    private void applyScales(int v)    { TrainingSettings.setTempoScales(this, v); }
    private void applyMelodies(int v)  { TrainingSettings.setTempoMelodies(this, v); }
    private void applyChordProgs(int v){ TrainingSettings.setTempoChordProgs(this, v); }
    private void applyRhythm(int v)    { TrainingSettings.setTempoRhythm(this, v); }

    private void onOkClicked(View v) {
        save();
    }

    /**
     * The order of these checks decides which fields are already saved when a later one fails, and
     * which error the user sees first.
     */
    private void save() {
        if (!parseAndApply(intervalInput, v -> applyInterval(v))) return;
        if (!parseAndApply(scalesInput, v -> applyScales(v))) return;
        if (!parseAndApply(melodiesInput, v -> applyMelodies(v))) return;
        if (!parseAndApply(chordProgsInput, v -> applyChordProgs(v))) return;
        if (!parseAndApply(rhythmInput, v -> applyRhythm(v))) return;
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_tempo);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(-1);
        toolbar.setSubtitleTextColor(-1);
        setSupportActionBar(toolbar);

        intervalInput   = findViewById(R.id.txtTempoInterval);
        scalesInput     = findViewById(R.id.txtTempoScales);
        melodiesInput   = findViewById(R.id.txtTempoMelodies);
        chordProgsInput = findViewById(R.id.txtTempoChordProgs);
        rhythmInput     = findViewById(R.id.txtTempoRhythm);

        // Prefilling with the stored values means pressing OK unchanged writes the same values
        // back.
        intervalInput.setText(String.valueOf(TrainingSettings.getTempoIntervals(this)));
        scalesInput.setText(String.valueOf(TrainingSettings.getTempoScales(this)));
        melodiesInput.setText(String.valueOf(TrainingSettings.getTempoMelodies(this)));
        chordProgsInput.setText(String.valueOf(TrainingSettings.getTempoChordProgs(this)));
        rhythmInput.setText(String.valueOf(TrainingSettings.getTempoRhythm(this)));

        findViewById(R.id.tempoBtnOK).setOnClickListener(v -> onOkClicked(v));
    }

    /**
     * Called after state has been restored
     */
    @Override
    protected void onResume() {
        super.onResume();
        // The screen is logged on every resume, including returns from other screens, not only on
        // first display.
        Analytics.getInstance(this).logScreen("TempoSettingsActivity");
    }
}
