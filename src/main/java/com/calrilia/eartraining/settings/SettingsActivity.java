/*
 * Hosts SettingsFragment under a toolbar with white title and subtitle text, and defers
 * runtime-permission results. onRequestPermissionsResult records the request code and whether the
 * first result was granted. onResume then hands that pair to PermissionHelper once the activity is
 * running again.
 */
package com.calrilia.eartraining.settings;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.analytics.PermissionHelper;
import app.settings.SettingsFragment;
import com.calrilia.eartrainingpro.R;

/**
 * Settings screen.
 */
public class SettingsActivity extends AppCompatActivity {
    // Holds pending permission result between onRequestPermissionsResult and onResume
    private Integer pendingRequestCode = null;
    /**
     * Both fields are null when nothing is pending. They are always set together and cleared
     * together.
     */
    private Boolean pendingGrantResult = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_activity_layout);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        // As an ARGB colour int, -1 is opaque white.
        toolbar.setTitleTextColor(-1);
        toolbar.setSubtitleTextColor(-1);
        setSupportActionBar(toolbar);

        // The fragment is replaced on every onCreate, so a recreated activity gets a fresh
        // SettingsFragment in main_fragment.
        getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, new SettingsFragment()).commit();
        setTitle(R.string.settings_title);
        getSupportActionBar().setSubtitle("");
    }

    /**
     * Stores the permission result so it can be dispatched in onResume().
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        pendingRequestCode = requestCode;
        // An empty grantResults array, which the platform delivers when a request is interrupted,
        // is recorded as denied. Only the first entry decides the result, so extra permissions in
        // the same request are not examined.
        pendingGrantResult = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Dispatches any pending permission result once the activity is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (pendingRequestCode != null) {
            int code = pendingRequestCode;
            boolean granted = pendingGrantResult;
            // The pending state is cleared before dispatch, so each stored result reaches
            // PermissionHelper once even if onResume runs again.
            pendingRequestCode = null;
            pendingGrantResult = null;
            PermissionHelper.onPermissionResult(this, code, granted);
        }
    }
}
