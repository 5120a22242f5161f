/*
 * Edits the two singing-sensitivity integers held by ExercisePrefs. onCreate fills both inputs
 * with the stored values. The OK button runs save, which validates and stores each field in order
 * through parseAndApply and closes the screen only when both pass. The first invalid field shows
 * an error dialog and stops the save. Because the range is stored before the minimum time is
 * checked, a bad minimum time leaves a new range already saved.
 */
package com.calrilia.eartraining.settings;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.analytics.Analytics;
import app.settings.ExercisePrefs;
import app.util.AppUtils;
import com.calrilia.eartrainingpro.R;

public class SingSensitivitySettingsActivity extends AppCompatActivity {

    EditText rangeInput;
    EditText minTimeInput;

    /**
     * Lets parseAndApply share one parse-and-range check while each field supplies its own storing
     * call.
     */
    interface ValueSetter { void apply(int v); }

    private void applyRange(int v)   { ExercisePrefs.setSingingSensitivityRange(this, v); }
    private void applyMinTime(int v) { ExercisePrefs.setSingingSensitivityMinTime(this, v); }

    private void onOkClicked(View v) {
        save();
    }

    private void save() {
        if (!parseAndApply(rangeInput, v -> applyRange(v))) return;
        if (!parseAndApply(minTimeInput, v -> applyMinTime(v))) return;
        finish();
    }

    /**
     * Returns false after showing a dialog, storing nothing, when the text is not an integer or
     * falls outside 1 to 100. Empty text fails to parse, so "" and "abc" get the first dialog. "0"
     * and "101" get the range dialog, while "1" and "100" are stored.
     */
    private boolean parseAndApply(EditText input, ValueSetter setter) {
        int value;
        try {
            value = Integer.parseInt(input.getText().toString());
        } catch (Exception e) {
            AppUtils.createDialog(this, "Error", "Not a valid number", "OK", null);
            return false;
        }
        if (value < 1 || value > 100) {
            AppUtils.createDialog(this, "Error", "Use values between 1 and 100", "OK", null);
            return false;
        }
        setter.apply(value);
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_sing_sensitivity);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(-1);
        toolbar.setSubtitleTextColor(-1);
        setSupportActionBar(toolbar);

        rangeInput = findViewById(R.id.txtSensitivityRange);
        minTimeInput = findViewById(R.id.txtSensitivityMinTime);

        rangeInput.setText(String.valueOf(ExercisePrefs.getSingingSensitivityRange(this, null)));
        minTimeInput.setText(String.valueOf(ExercisePrefs.getSingingSensitivityMinTime(this, null)));

        findViewById(R.id.btnOK).setOnClickListener(v -> onOkClicked(v));
    }

    /**
     * Called after state has been restored
     */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance(this).logScreen("SingSensitivitySettingsActivity");
    }
}
