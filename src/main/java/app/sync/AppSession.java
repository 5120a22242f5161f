/*
 * Runs one background sync loop per process, started by start() once a signed-in username and
 * password hash are stored. Each pass of run() signs in to Firebase if needed, loads the user
 * record once, refreshes course details every twentieth pass, syncs exercise groups and exercises,
 * uploads and downloads results, and updates the app instance. It then waits, polling flags that
 * other threads set through the static request methods. Progress goes out through statusText and
 * lastMessage and to the optional status and message listeners, whose exceptions are swallowed so
 * a failing callback cannot stop the loop.
 */
package app.sync;

import android.content.Context;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.text.DateFormat;
import java.util.Date;
import java.util.function.Consumer;

import app.analytics.Analytics;
import app.course.CourseData;
import app.course.CourseStorage;
import app.db.ExerciseRepository;
import config.ServerUrlProvider;
import sync.AccountDto;
import sync.FAppInstance;

public class AppSession implements Runnable {
    /**
     * The single worker thread, created and started only inside start().
     */
    private static Thread thread;
    /**
     * Null until start() finds stored credentials; the static helpers do nothing while it is null.
     */
    public static AppSession instance;
    public Context context;

    public Credentials credentials;
    public AccountDto user;
    public FAppInstance appInstance;
    public String userId;
    /**
     * These three flags are written by the static request methods on other threads and read by the
     * wait loop at the end of each pass, so a flag set mid-pass takes effect as soon as that wait
     * begins.
     */
    public boolean resyncRequested;
    public boolean waitSkipRequested;
    public boolean sendRequested;

    private long lastStartedTime;
    private long lastFinishedTime;
    /**
     * Counts passes that reach the course step; course details are fetched when it is divisible by
     * 20, and requestResync() sets it back to 0.
     */
    private int syncCount;
    public String lastMessage;
    public DateFormat dateFormat;
    public String statusText;
    public Consumer<String> statusListener;
    public Consumer<String> messageListener;

    /**
     * A timeout is logged like a success, under the normal tag and only when something was
     * inserted or updated; any other error is logged under the error tag.
     */
    private boolean syncExerciseGroups() {
        ExerciseGroupSync.SyncResult result = ExerciseGroupSync.sync(this);
        if (result.error == ExerciseGroupSync.SyncResult.SyncError.RETRIEVE_FB_EXERCISES_TIMEOUT ||
                 result.error == null) {
            if (result.inserted > 0 || result.updated > 0)
                Analytics.getInstance(context).logCustom("ServerServices", "exerciseGroupSync", result.toShortString());
        }
        else {
            Analytics.getInstance(context).logCustom("ServerServices", "error-exerciseGroupSync",
                    result.toShortString());
        }
        // True only when error is null, so a timeout still reports failure to the caller even
        // though it was logged as normal.
        return result.error == null;
    }

    /**
     * Same logging rule as syncExerciseGroups, with the count check spread over all five stats
     * fields.
     */
    private boolean syncExercises() {
        ExerciseSync.SyncStats result = ExerciseSync.syncExercises(this);
        if (result.error == ExerciseSync.SyncStats.SyncError.RETRIEVE_FB_EXERCISES_TIMEOUT ||
                 result.error == null) {
            if (result.insertedFromRemote> 0 || result.insertedToRemote > 0 ||
                result.mergedFromRemote > 0 || result.updatedFromLocal > 0 || result.updatedFromRemote > 0)
                Analytics.getInstance(context).logCustom("ServerServices", "exerciseSync",
                        result.summary());
        }
        else {
            Analytics.getInstance(context).logCustom("ServerServices", "error-exerciseSync",
                    result.summary());
        }
        return result.error == null;
    }

    /**
     * Null when no session exists or the user record has not been loaded yet.
     */
    public static String getUserName(){
        if (instance !=null && instance.user != null) {
            return instance.user.getName();
        }
        return null;
    }

    /**
     * The stored course is replaced only when a course came back with status 0; otherwise the
     * saved copy is left unchanged.
     */
    private void syncCourseDetails() {
        CourseStorage courseStorage = new CourseStorage(credentials, Analytics.getInstance(context),
                new ServerUrlProvider());
        CourseData courseData = courseStorage.fetchCourse();
        if (courseData != null && courseData.getStatus() == 0) {
            CourseStorage.saveCourse(context, courseData);
        }
    }

    /**
     * Logs under the error tag on failure, under the normal tag when at least one result arrived,
     * and not at all when nothing arrived without error.
     */
    private void receiveResults() {
        ResultDownload.DownloadStats resultReceive = ResultDownload.downloadResults(this);
        if (resultReceive.error != null) {
            Analytics.getInstance(context).logCustom("ServerServices", "error-resultReceive",
                    resultReceive.summary());
        }
        else if (resultReceive.received > 0) {
            Analytics.getInstance(context).logCustom("ServerServices", "resultReceive",
                    resultReceive.summary());
        }

    }

    /**
     * Returns the stats so run() can report a failure and pause after a successful send.
     */
    private ResultUpload.UploadStats sendResults() {
        ResultUpload.UploadStats resultSync = ResultUpload.uploadResults(this);
        if (resultSync.error != null) {
            Analytics.getInstance(context).logCustom("ServerServices", "error-resultSend",
                    resultSync.summary());
        }
        else if (resultSync.sent > 0) {
            Analytics.getInstance(context).logCustom("ServerServices", "resultSend",
                    resultSync.summary());
        }
        return  resultSync;
    }

