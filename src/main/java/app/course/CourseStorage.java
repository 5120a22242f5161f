package app.course;

import android.content.Context;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONObject;

import app.analytics.Analytics;
import app.sync.AppPreferences;
import app.sync.Credentials;
import config.UrlProvider;

/**
 * Fetches the signed-in student's course from the course server and stores it in the preferences.
 */
public class CourseStorage {
    private final Credentials credentials;
    private final Analytics analytics;
    private final UrlProvider urlProvider;

    public CourseStorage(Credentials credentials, Analytics analytics, UrlProvider urlProvider) {
        this.credentials = credentials;
        this.analytics = analytics;
        this.urlProvider = urlProvider;
    }

    /**
     * The course details the server has for the user (status 0 with the course, or the error
     * status), null when the server could not be reached or answered no "result".
     */
    public CourseData fetchCourse() {
        try {
            // Credentials are URL-encoded so characters like & or + in them keep the query intact.
            URL url = new URL(urlProvider.getBaseUrl() + "coursedetails?username=" + URLEncoder.encode(credentials.username, "UTF-8")
                    + "&pwdhash=" + URLEncoder.encode(credentials.pwdHash, "UTF-8"));
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // 20 s each for connect and read; a timeout is caught below and gives null.
            conn.setReadTimeout(20000);
            conn.setConnectTimeout(20000);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();
            // Any status other than 200, other 2xx too, counts as failure and is logged with its
            // code.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                analytics.logCustom(Analytics.warningLevel, "CourseStorage", "response code " + conn.getResponseCode());
                return null;
            }
            StringBuilder text = new StringBuilder();
            BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                text.append(line).append("\n");
            }
            // A JSON answer with no "result" throws and gives null; a non-zero result still comes
            // back as data.
            return CourseData.fromJson(new JSONObject(text.toString()));
        } catch (Exception e) {
            analytics.logException(e);
            return null;
        }
    }

    public static void saveCourse(Context context, CourseData courseData) {
        // Call with status-0 data; for another status null and 0 fields are passed on as they are.
        AppPreferences.saveCourse(context, courseData.getId(), courseData.getCode(), courseData.getName(),
                courseData.getTeacherName(), courseData.getStartDate(), courseData.getEndDate(),
                courseData.getIntroduction());
    }
}
