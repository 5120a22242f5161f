/*
 * Confirms and performs leaving the current course. The screen shows the stored course name, and
 * the button starts one LeaveCourseTask at a time, guarded by leaveTask. The task sends a GET to
 * the joincourse endpoint with action=0 and the stored course code. On an OK reply the stored
 * course fields are cleared and the screen closes; any other status is only logged, and the form
 * comes back.
 */
package com.calrilia.eartraining.school.course.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.Analytics;
import app.sync.AppPreferences;
import app.sync.ServerRequestTask;
import config.ServerUrlProvider;

import com.calrilia.eartrainingpro.R;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class LeaveCourseActivity extends AppCompatActivity {
    /**
     * Non-null while a request is in flight; cleared in handleResponse and onCancelled.
     */
    LeaveCourseTask leaveTask = null;

    private TextView textView;
    private View loginStatus;
    private View loginForm;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.leave_course_form);
        String courseName = AppPreferences.getCourseName(this);

        textView = findViewById(R.id.textViewLeaveCourse);
        // The course name fills the confirmation string's format argument.
        textView.setText(getResources().getString(R.string.school_course_leave_confirm, courseName));

        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        findViewById(R.id.leave_course_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptLeave();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.student_login, menu);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Unlike joining, there is nothing to validate, because the code comes from preferences rather
     * than from the user.
     */
    public void attemptLeave() {
        if (leaveTask != null) {
            return;
        }
        showProgress(true);
        leaveTask = new LeaveCourseTask(this, AppPreferences.getCourseCode(this));
        leaveTask.execute((Void) null);
    }

    class LeaveCourseTask extends ServerRequestTask {
        String courseCode;

        public LeaveCourseTask(Activity activity, String courseCode) {
            super(activity);
            this.courseCode = courseCode;
        }

        @Override
        protected void writeRequestBody(HttpURLConnection connection) {
        }

        @Override
        protected void setRequestMethod(HttpURLConnection urlConnection) throws ProtocolException {
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
        }

        @Override
        protected String getUrl() {
            String url = null;
            try {
                // Same endpoint and credentials as joining, with action=0 for leaving; if encoding
                // fails, the URL returned is null.
                url = new ServerUrlProvider().getBaseUrl() + "joincourse?username=" + URLEncoder.encode(email, "UTF-8") +
                        "&pwdhash=" + URLEncoder.encode(password, "UTF-8") +
                        "&coursecode=" + courseCode +
                        "&action=0";
            } catch (UnsupportedEncodingException e) {
                Analytics.getInstance(LeaveCourseActivity.this).logException(e);
            }
            return url;
        }

        protected void handleResponse(JSONObject jsonResponse) {
            // Cleared before anything else so a failed attempt can be retried with the button.
            leaveTask = null;
            showProgress(false);
            if (showErrorIfNull(jsonResponse)) {
                showProgress(false);
                return;
            }
            ResponseStatus status = ServerRequestTask.parseResult(jsonResponse);
            if (ResponseStatus.OK.equals(status)) {
                // Clears every stored course field; the zero start date is what the course info
                // screen treats as having no date range.
                AppPreferences.saveCourse(activity, null, null, null, null, 0L, 0L, null);
                LeaveCourseActivity.this.finish();
            } else {
                Analytics.getInstance(LeaveCourseActivity.this).logCustom("Leave",
                        "Error:" + status, "");
            }
        }

        @Override
        protected void onPostExecute(final JSONObject response) {
            handleResponse(response);
        }

        @Override
        protected void onCancelled() {
            // Cancellation also frees the guard and brings the form back.
            leaveTask = null;
            showProgress(false);
        }
    }

    /**
     * Same cross-fade as the join screen: both views are shown and faded in opposite directions,
     * and the faded one is hidden when its animation ends.
     */
    void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        loginStatus.setVisibility(View.VISIBLE);
        loginStatus.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
        loginForm.setVisibility(View.VISIBLE);
        loginForm.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
    }
}
