/*
 * Shows the stored course details (name, teacher, date range and introduction), all read from
 * AppPreferences. start passes a welcome flag through the intent. onCreate reads the flag from the
 * extras on first launch or from the saved state after recreation, and onSaveInstanceState writes
 * it back so it survives rotation. With the flag set, a button marks the course to show on startup
 * and restarts the app; without it, the welcome text and the button are hidden.
 */
package com.calrilia.eartraining.school.course.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.analytics.Analytics;
import app.sync.AppPreferences;
import app.util.AppUtils;

import com.calrilia.eartrainingpro.R;

import java.text.DateFormat;
import java.util.Date;

public class CourseInfoActivity extends AppCompatActivity {
    private static final String PARAM_WELCOME = "PARAM_WELCOME";

    /**
     * Chooses between the post-join welcome layout and the plain info view; it is kept across
     * recreation under PARAM_WELCOME.
     */
    boolean welcome;

    public static void start(Activity activity, boolean welcome) {
        Intent intent = new Intent(activity, CourseInfoActivity.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean(PARAM_WELCOME, welcome);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    private void bindViews(final Context context, View rootSetupView, boolean welcome) {
        TextView courseNameText = rootSetupView.findViewById(R.id.course_info_name);
        TextView courseTeacherText = rootSetupView.findViewById(R.id.course_info_teacher);
        TextView courseDateText = rootSetupView.findViewById(R.id.course_info_date);
        TextView courseIntroText = rootSetupView.findViewById(R.id.course_info_intro);
        String courseName = AppPreferences.getCourseName(context);
        String courseTeacher = AppPreferences.getTeacherName(context);
        long courseStartDate = AppPreferences.getCourseStartDate(context);
        long courseEndDate = AppPreferences.getCourseEndDate(context);
        String courseIntro = AppPreferences.getCourseIntroduction(context);
        courseNameText.setText(courseName);
        courseTeacherText.setText("by " + courseTeacher);
        // A start date of 0 means no dates are stored, so the whole date line is hidden; otherwise
        // both ends are formatted in the medium date style and joined by a dash.
        if (courseStartDate == 0) {
            courseDateText.setVisibility(View.GONE);
        } else {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            courseDateText.setText(df.format(new Date(courseStartDate)) + " - " +
                    df.format(new Date(courseEndDate)));
        }
        // A null or empty introduction leaves whatever text the layout already holds.
        if (courseIntro != null && courseIntro.length() > 0) {
            courseIntroText.setText(courseIntro);
        }
        if (welcome) {
            rootSetupView.findViewById(R.id.btnStartCourse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Analytics.getInstance(context).logCustom("ServerServices",
                            "JoinCourse-StartCourse", "");
                    // The flag is saved before the restart so the relaunched app can find it.
                    AppPreferences.saveCourseShowOnStartup(CourseInfoActivity.this, true);
                    AppUtils.restartApp(CourseInfoActivity.this);
                }
            });
        } else {
            rootSetupView.findViewById(R.id.course_info_welcome).setVisibility(View.GONE);
            rootSetupView.findViewById(R.id.btnStartCourse).setVisibility(View.GONE);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_info);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);
        // A null bundle means a fresh launch, so the flag comes from the intent extras written by
        // start.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            welcome = extras.getBoolean(PARAM_WELCOME);
        } else {
            welcome = savedInstanceState.getBoolean(PARAM_WELCOME);
        }
        bindViews(this, findViewById(android.R.id.content), welcome);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance(this).logScreen("CourseInfoActivity");
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Stored under the same key that onCreate reads back after recreation.
        state.putBoolean(PARAM_WELCOME, welcome);
    }
}
