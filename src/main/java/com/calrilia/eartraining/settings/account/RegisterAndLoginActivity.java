/*
 * Sign-in and registration screen that share one form. registerMode, toggled by the switch-mode
 * text, controls whether the name, terms and newsletter fields are shown, and it is kept across
 * recreation. submit validates the fields and then runs a LoginTask or RegisterTask. Both are
 * ServerRequestTask subclasses that send GET requests with a SHA-1 password hash and a check hash.
 * currentTask blocks a second submission while one is running, and each task clears it and
 * re-enables the form when it finishes or is cancelled. A successful login saves the sign-in,
 * starts AppSession and closes the screen, while a successful registration shows a dialog whose
 * button closes it.
 */
package com.calrilia.eartraining.settings.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import app.analytics.Analytics;
import app.sync.AppPreferences;
import app.sync.AppSession;
import app.sync.ServerRequestTask;
import app.util.AppUtils;
import config.ServerUrlProvider;
import com.calrilia.eartrainingpro.R;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * A screen that offers login or registration via email/password.
 */
public class RegisterAndLoginActivity extends AppCompatActivity {

    Button actionButton;
    CheckBox termsCheckBox;
    CheckBox newsletterCheckBox;
    private TextInputEditText emailInput;
    private TextInputEditText passwordInput;
    private TextInputEditText nameInput;
    private TextInputLayout nameLayout;
    private LinearLayout termsLayout;
    private LinearLayout newsletterLayout;
    private TextView termsErrorView;
    /**
     * Non-null while a request is in flight. submit returns immediately in that state, so double
     * taps cannot start two requests.
     */
    ServerRequestTask currentTask = null;
    private TextView switchModeView;
    /**
     * False means login mode, which is also the default when there is no saved state.
     */
    private boolean registerMode = false;

    /**
     * The checks run password, then email, then terms, and each failure overwrites focusView.
     * Focus therefore lands on the last failing check; for example, an empty password and an empty
     * email put focus on the email. The minimum length of 4 applies only when registering, and any
     * non-empty password passes for login.
     */
    private void submit() {
        if (currentTask != null) return;

        // Reset errors.
        emailInput.setError(null);
        nameInput.setError(null);
        passwordInput.setError(null);
        termsErrorView.setVisibility(View.GONE);

        // Store values at the time of the login attempt.
        String email = emailInput.getText().toString();
        String password = passwordInput.getText().toString();
        String name = nameInput.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid password, if the user entered one.
        if (TextUtils.isEmpty(password)) {
            passwordInput.setError(getString(R.string.account_error_field_required));
            focusView = passwordInput;
            cancel = true;
        } else if (registerMode && password.length() < 4) {
            passwordInput.setError(getString(R.string.account_error_invalid_password));
            focusView = passwordInput;
            cancel = true;
        }

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailInput.setError(getString(R.string.account_error_field_required));
            focusView = emailInput;
            cancel = true;
        } else if (!email.contains("@")) {
            emailInput.setError(getString(R.string.account_error_invalid_email));
            focusView = emailInput;
            cancel = true;
        }

