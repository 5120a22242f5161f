package com.calrilia.eartraining.school;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.calrilia.eartraining.d0.ServerTask;
import com.calrilia.eartraining.d0.CourseSession;
import com.calrilia.eartraining.AnalyticsTracker;
import com.calrilia.eartraining.utils.ActivityHelper;
import com.calrilia.eartrainingpro.R;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen where a student enters a course code to join a course on the server.
 */
public class JoinCourseActivity extends Activity {

	/**
	 * Non-null while a join request is running; it is cleared in onPostExecute and onCancelled.
	 */
	JoinCourseTask joinTask = null;

	// UI references.
	private EditText courseCodeField;
	private View loginForm;
	private View loginStatus;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(ActivityHelper.wrapContext(newBase));
    }

	public void attemptJoin() {
		// Ignores repeat taps while a request is in flight, so only one join runs at a time.
		if (joinTask != null)
			return;

		// Reset errors
		courseCodeField.setError(null);

		// Store values at the time of the login attempt.
		String courseCode = courseCodeField.getText().toString();

		boolean cancel = false;
		View focusView = null;

		// Check for a valid course code
		if (TextUtils.isEmpty(courseCode)) {
			courseCodeField.setError(getString(R.string.account_error_field_required));
			focusView = courseCodeField;
			cancel = true;
		}

		if (cancel) {
			// There was an error; don't attempt login and focus the message field.
			focusView.requestFocus();
		} else {
			// Show a progress spinner and kick off a background join process.
			showProgress(true);
			joinTask = new JoinCourseTask(this, courseCode);
			joinTask.execute((Void) null);
		}
	}

	/**
	 * Cross-fades the spinner and the form. Both are made visible first so the fade can be seen,
	 * and the one faded out is set to GONE when its animation ends.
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
		setContentView(R.layout.join_course_form);

		// Set up the login form.
		courseCodeField = (EditText) findViewById(R.id.courseCode);
		courseCodeField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
				// 1234 is accepted along with IME_ACTION_DONE as a submit action from the
				// keyboard.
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
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.student_login, menu);
		return true;
	}

    @Override
    public void onStart() {
        super.onStart();
    }

	/**
	 * Sends the join request using the username and password hash held by ServerTask.
	 */
	class JoinCourseTask extends ServerTask {
        String courseCode;
		
		public JoinCourseTask(Activity anActivity, String courseCode) {
			super(anActivity);
            this.courseCode = courseCode;
		}

		@Override
		protected String buildUrl() {
            try {
                // Every value is URL-encoded; action=1 selects join.
                String url = "https://school.courses.example/joincourse?" +
                        "username=" + URLEncoder.encode(username, "UTF-8") +
                        "&pwdhash=" + URLEncoder.encode(passwordHash, "UTF-8") +
                        "&coursecode=" + URLEncoder.encode(courseCode, "UTF-8") +
                        "&action=1";       // 1 join, 0 leave
                return url;
			} catch (UnsupportedEncodingException e) {
				AnalyticsTracker.getInstance(JoinCourseActivity.this).trackException(e);
				// Returns null when the UTF-8 encoding step fails.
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
			// The task reference is cleared first, so a new attempt is allowed whatever the
			// outcome.
			joinTask = null;
			showProgress(false);

			if (hasError(result)) {
				showProgress(false);
				return;
			}

			// parse course
            CourseParser course;
			try {
                // The course is parsed before the result code is checked, so a response that
                // cannot be parsed ends quietly, with no field error shown.
                course = CourseParser.parse(result);
			} catch (JSONException ex) {
				showProgress(false);
				return;
			}

			ResultCode resultCode = getResultCode(result);
			if (ResultCode.OK.equals(resultCode))
			{
                // The course is stored only on OK; any other result code is shown as an invalid
                // course code.
                CourseSession.storeCourse(activity, course);
                JoinCourseActivity.this.finish();
			} else
			{
				// show error
				AnalyticsTracker.getInstance(JoinCourseActivity.this).trackEvent("Join", "Error:" + resultCode, "");
				courseCodeField.setError(activity.getResources().getString(R.string.school_course_code_invalid));
				courseCodeField.requestFocus();
			}
		}

		@Override
		protected void onCancelled() {
			joinTask = null;
			showProgress(false);
		}
	}
}
