/*
 * Lets the user join a course by entering its code. attemptJoin checks that the field is not
 * empty, swaps the form for a progress view and starts a JoinCourseTask. joinTask acts as the
 * guard, so only one task runs at a time, and it is cleared when the task finishes or is
 * cancelled. The task sends a GET to the joincourse endpoint with the user's credentials and the
 * code. On an OK reply it stores the course, opens the course info screen in welcome mode and
 * closes this one; any other status marks the code field invalid.
 */
package com.calrilia.eartraining.school.course.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.analytics.Analytics;
import app.sync.ServerRequestTask;
import config.ServerUrlProvider;

import com.calrilia.eartrainingpro.R;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

import app.course.CourseData;
import app.course.CourseStorage;

public class JoinCourseActivity extends AppCompatActivity {
    /**
     * Non-null while a request is in flight; attemptJoin returns early then, so repeated taps send
     * only one request.
     */
    JoinCourseTask joinTask = null;

    private EditText courseCodeField;
    private View loginStatus;
    private View loginForm;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.join_course_form);

        courseCodeField = findViewById(R.id.courseCode);
        courseCodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // custom action id or the Done key submits the form
                if (id == 1234 || id == EditorInfo.IME_ACTION_DONE) {
                    attemptJoin();
                    return true;
                }
                return false;
            }
        });

        loginForm = findViewById(R.id.login_form);
        loginStatus = findViewById(R.id.login_status);
        findViewById(R.id.join_course_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        attemptJoin();
                    }
                });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.student_login, menu);
        return true;
    }

    /**
     * Cross-fades the progress view and the form: both are made visible first so the fade can be
     * seen, and each end listener hides whichever view faded out.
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

    @Override
    public void onStart() {
        super.onStart();
    }

    public void attemptJoin() {
        // Ignore the tap while a join request is still running.
        if (joinTask != null) {
            return;
        }
        courseCodeField.setError(null);
        String courseCode = courseCodeField.getText().toString();
        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(courseCode)) {
            courseCodeField.setError(getString(R.string.account_error_field_required));
            focusView = courseCodeField;
            cancel = true;
        }

        if (cancel) {
            // Validation failed: focus moves to the field carrying the error and no request is
            // sent.
            focusView.requestFocus();
        } else {
            showProgress(true);
            joinTask = new JoinCourseTask(this, courseCode);
            joinTask.execute((Void) null);
        }
    }

    class JoinCourseTask extends ServerRequestTask {
        String courseCode;

        public JoinCourseTask(Activity activity, String courseCode) {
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
                // email and password are fields the task inherits. Every value is URL-encoded, and
                // action=1 is sent for joining, while the leave screen sends action=0 to the same
                // endpoint.
                url = new ServerUrlProvider().getBaseUrl() + "joincourse?username=" + URLEncoder.encode(email, "UTF-8") +
                        "&pwdhash=" + URLEncoder.encode(password, "UTF-8") +
                        "&coursecode=" + URLEncoder.encode(courseCode, "UTF-8") +
                        "&action=1";
            } catch (UnsupportedEncodingException e) {
                // On failure the error is logged and url stays null, which this method then
                // returns.
                Analytics.getInstance(JoinCourseActivity.this).logException(e);
            }
            return url;
        }

        protected void handleResponse(JSONObject responseJson) {
            // Cleared first so the user can try again, whatever the outcome below.
            joinTask = null;
            showProgress(false);
            if (showErrorIfNull(responseJson)) {
                showProgress(false);
                return;
            }
            CourseData courseData;
            // The course is parsed before the status is checked; a reply that does not parse ends
            // the attempt with no message shown.
            try {
                courseData = CourseData.fromJson(responseJson);
            } catch (JSONException e) {
                showProgress(false);
                return;
            }
            ResponseStatus status = ServerRequestTask.parseResult(responseJson);
            if (ResponseStatus.OK.equals(status)) {
                CourseStorage.saveCourse(activity, courseData);
                // true opens the course info screen in welcome mode, whose button restarts the app
                // with the new course.
                CourseInfoActivity.start(JoinCourseActivity.this, true);
                JoinCourseActivity.this.finish();
            } else {
                Analytics.getInstance(JoinCourseActivity.this).logCustom("Join",
                        "Error:" + status, "");
                // Any non-OK status, not only a bad code, is shown to the user as an invalid
                // course code and logged with the status.
                courseCodeField.setError(activity.getResources().getString(R.string.school_course_code_invalid));
                courseCodeField.requestFocus();
            }
        }

        @Override
        protected void onPostExecute(final JSONObject o) {
            handleResponse(o);
        }

        @Override
        protected void onCancelled() {
            // A cancelled task also releases the guard and restores the form.
            joinTask = null;
            showProgress(false);
        }
    }

}
