package com.calrilia.eartraining.school;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.TextView;

import com.calrilia.eartraining.d0.ServerTask;
import com.calrilia.eartraining.d0.CourseStore;
import com.calrilia.eartraining.AnalyticsTracker;
import com.calrilia.eartraining.utils.ActivityHelper;
import com.calrilia.eartrainingpro.R;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * Screen that confirms leaving the current course and sends the leave request.
 */
public class LeaveCourseActivity extends Activity {

	/**
	 * Non-null while a leave request is running; a second tap is ignored until it clears.
	 */
	LeaveCourseTask leaveTask = null;

	// UI references.
	private TextView courseLabel;
	private View loginForm;
	private View loginStatus;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ActivityHelper.wrapContext(newBase));
    }

	public void attemptLeave() {
		if (leaveTask != null)
			return;

		// Show a progress spinner and kick off a background leave process.
		showProgress(true);
		// The code is taken from CourseStore when the tap happens, not when the screen opens.
		leaveTask = new LeaveCourseTask(this, CourseStore.getCourseCode(this));
		leaveTask.execute((Void) null);
	}

	/**
	 * Same cross-fade as in the join screen: the spinner and the form fade in opposite directions.
	 */
	void showProgress(final boolean show) {
		// Fade the progress spinner in or out and the form the other way.
		int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

		loginStatus.setVisibility(View.VISIBLE);
		loginStatus.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						loginStatus.setVisibility(show ? View.VISIBLE : View.GONE);
					}
				});

		loginForm.setVisibility(View.VISIBLE); 
		loginForm.animate().setDuration(shortAnimTime)
				.alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
							@Override
							public void onAnimationEnd(Animator animation) {
								loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
							}
						});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ActivityHelper.setupActivity(this);
        setContentView(R.layout.leave_course_form);

        // get course
        String course = CourseStore.getCourseName(this);

		// Set up the login form.
		courseLabel = (TextView) findViewById(R.id.textViewLeaveCourse);
        // The confirmation string is formatted with the course name, which may be null if no
        // course is stored.
        courseLabel.setText(this.getResources().getString(R.string.school_course_leave_confirm, course));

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
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.student_login, menu);
		return true;
	}

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Sends the same endpoint as the join request, with action=0 meaning leave.
     */
    class LeaveCourseTask extends ServerTask {
        String courseCode;

        public LeaveCourseTask(Activity anActivity, String courseCode) {
            super(anActivity);
            this.courseCode = courseCode;
        }

        @Override
        protected String buildUrl() {
            try {
                String url = "https://school.courses.example/joincourse?" +
                        "username=" + URLEncoder.encode(username, "UTF-8") +
                        "&pwdhash=" + URLEncoder.encode(passwordHash, "UTF-8") +
                        "&coursecode=" + courseCode +
                        "&action=0";       // 1 join, 0 leave
                return url;
            } catch (UnsupportedEncodingException e) {
                AnalyticsTracker.getInstance(LeaveCourseActivity.this).trackException(e);
                return null;
            }
        }

        @Override
        protected void configureConnection(HttpURLConnection urlConnection) throws ProtocolException {
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
        }

        @Override
        protected void prepareConnection(HttpURLConnection urlConnection) {
        }

        @Override
        protected void onPostExecute(final JSONObject result) {
            // The reference is cleared and the form shown again before the result is checked.
            leaveTask = null;
            showProgress(false);

            if (hasError(result)) {
                showProgress(false);
                return;
            }

            ResultCode resultCode = getResultCode(result);
            if (ResultCode.OK.equals(resultCode))
            {
                // Clears every stored course field, with both dates set to 0, so the course info
                // screen hides its date line.
                CourseStore.setCourse(activity, null, null, null, null, 0L, 0L, null);
                LeaveCourseActivity.this.finish();
			} else
			{
				// show error
				AnalyticsTracker.getInstance(LeaveCourseActivity.this).trackEvent("Leave", "Error:" + resultCode, "");
			}
		}

		@Override
		protected void onCancelled() {
			leaveTask = null;
			showProgress(false);
		}
	}
}