        // The terms check applies only in register mode. This is why RegisterTask can always send
        // tos=1.
        if (registerMode && !termsCheckBox.isChecked()) {
            termsCheckBox.setError(getString(R.string.account_error_terms_not_checked));
            termsErrorView.setVisibility(View.VISIBLE);
            focusView = termsCheckBox;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt anything but set focus on the last field with an error.
            focusView.requestFocus();
        } else {
            // Hide keyboard
            AppUtils.hideKeyboard(this);

            // Now call the login or register
            setFormEnabled(true);
            // The parameter of setFormEnabled means busy, so passing true disables every input and
            // shows the processing label until a task callback passes false.
            if (registerMode) {
                currentTask = new RegisterTask(this, email, password, name, newsletterCheckBox.isChecked());
            } else {
                currentTask = new LoginTask(this, email, password);
            }
            // The task receives a single null Void parameter.
            currentTask.execute((Void) null);
        }
    }

    private void toggleMode() {
        registerMode = !registerMode;
        refreshMode();
    }

    /**
     * When not busy, the button label is restored from the current mode, since the busy state
     * replaced it.
     */
    private void setFormEnabled(boolean busy) {
        nameInput.setEnabled(!busy);
        passwordInput.setEnabled(!busy);
        emailInput.setEnabled(!busy);
        actionButton.setEnabled(!busy);
        termsCheckBox.setEnabled(!busy);
        newsletterCheckBox.setEnabled(!busy);
        switchModeView.setEnabled(!busy);
        if (busy)
            actionButton.setText(R.string.account_processing);
        else
            actionButton.setText(registerMode ? R.string.account_btn_register : R.string.account_btn_login);
    }

    /**
     * Task callbacks use this to reach the views from any thread. refreshMode runs afterwards so
     * visibility and labels match registerMode again.
     */
    private void setBusyOnUiThread(boolean busy) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RegisterAndLoginActivity.this.setFormEnabled(busy);
                refreshMode();
            }
        });
    }

    private void refreshMode() {
        nameLayout.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        nameInput.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        termsLayout.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        newsletterLayout.setVisibility(registerMode ? View.VISIBLE : View.GONE);
        actionButton.setText(registerMode ? R.string.account_btn_register : R.string.account_btn_login);
        switchModeView.setText(registerMode ? R.string.account_switchmode_register : R.string.account_switchmode_login);
        setTitle(registerMode ? R.string.account_btn_register : R.string.account_btn_login);
        getSupportActionBar().setSubtitle("");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.register_and_login_activity);
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        toolbar.setTitleTextColor(-1);
        toolbar.setSubtitleTextColor(-1);
        setSupportActionBar(toolbar);

        if (savedInstanceState != null) {
            // Reads the same "PARAM_MODE" key written in onSaveInstanceState. refreshMode at the
            // end of onCreate then applies the restored mode.
            registerMode = savedInstanceState.getBoolean("PARAM_MODE");
        }

        // Set up the login form.
        nameLayout = findViewById(R.id.nameLayout);
        nameInput = findViewById(R.id.txtName);
        emailInput = findViewById(R.id.txtEmail);
        passwordInput = findViewById(R.id.txtPassword);
        switchModeView = findViewById(R.id.switchMode);
        termsLayout = findViewById(R.id.layoutTerms);
        newsletterLayout = findViewById(R.id.layoutNewsletter);
        actionButton = findViewById(R.id.btnAction);
        termsCheckBox = findViewById(R.id.chkTerms);
        newsletterCheckBox = findViewById(R.id.chkNewsletter);
        termsErrorView = findViewById(R.id.txtTermsError);

        switchModeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterAndLoginActivity.this.toggleMode();
            }
        });
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RegisterAndLoginActivity.this.submit();
            }
        });

        TextView termsView = findViewById(R.id.txtTerms);
        // The HTML anchors become clickable links only because LinkMovementMethod is set on the
        // view below.
        termsView.setText(Html.fromHtml("I can confirm I have read and accepted ToneCoach " +
                "<a href='https://www.tonecoach.example/terms.html'>Terms and Conditions</a> and " +
                "<a href='https://www.tonecoach.example/privacy.html'>Privacy Policy</a>"));
        termsView.setClickable(true);
        termsView.setMovementMethod(LinkMovementMethod.getInstance());

        refreshMode();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Clearing the menu and returning true shows an empty options menu on this screen.
        menu.clear();
        return true;
    }

    /**
    * Called after state has been restored
    */
    @Override
    protected void onResume() {
        super.onResume();
        Analytics.getInstance(this).logScreen("RegisterAndLoginActivity");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read in onCreate, or the mode resets to login after
        // recreation.
        outState.putBoolean("PARAM_MODE", registerMode);
    }

    /**
     * Registration request. The password is hashed with sha1Hex before it reaches the base
     * constructor, so the plain text is not passed on. The name and newsletter choice are kept
     * here for the URL.
     */
    class RegisterTask extends ServerRequestTask {

        private final String name;
        private final boolean newsletter;

        public RegisterTask(Activity context, String username, String password, String name, boolean newsletter) {
            super(context, username, AppUtils.sha1Hex(password));
            this.name = name;
            this.newsletter = newsletter;
        }

        /**
         * Returns the URL that will be used to connect to the Server
         */
        @Override
        protected String getUrl() {
            try {
                // The check value is built from the email, password hash, the version string "6a"
                // and the name. The same "6a" is also sent as the version parameter, so the two
                // must change together.
                String hashCheckString = AppPreferences.hashParts(email, password, "6a", name);
                // Every user-supplied value is URL-encoded. Newsletter is sent as "1" or "0", and
                // tos is always "1" because submit refuses to register without the terms box
                // checked.
                return new ServerUrlProvider().getBaseUrl() + "mobileregister?username=" + URLEncoder.encode(email, "UTF-8") + "&pwdhash=" + URLEncoder.encode(password, "UTF-8") + "&name=" + URLEncoder.encode(name, "UTF-8") + "&newsletter=" + (newsletter ? "1" : "0") + "&tos=1&version=" + "6a" + "&check=" + hashCheckString;
            }
            catch (UnsupportedEncodingException uee) {
                Analytics.getInstance(activity).logException(uee);
                return null;
            }
        }

        @Override
        protected void writeRequestBody(HttpURLConnection conn) {
            // Do nothing
        }

        /**
         * Sets up the connection settings before running it
         */
        @Override
        protected void setRequestMethod(HttpURLConnection conn) throws ProtocolException {
            // All data travels in the query string of a GET, which is why writeRequestBody writes
            // nothing.
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
        }

        /**
         * Called after an async request to register has returned
         */
        protected void onRegistered(JSONObject JSONResult) {
            // currentTask is cleared and the form re-enabled before the result is inspected, so
            // the form is usable whatever the outcome. The method returns early when
            // showErrorIfNull returns true.
            currentTask = null;
            setBusyOnUiThread(false);
            if(showErrorIfNull(JSONResult)) return;
            ServerRequestTask.ResponseStatus status = ServerRequestTask.parseResult(JSONResult);
            // Only OK leads to closing the screen, through the dialog button. STUDENT_EXISTS shows
            // the already-registered message, and every other status shows the generic
            // registration error.
            if (ResponseStatus.OK.equals(status)) {
                AppUtils.createDialog(activity, activity.getResources().getString(R.string.school_registration_title), activity.getResources().getString(R.string.school_registration_instruction), activity.getResources().getString(R.string.general_ok), () -> RegisterTask.this.finishActivity());
            } else if (ResponseStatus.STUDENT_EXISTS.equals(status)) {
                AppUtils.createDialog(activity, activity.getResources().getString(R.string.general_error), activity.getResources().getString(R.string.school_error_email_registered), activity.getResources().getString(R.string.general_ok), null);
            } else { // ERROR
                AppUtils.createDialog(activity, activity.getResources().getString(R.string.general_error), activity.getResources().getString(R.string.school_error_registration), activity.getResources().getString(R.string.general_ok), null);
            }
        }

        /**
         * Clears the current task and re-enables the form
         */
        @Override
        protected void onCancelled() {
            currentTask = null;
            setBusyOnUiThread(false);
        }

        /**
         * Called when the request finishes
         */
        @Override
        protected void onPostExecute(JSONObject finishResult) { onRegistered(finishResult); }

        private void finishActivity() {
            RegisterAndLoginActivity.this.finish();
        }
    }

    /**
     * Login request. Unlike RegisterTask, it handles the server answer inside sendRequest, and its
     * onPostExecute only resets the form.
     */
    class LoginTask extends ServerRequestTask {

        public LoginTask(Activity context, String username, String password) {
            super(context, username, AppUtils.sha1Hex(password));
        }

        /**
         * Fetch the result of the request from the server, and make checks
         */
        @Override
        protected JSONObject sendRequest(Void... params) {
            // UI changes in this method go through runOnUiThread, while saving the sign-in,
            // starting AppSession and calling finish happen directly.
            JSONObject JSONResult = super.sendRequest(params);
            boolean hasError = showErrorIfNull(JSONResult);
            if (hasError) return null;

            ResponseStatus status = ServerRequestTask.parseResult(JSONResult);

            // A teacher account is rejected with an explanation on the email field rather than the
            // generic message.
            if (ServerRequestTask.ResponseStatus.TEACHER_NOT_ALLOWED.equals(status)) {
                RegisterAndLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RegisterAndLoginActivity.this.emailInput.setError("You tried to sign in with a TEACHER account. This account can be only used to manage courses and students. If you want to try out your course from student's view, please create a student account with different email.");
                        RegisterAndLoginActivity.this.emailInput.requestFocus();
                    }
                });
            } else if (ServerRequestTask.ResponseStatus.OK.equals(status)) {
                // Stores the email with the hashed password, since the constructor hashed it.
                // AppSession is started with the application context so it is not tied to this
                // activity, which finishes right after.
                AppPreferences.saveSignIn(this.activity, this.email, this.password);
                AppSession.start(RegisterAndLoginActivity.this.getApplicationContext());
                RegisterAndLoginActivity.this.finish();
            } else {
                RegisterAndLoginActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        RegisterAndLoginActivity.this.emailInput.setError("Username or password incorrect");
                        RegisterAndLoginActivity.this.emailInput.requestFocus();
                    }
                });
            }
            // Always returns null, so onPostExecute passes null to onLoggedIn, which ignores its
            // argument.
            return null;
        }

        /**
         * Returns the URL that will be used to connect to the Server
         */
        @Override
        protected String getUrl() {
            try {
                // The login check is built without a name, unlike the registration check.
                String hashCheckString = AppPreferences.hashParts(this.email, this.password, "6a");
                return new ServerUrlProvider().getBaseUrl() + "mobilelogin?username=" + URLEncoder.encode(this.email, "UTF-8") + "&pwdhash=" + URLEncoder.encode(this.password, "UTF-8") + "&version=6a&check=" + hashCheckString;
            }
            catch (UnsupportedEncodingException uee) {
                Analytics.getInstance(activity).logException(uee);
                return null;
            }
        }

        /**
         * Sets up the connection settings before running it
         */
        @Override
        protected void setRequestMethod(HttpURLConnection conn) throws ProtocolException {
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
        }

        @Override
        protected void writeRequestBody(HttpURLConnection conn) {
            // do nothing
        }

        /**
         * Called after an async request to log in has returned
         */
        protected void onLoggedIn(JSONObject JSONResult) {
            // Only clears currentTask and re-enables the form, because all outcomes were already
            // handled in sendRequest.
            currentTask = null;
            setBusyOnUiThread(false);
        }

        /**
         * Clears the current task and re-enables the form
         */
        @Override
        protected void onCancelled() {
            currentTask = null;
            setBusyOnUiThread(false);
        }

        /**
         * Called when the request finishes
         */
        @Override
        protected void onPostExecute(JSONObject finishResult) { onLoggedIn(finishResult); }
    }
}
