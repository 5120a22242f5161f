package com.calrilia.eartraining.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calrilia.eartraining.d0.CourseStore;
import com.calrilia.eartraining.AnalyticsTracker;
import com.calrilia.eartraining.utils.ActivityHelper;
import com.calrilia.eartraining.utils.AppNavigator;
import com.calrilia.eartrainingpro.R;

import java.text.DateFormat;
import java.util.Date;

public class CourseInfoActivity extends AppCompatActivity {

    boolean showWelcome;

    /**
     * Opens the course info screen; showWelcome decides whether the welcome text and the start
     * button are shown.
     */
    public static void startCourseInfo(Activity activity, boolean showWelcome) {
        Intent intent = new Intent(activity, CourseInfoActivity.class);
        Bundle bundle = new Bundle();
        // The key "PARAM_WELCOME" must match the one read in onCreate and written in
        // onSaveInstanceState.
        bundle.putBoolean("PARAM_WELCOME", showWelcome);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * Fills the course info views from CourseStore; v must hold all the course_info ids and
     * btnStartCourse.
     */
    private void bindCourseInfo(final Context context, View v, boolean showWelcome) {
        TextView nameView = (TextView)v.findViewById(R.id.course_info_name);
        TextView teacherView = (TextView)v.findViewById(R.id.course_info_teacher);
        TextView dateView = (TextView)v.findViewById(R.id.course_info_date);
        TextView introView = (TextView)v.findViewById(R.id.course_info_intro);

        String name = CourseStore.getCourseName(context);
        String teacher = CourseStore.getTeacherName(context);
        long startdate = CourseStore.getStartDate(context);
        long enddate = CourseStore.getEndDate(context);
        String intro = CourseStore.getIntro(context);

        nameView.setText(name);
        teacherView.setText("by " + teacher);
        // A start date of 0 means no dates are stored, so the whole date line is hidden rather
        // than showing the epoch.
        if (startdate == 0)
        {
            dateView.setVisibility(View.GONE);
        } else
        {
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            String startdatestr = df.format(new Date(startdate));
            // The end date is formatted even if it is 0; only the start date decides whether the
            // line is shown.
            String enddatestr = df.format(new Date(enddate));
            dateView.setText(startdatestr + " - " + enddatestr);
        }
        // A null or empty intro leaves the layout's own text in place.
        if (intro != null && intro.length() > 0)
            introView.setText(intro);

        if (!showWelcome)
        {
            v.findViewById(R.id.course_info_welcome).setVisibility(View.GONE);;
            v.findViewById(R.id.btnStartCourse).setVisibility(View.GONE);;
        } else
        {
            v.findViewById(R.id.btnStartCourse).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AnalyticsTracker.getInstance(context).trackEvent("ServerServices", "JoinCourse-StartCourse", "");
                    // The course is marked started before the main screen opens.
                    CourseStore.setCourseStarted(CourseInfoActivity.this, true);
                    AppNavigator.startMainActivity(CourseInfoActivity.this);
                }
            });
        }

    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ActivityHelper.wrapContext(newBase));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityHelper.setupActivity(this);
        setContentView(R.layout.course_info);

        Toolbar toolbar = (Toolbar) findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setSubtitleTextColor(Color.WHITE);
        setSupportActionBar(toolbar);

        // restore variables if the activity is re-created
        if (savedInstanceState==null)
            showWelcome = getIntent().getExtras().getBoolean("PARAM_WELCOME");
        else
            showWelcome = savedInstanceState.getBoolean("PARAM_WELCOME");

        bindCourseInfo(this, findViewById(android.R.id.content), showWelcome);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);
        // Saved so that re-creation, such as on rotation, keeps the same welcome state.
        state.putBoolean("PARAM_WELCOME", showWelcome);
    }

    @Override
    public void onStart() {
        super.onStart();
        AnalyticsTracker.getInstance(this).trackScreen("CourseInfoActivity");
    }
}
