/*
 * Base for HTTPS requests to the app server, run off the UI thread as an AsyncTask. Subclasses
 * supply the URL, request method and body; sendRequest opens the connection with 20 s timeouts,
 * checks for HTTP 200, reads the body and parses it as JSON whose integer "result" indexes
 * ResponseStatus. Every failure is logged through Analytics and, with one exception, returned as
 * null, which showErrorIfNull turns into an error dialog. Credentials default to the signed-in
 * username and stored password hash.
 */
package app.sync;

import android.app.Activity;
import android.content.res.Resources;
import android.os.AsyncTask;

import com.calrilia.eartrainingpro.R;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

import app.analytics.Analytics;
import app.util.AppUtils;

/**
 * This parent class for the server services manage the showing of the error messages, and the
 * parsing of the success/failure result text
 */
public abstract class ServerRequestTask extends AsyncTask<Void, Integer, JSONObject> {

    /**
     * The server's integer result code maps to these constants by position, so 0 is OK and 3 is
     * STUDENT_NOT_FOUND; reordering or inserting constants changes what each code means.
     */
    public enum ResponseStatus {
        OK,
        STUDENT_EXISTS,
        EMAIL_INVALID,
        STUDENT_NOT_FOUND,
        COURSE_NOT_FOUND,
        GENERAL_ERROR,
        WRONG_PASSWORD,
        TEACHER_NOT_ALLOWED
    }

    protected Activity activity;
    protected String email;
    protected String password;

    public ServerRequestTask(Activity activity) {
       this(activity, AppPreferences.getSignedInUsername(activity), AppPreferences.getSignedInPwdHash(activity) );
    }

    public ServerRequestTask(Activity activity, String email, String password) {
        this.activity = activity;
        this.email = email;
        this.password = password;
    }

    abstract protected String getUrl();
    /**
     * Called after setRequestMethod and before connect; an exception it throws is logged and makes
     * the request return null.
     */
    abstract protected void writeRequestBody(HttpURLConnection connection);
    abstract protected void setRequestMethod(HttpURLConnection connection) throws ProtocolException;

    /**
     * Returns true when the request failed, after showing a connection-error dialog if an activity
     * is available, so callers can stop handling the result.
     */
    public boolean showErrorIfNull(JSONObject result) {
        if (result == null) {
            if (activity != null) {
                Resources res = activity.getResources();
                AppUtils.showDialogOnUiThread(activity, res.getString(R.string.general_error),
                        res.getString(R.string.server_connection_error),
                        res.getString(R.string.general_ok));
            }
            return true;
        }
        return false;
    }

    /**
     * Returns null when "result" is missing or not an integer.
     */
    public static ResponseStatus parseResult(JSONObject result) {
        try {
            return ResponseStatus.values()[result.getInt("result")];
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    protected JSONObject doInBackground(Void... params) {
        return sendRequest(params);
    }

    /**
     * The setup, body writing, connecting and reading stages each have their own try, so a failure
     * at any stage is logged and the rest are skipped.
     */
    protected JSONObject sendRequest(Void... params) {

        HttpsURLConnection urlConnection = null;
        BufferedReader reader;

        try
        {
            URL url = new URL(getUrl());
            // The cast needs an https URL; any other scheme throws here, and that is caught below
            // as a setup failure.
            urlConnection = (HttpsURLConnection) url.openConnection();
            // 20 * 1000 = 20000 ms, used for both the read and connect timeouts.
            urlConnection.setReadTimeout(20 * 1000);
            urlConnection.setConnectTimeout(20 * 1000);
            setRequestMethod(urlConnection);
        }
        catch (Exception e) {
            Analytics.getInstance(activity).logException(e);
            return null;
        }

        try
        {
            writeRequestBody(urlConnection);
        }
        catch (Exception e) {
            Analytics.getInstance(activity).logException(e);
            return null;
        }

        try
        {
            urlConnection.connect();
            int responseCode = urlConnection.getResponseCode();
            // Any status other than 200 is logged as a warning and returns null.
            if (responseCode != HttpsURLConnection.HTTP_OK) {
                Analytics.getInstance(activity).logCustom(Analytics.warningLevel, "SendTask",
                        "Error response code received from server: " + responseCode);
                return null;
            }
        }
        catch (Exception e) {
            Analytics.getInstance(activity).logCustom(Analytics.warningLevel, "SendTask",
                    "Error in communication with server: " + e.getMessage());
            return null;
        }

        try
        {
            reader = new BufferedReader( new InputStreamReader (urlConnection.getInputStream()));
            String line;
            StringBuilder resultStringBuilder = new StringBuilder();
            String result="";

            // Each line is prefixed with a newline, so the body starts with "\n", which the JSON
            // parser skips as whitespace.
            while((line = reader.readLine()) != null) {
                resultStringBuilder.append("\n").append(line);
            }

            result = resultStringBuilder.toString();
            try {
                JSONObject resultJson = new JSONObject(result);
                // Valid JSON without an integer "result" is treated as a failure.
                if (parseResult(resultJson) == null) {
                    Analytics.getInstance(activity).logCustom(Analytics.warningLevel, "SendTask",
                            "Invalid Json answer - no error code");
                    return null;
                }
                return resultJson;
            }
            catch (Exception e) {
                Analytics.getInstance(activity).logCustom(Analytics.warningLevel, "SendTask","Invalid Json answer");
                return new JSONObject();
            }

        }
        catch (UnknownHostException e) {
            Analytics.getInstance(activity).logCustom(Analytics.warningLevel, "SendTask","UnknownHostException:" + e.getMessage());
            return null;

        } catch (SocketTimeoutException e) {
            Analytics.getInstance(activity).logCustom(Analytics.warningLevel, "SendTask","SocketTimeoutException");
            return null;

        } catch (Exception e) {
            Analytics.getInstance(activity).logException(e);
            return null;
        }
    }
}
