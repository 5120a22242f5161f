/*
 * Diagnostic screen that shows how many exercises and results are stored locally and, when the
 * user is signed in, how many of them carry a server id, along with a running sync log and a
 * status line. onResume refreshes the counts and registers message and status listeners on
 * AppSession.instance. Those listeners hand their text to the UI thread through postLog and
 * postStatus. onPause clears both listeners so the session stops calling into a screen that is not
 * showing. Every log line appended also re-reads the counts, so the numbers follow sync progress,
 * and the sync button only asks the session to resync.
 */
package com.calrilia.eartraining.serverservices;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import app.db.ExerciseRepository;
import app.sync.AppPreferences;
import app.sync.AppSession;
import com.calrilia.eartrainingpro.R;

import java.util.function.Consumer;

/**
 * Shows local and synced record counts together with the server sync log and status.
 */
public class ServerSyncDiagnosisActivity extends AppCompatActivity {

    Button syncButton;
    TextView serverLogView;
    TextView serverStatusView;
    TextView localExercisesView;
    TextView localResultsView;
    TextView serverSyncedExercisesView;
    TextView serverSyncedResultsView;

    /**
     * runOnUiThread runs the update at once when already on the main thread and otherwise posts
     * it, so listener callbacks can arrive from any thread.
     */
    private void postLog(String message) {
        runOnUiThread(() -> appendLog(message));
    }

    /**
     * Appending a line and then refreshing the counts keeps the counts in step with the log. Any
     * exception from the view update or from a repository count is swallowed, which can leave the
     * counts stale without any visible error.
     */
    private void appendLog(String message) {
        try {
            serverLogView.append(message + "\n");
            refreshCounts();
        } catch (Exception ignored) {
        }
    }

    private void onSyncClick(View v) {
        startSync();
    }

    private void onServerLog(String message) {
        postLog(message);
    }

    private void onStatusChanged(String status) {
        postStatus(status);
    }

    /**
     * Failures while setting the text are swallowed, so a status that cannot be shown is simply
     * dropped.
     */
    private void setStatus(String status) {
        try {
            serverStatusView.setText("Sync status: " + status);
        } catch (Exception e) {
        }
    }

    /**
     * This only asks the session to resync. Progress and results come back through the listeners
     * registered in onResume, not through a return value.
     */
    private void startSync() {
        AppSession.requestResync();
    }

    /**
     * Launches this activity.
     *
     * @param context the context where the activity will be launched
     */
    public static void start(FragmentActivity context) {
        Intent intent = new Intent(context, ServerSyncDiagnosisActivity.class);
        context.startActivity(intent);
    }

    /**
     * The repository count queries run on the calling thread, which is the UI thread in every
     * caller here. For example, 12 exercises with 3 archived display as "Exercises 12 (3
     * archived)".
     */
    private void refreshCounts() {
        ExerciseRepository repo = ExerciseRepository.getInstance(this);
        long exCount = repo.countExercises();
        long archivedCount = repo.countArchivedExercises();
        long resultCount = repo.countResults();
        long resultDetailsCount = repo.countResultDetails();
        localExercisesView.setText("Exercises " + exCount + " (" + archivedCount + " archived)");
        localResultsView.setText("Results " + resultCount + " (" + resultDetailsCount + " details)");

        // When signed out, both synced-count views read "N/A" and the sync button is disabled.
        // This makes startSync reachable only while a sign-in is saved.
        if (AppPreferences.isSignedIn(this)) {
            long serverExCount = repo.countExercisesWithServerId();
            long serverResultCount = repo.countResultsWithServerId();
            serverSyncedExercisesView.setText("Synced exercises " + serverExCount);
            serverSyncedResultsView.setText("Synced results " + serverResultCount);
            syncButton.setEnabled(true);
        } else {
            serverSyncedExercisesView.setText("N/A");
            serverSyncedResultsView.setText("N/A");
            syncButton.setEnabled(false);
        }
    }

    private void postStatus(String status) {
        runOnUiThread(() -> setStatus(status));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.settings_diagnosis_activity);

        localExercisesView = findViewById(R.id.localExercises);
        localResultsView = findViewById(R.id.localResults);
        serverSyncedExercisesView = findViewById(R.id.serverSyncedExercises);
        serverSyncedResultsView = findViewById(R.id.serverSyncedResults);
        serverLogView = findViewById(R.id.txtServerSyncLog);
        serverStatusView = findViewById(R.id.serverSyncedStatus);
        syncButton = findViewById(R.id.btnSyncNow);

        syncButton.setOnClickListener(v -> onSyncClick(v));
    }

    /*
     * Called when the Activity becomes paused.
     */
    @Override
    public void onPause() {
        super.onPause();
        // The listeners are cleared only if a session exists. If no session exists, there is
        // nothing holding a reference to this screen.
        if (AppSession.instance != null) {
            AppSession.instance.messageListener = null;
            AppSession.instance.statusListener = null;
        }
    }

    /*
     * Called when the Activity resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshCounts();
        setTitle("Diagnosis");
        if (AppSession.instance != null) {
            // Listeners are set on every resume, so a session started while this screen was paused
            // is picked up on return.
            AppSession.instance.messageListener = (Consumer<String>) msg -> onServerLog(msg);
            AppSession.instance.statusListener = (Consumer<String>) status -> onStatusChanged(status);
        }
    }
}
