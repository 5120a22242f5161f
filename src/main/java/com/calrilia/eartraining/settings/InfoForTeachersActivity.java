/*
 * Shows an information screen for teachers with a white-titled toolbar and a button that opens a
 * web page through an ACTION_VIEW intent. The base context is wrapped before the activity
 * attaches, and the activity is set up before its layout is inflated. Analytics records each
 * button tap and each time the screen starts.
 */
package com.calrilia.eartraining.settings;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.analytics.Analytics;
import com.calrilia.eartraining.utils.ActivityHelper;
import com.calrilia.eartrainingpro.R;

public class InfoForTeachersActivity extends AppCompatActivity {

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context is wrapped here, before resources are read, so the layout inflated in
        // onCreate uses the wrapped context.
        super.attachBaseContext(ActivityHelper.wrapContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupActivity(this);
        setContentView(R.layout.info_for_teachers);
        final Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        findViewById(R.id.btnGoToWeb).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View v) {
                        Analytics.getInstance(InfoForTeachersActivity.this).logCustom("InfoForTeachers", "Clicked web", "");
                        Intent myIntent = new Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://www.music-app.example/schools"));
                        startActivity(myIntent);
                    }
                }
        );
    }

    @Override
    public void onStart() {
        super.onStart();
        // Logged in onStart rather than onCreate, so returning to the screen is counted again, not
        // just its first creation.
        Analytics.getInstance(this).logScreen("InfoForTeachersActivity");
    }

}
