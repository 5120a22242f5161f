/*
 * Sets up a white-text toolbar and places SingingRangeFragment into main_fragment the first time
 * the activity is created.
 */
package com.calrilia.eartraining.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.settings.SingingRangeFragment;
import com.calrilia.eartrainingpro.R;

public class SingingRangeActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sing_range_activity);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(-1);
        toolbar.setSubtitleTextColor(-1);
        setSupportActionBar(toolbar);

        // On recreation the fragment manager restores the earlier fragment by itself, so a new one
        // is added only when there is no saved state, which avoids stacking a duplicate.
        if (savedInstanceState == null) {
            SingingRangeFragment singingRangeFragment = new SingingRangeFragment();
            getSupportFragmentManager().beginTransaction().replace(R.id.main_fragment, singingRangeFragment).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