    /**
     * Ends the current wait early; if set while a pass is running, the next wait ends on its first
     * poll.
     */
    public static void requestSkipWait() {
       if (instance != null)
        instance.waitSkipRequested = true;
    }
    /**
     * Handled only in the wait loop, which sends results, updates the app instance and clears the
     * flag without ending the wait.
     */
    public static void requestSendResults() {
        if (instance != null)
            instance.sendRequested = true;
    }
    /**
     * Synchronized so two concurrent calls cannot create two sessions; after the first success,
     * later calls do nothing, even with different credentials.
     */
    public static synchronized void start(Context context) {
        String email = AppPreferences.getSignedInUsername(context);
        String password = AppPreferences.getSignedInPwdHash(context);
        // Without both a stored username and a password hash, no session or thread is created.
        if (email == null || email.length() == 0 || password == null || password.length() == 0)
            return;

        if (instance == null) {
            instance = new AppSession();
            instance.context = context;
            instance.credentials = new Credentials(email, password);
            // Used by updateStatus to format the start and finish times.
            instance.dateFormat =  DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
            thread = new Thread(instance);
            thread.start();
        }
    }

    /**
     * Resetting syncCount to 0 makes the next pass refetch course details, because 0 % 20 == 0;
     * the resync flag ends the current wait.
     */
    public static void requestResync() {
        if (instance == null) return;
        instance.syncCount = 0;
        instance.resyncRequested = true;
    }
    /**
     * The state comes from the two timestamps: no start time means not started, a start time with
     * no finish time means running, and otherwise idle.
     */
    private void updateStatus() {
        String status;
        if (lastStartedTime == 0) {
            status= "not started yet";
        }
        else if (lastFinishedTime == 0) {
            Date date = new Date(lastStartedTime);
            status = "running (since " + dateFormat.format(date) + ")";
        }
        else {
            Date date = new Date(lastFinishedTime);
            status = "idle (last finsihed " + dateFormat.format(date) + ")";
        }
        statusText = status;
        if (statusListener != null) {
            // Listener exceptions are swallowed so a failing UI callback cannot end the sync
            // thread.
            try {statusListener.accept(status);}
            catch(Exception e){}
        }
    }

    public void setMessage(String message) {
        lastMessage = message;
        if (messageListener != null) {
            try {messageListener.accept(message);}
            catch(Exception e){}
        }

    }

    @Override
    public void run() {
        try {
            // Run once before the loop, not on every pass.
            ExerciseRepository.getInstance(context).prepareForSync();
            for(;;) {
                // Clearing the finish time makes updateStatus report the pass as running.
                lastFinishedTime = 0;
                lastStartedTime = System.currentTimeMillis();
                updateStatus();

                setMessage("-- Sync started");
                setMessage("Authenticating user...");

                //authenticate user
                FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
                FirebaseUser firebaseUser = firebaseAuth.getCurrentUser();
                // With no current Firebase user, sign-in goes through ServerSync and a failure
                // retries the whole pass after 30 s; otherwise userId is taken from the existing
                // user.
                if (firebaseUser == null) {
                    if (!ServerSync.signInToFirebase(this)) {
                        setMessage("Authenticating user failed");
                        Thread.sleep(30000);
                        continue;
                    }
                }
                else {
                    userId = firebaseUser.getUid();
                }

                //synchronize user data
                if(user == null) {
                    if (!ServerSync.syncUser(context, this)) {
                        setMessage("Updating user failed");
                        Thread.sleep(30000);
                        continue;
                    }
                }

                //sync course once boot, and then every X times ServerSync loops
                if (syncCount++ % 20 == 0) {
                    setMessage("Syncing course details...");
                    syncCourseDetails();
                }

                setMessage("Syncing exercise groups...");
                // A failed group sync does not stop the pass; a failed exercise sync, below, does.
                syncExerciseGroups();

                setMessage("Syncing exercises...");
                // On failure, the pass waits 60 s and restarts from authentication, skipping
                // result upload, download and the app-instance update.
                if (!syncExercises()) {
                    Thread.sleep(60000);
                    continue;
                }

                setMessage("Sending results...");
                ResultUpload.UploadStats resultSend = sendResults();
                if (resultSend.error != null) {
                    setMessage("Sending results failed");
                    setMessage(resultSend.toString());
                }

                // Pauses 10 s before receiving whenever at least one result was sent in this pass.
                if (resultSend.sent > 0) {
                    Thread.sleep(10000);
                }

                setMessage("Receiving results...");
                receiveResults();

                setMessage("Updating app instance...");
                ServerSync.updateAppInstance(context, this, false, false);

                // Setting the finish time switches the status to idle before the wait starts.
                lastFinishedTime = System.currentTimeMillis();
                updateStatus();
                setMessage("-- Sync finished");

                // Waits until ValueWaiter.getTimeoutMs() has passed since the finish, checking the
                // flags about every 500 ms; a send request is handled in place, while a skip or
                // resync request breaks out and starts the next pass at once.
                while(lastFinishedTime + ValueWaiter.getTimeoutMs() > System.currentTimeMillis()) {
                    if (sendRequested) {
                        setMessage("Forced sending results...");
                        sendResults();
                        ServerSync.updateAppInstance(context, this, false, false);
                        sendRequested = false;
                    }
                    if (waitSkipRequested) {
                        waitSkipRequested = false;
                        break;
                    }
                    if (resyncRequested) {
                        resyncRequested = false;
                        break;
                    }
                    Thread.sleep(500);
                }
            }
        }
        catch (Exception e) {
            Analytics.getInstance(context).logException(e);
        }
    }
}
