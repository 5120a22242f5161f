/*
 * Signs the user in to Firebase and mirrors a summary of the local exercise data into that user's
 * app instance record in the Firebase Realtime Database. signInToFirebase fetches a custom token
 * over HTTP using the session's username and password hash, waits for Firebase sign-in and stores
 * the uid in the session. syncUser needs that uid: it reads the user's record, reuses the app
 * instance whose server id matches the one saved in AppPreferences or creates a new one, then
 * calls updateAppInstance, which writes only when a count or the version changed or a write is
 * forced. The waits block the calling thread, and Firebase delivers its callbacks on the main
 * thread by default, so a wait made on the main thread could only end by timeout.
 */
package app.sync;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;

import app.analytics.Analytics;
import app.analytics.DeviceModel;
import app.db.ExerciseRepository;
import app.util.AppUtils;
import config.ServerUrlProvider;

import sync.AccountDto;
import sync.FAppInstance;

import java.io.BufferedReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class ServerSync {

    /**
     * Returns the token from the server's JSON reply, or null after logging whenever the request,
     * response code, parsing or token check fails.
     */
    private static String fetchLoginToken(AppSession appSession) {
        try {
            // Username and hash are URL-encoded, so characters such as "&" or spaces cannot split
            // the query string. The path is appended directly to the base URL.
            String urlst = new ServerUrlProvider().getBaseUrl() + "gettoken?username=" + URLEncoder.encode(appSession.credentials.username, "UTF-8") + "&pwdhash=" +
                    URLEncoder.encode(appSession.credentials.pwdHash, "UTF-8") + "&version=6a";
            URL url = new URL(urlst);

            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // Connecting and reading each get 20 seconds before an exception ends the request.
            conn.setReadTimeout(20000 /*milliseconds*/);
            conn.setConnectTimeout(20000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.connect();

            int response = conn.getResponseCode();
            // Any status other than 200 counts as failure and the body is not read.
            if (response != 200) {
                Analytics.getInstance(appSession.context).logException(new Exception("getLoginToken response=" + response));
                return null;
            } else {
                String s = "";
                String line;
                BufferedReader br = new BufferedReader(new java.io.InputStreamReader(conn.getInputStream()));
                while ((line = br.readLine()) != null) {
                    // Each line is prefixed with a newline, so the text starts with "\n";
                    // JSONObject skips leading whitespace, so parsing is unaffected.
                    s += "\n" + line;
                }
                JSONObject jsb;
                try {
                    jsb = new JSONObject(s);
                } catch (JSONException ex) {
                    Analytics.getInstance(appSession.context).logException(new Exception("getLoginToken parsing [" + s + "]", ex));
                    return null;
                }
                // getString throws JSONException when "token" is absent, and the outer catch turns
                // that into a logged null.
                String token = jsb.getString("token");
                if (token == null || token.length() == 0) {
                    Analytics.getInstance(appSession.context).logException(new Exception());
                    return null;
                }
                return token;
            }
        } catch (Exception ex) {
            Analytics.getInstance(appSession.context).logException(ex);
            return null;
        }
    }

    /**
     * Returns true only when a token was fetched, sign-in completed within 60 seconds and Firebase
     * then reports a current user; only then is appSession.userId set.
     */
    public static boolean signInToFirebase(AppSession appSession) {
        FirebaseAuth fbAuth = FirebaseAuth.getInstance();
        String token = fetchLoginToken(appSession);
        if (token == null) {
            return false;
        }

        ValueWaiter.WaitState waitState = new ValueWaiter.WaitState();
        fbAuth.signInWithCustomToken(token)
                .addOnCompleteListener(task -> waitState.done = true);
        if (!ValueWaiter.waitFor(waitState, 60000)) {
            Analytics.getInstance(appSession.context).logException(new Exception("FB:processUserLogin.timeout:" + appSession.credentials.username + "|" + new java.util.Date().toString()));
            return false;
        }
        FirebaseUser user = fbAuth.getCurrentUser();
        // Sign-in can complete without success, and a null current user is how that failure is
        // detected here.
        if (user == null) {
            Analytics.getInstance(appSession.context).logException(new Exception("FB:user=null:" + appSession.credentials.username + "|" + new java.util.Date().toString()));
            return false;
        }
        appSession.userId = user.getUid();
        return true;
    }

    /**
     * Requires appSession.userId, which signInToFirebase sets. The whole users/<uid> node is read
     * at once.
     */
    public static boolean syncUser(Context context, AppSession appSession) {
        DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference().child("users").child(appSession.userId);

        Map<String, Object> rootValues = new HashMap<>();
        // rootValues stays empty when the node does not exist, and AccountDto is then built from
        // an empty map.
        ValueWaiter.ReadStatus readStatus = ValueWaiter.fetchValue(dbRef, rootValues, "getUser");
        if (readStatus != ValueWaiter.ReadStatus.OK) {
            // Timeouts return false without logging; only read errors are logged.
            if (readStatus != ValueWaiter.ReadStatus.TIMEOUT) {
                Analytics.getInstance(appSession.context).logException(new Exception("FB:userValueListenerFinished:" +
                        readStatus.name() + ":" + appSession.userId + "|" + new java.util.Date().toString()));
            }
            return false;
        }

        appSession.user = AccountDto.createFromMap(rootValues, appSession.userId);

        boolean hasServerId = false;
        String savedServerId = AppPreferences.getServerAppInstanceId(appSession.context);
        if (savedServerId != null) {
            if (appSession.user.getAppinstances() != null) {
                for (FAppInstance ai : appSession.user.getAppinstances()) {
                    // The first instance whose server id equals the saved one is reused.
                    if (ai.getServerId().equals(savedServerId)) {
                        appSession.appInstance = ai;
                        hasServerId = true;
                        break;
                    }
                }
            }
        }
        if (!hasServerId) {
            // create a new app instance
            DatabaseReference dbRefAI = dbRef.child("appinstances");
            // push() generates a new unique key on the device without writing anything, and that
            // key becomes this instance's server id.
            String appInstanceId = dbRefAI.push().getKey();

            // The id is saved before the record is written, so the next run looks for this id even
            // if the write below fails.
            AppPreferences.saveServerAppInstanceId(context, appInstanceId);

            appSession.appInstance = new FAppInstance();
            appSession.appInstance.setServerId(appInstanceId);
            appSession.appInstance.setCreatedDate(System.currentTimeMillis());
            appSession.appInstance.setType("A");
        }

        // A new instance forces the write, so its record is created even though its counts would
        // otherwise look unchanged.
        return updateAppInstance(context, appSession, !hasServerId, true);
    }


    /**
     * Returns false only when it waited for a write that timed out or failed; when nothing needs
     * writing, or waitForFinish is false, it returns true.
     */
    public static boolean updateAppInstance(Context context, AppSession appSession, boolean forceUpdate, boolean waitForFinish) {
        // Every result and exercise row is loaded only to count them.
        List<DBExerciseResult> exerciseResults = ExerciseRepository.getInstance(context).loadAllResults();
        List<DBExercise> exercises = ExerciseRepository.getInstance(context).loadAllExercises();
        long resultsCount = exerciseResults.size();
        long exercisesCount = exercises.size();
        String versionName = AppUtils.getVersionName(context);

        // Rows with a non-null server id are counted separately from the totals, and both counts
        // are stored on the instance.
        List<DBExercise> exercisesWithServerId = new ArrayList<>();
        for (DBExercise ex : exercises) {
            if (ex.getServerId() != null) {
                exercisesWithServerId.add(ex);
            }
        }
        List<DBExerciseResult> exerciseResultsWithServerId = new ArrayList<>();
        for (DBExerciseResult er : exerciseResults) {
            if (er.getServerId() != null) {
                exerciseResultsWithServerId.add(er);
            }
        }
        // The getters return boxed Longs, so each is null-checked before the != comparison unboxes
        // it. A null value from a new or older record forces a write. For example, 10 results
        // stored on the server against 11 local results gives true.
        if (!forceUpdate) {
            if (appSession.appInstance.getResultsCount() == null || appSession.appInstance.getResultsCount() != resultsCount) {
                forceUpdate = true;
            }
            if (appSession.appInstance.getExercisesCount() == null || appSession.appInstance.getExercisesCount() != exercisesCount) {
                forceUpdate = true;
            }
            if (appSession.appInstance.getResultsWithServerIdCount() == null ||
                    appSession.appInstance.getResultsWithServerIdCount() != exerciseResultsWithServerId.size()) {
                forceUpdate = true;
            }
            if (appSession.appInstance.getExercisesWithServerIdCount() == null ||
                    appSession.appInstance.getExercisesWithServerIdCount() != exercisesWithServerId.size()) {
                forceUpdate = true;
            }
            if (appSession.appInstance.getAppVersion() == null || !appSession.appInstance.getAppVersion().equals(versionName)) {
                forceUpdate = true;
            }
        }
        if (forceUpdate) {
            appSession.appInstance.setResultsCount(resultsCount);
            appSession.appInstance.setExercisesCount(exercisesCount);
            appSession.appInstance.setResultsWithServerIdCount((long) exerciseResultsWithServerId.size());
            appSession.appInstance.setExercisesWithServerIdCount((long) exercisesWithServerId.size());
            appSession.appInstance.setAppVersion(versionName);
            // Model and last update time change on every write but are not compared above, so on
            // their own they never cause a write.
            appSession.appInstance.setModel(DeviceModel.get());
            appSession.appInstance.setLastUpdateDate(System.currentTimeMillis());

            // The path is users/<uid>/appinstances/<serverId>, and setValue replaces that whole
            // node with the map from toMap.
            DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference()
                    .child("users").child(appSession.userId).child("appinstances").child(appSession.appInstance.getServerId());

            ValueWaiter.WaitState waitState = new ValueWaiter.WaitState();
            dbRef.setValue(appSession.appInstance.toMap(), new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError e, DatabaseReference ref) {
                    // The error is stored before done is set, so a waiter that sees done can read
                    // the error straight away.
                    waitState.error = e;
                    waitState.done = true;
                }
            });

            // Stays null when the caller does not wait, and that is logged as "no wait".
            Boolean updateResult = null;
            if (waitForFinish) {
                // True only if the write completed within 60 seconds and Firebase reported no
                // error.
                updateResult = ValueWaiter.waitFor(waitState, 60000) && waitState.error == null;
            }
            Analytics.getInstance(appSession.context).logCustom("ServerServices", "appInstanceUpdate", updateResult == null ? "no wait" : updateResult.toString());
            if (updateResult != null) {
                return updateResult;
            }
        }
        // Reached when no write was needed or the caller chose not to wait for it.
        return true;
    }
}
