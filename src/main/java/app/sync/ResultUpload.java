package app.sync;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.analytics.Analytics;
import app.db.ExerciseRepository;
import sync.FExerciseResult;

/**
 * ResultUpload — uploads local results to Firebase. Static and returns
 * {@link UploadStats}; failure modes are encoded in
 * {@link UploadStats#error}.
 *
 * <p><b>Algorithm:</b>
 *
 * <ol>
 *   <li>Enumerate local results that are ready to sync.</li>
 *   <li>For each result, resolve its parent exercise. If the
 *       exercise has no {@code serverId}, the result is skipped and
 *       an exception is logged.</li>
 *   <li>Load all details for the result via
 *       {@link ExerciseRepository#getDetailsForResult}, build a
 *       {@link FExerciseResult} via
 *       {@link FExerciseResult.Companion#createFromLocal}, push to
 *       {@code results/<userId>/<serverId>}, then call
 *       {@link #addResultId(AppSession, DatabaseReference, String)} to
 *       append the new id to
 *       {@code resultIDs/<userId>} (which is
 *       what {@code ResultDownload} uses to discover new results).</li>
 *   <li>On successful upload, set the local row to
 *       {@code SYNCED_TO_FIREBASE} via
 *       {@link ExerciseRepository#updateResult}.</li>
 * </ol>
 */
public abstract class ResultUpload {

    public static class UploadStats {
        enum UploadError {
            /**
             * Set when the result write times out or is rejected. A failed resultIDs write is
             * logged but does not set it.
             */
            FB_INSERT_FAILED
        }

        UploadError error;
        // number of results inserted to firebase
        int sent;

        long startTime;
        long endTime;

        public String summary() {
            String out = "";
            if (error != null) {
                out += "err=" + error + ", ";
            }
            // The trailing ", " combines with the duration prefix to print "s=3, , dur=1.2".
            out += "s=" + sent + ", ";

            if (endTime != 0) {
                out += ", dur=" + String.format(Locale.US, "%.1f", (float) (endTime - startTime) / 1000.0f);
            }

            return out;
        }

        @Override
        public String toString() {
            String out = "";
            if (error != null) {
                out += "error=" + error + ", ";
            }
            out += "sent=" + sent + ", ";

            if (endTime != 0) {
                out += ", duration=" + String.format(Locale.US, "%.1f", (float) (endTime - startTime) / 1000.0f);
            }

            return out;
        }

    }

    /**
     * Append a result's {@code serverId} to {@code resultIDs/<userId>},
     * which is what {@link ResultDownload} reads to discover
     * results that exist on Firebase but not locally.
     *
     * @return {@code true} if the write completed, {@code false}
     *         if it timed out or was rejected.
     */
    private static boolean addResultId(AppSession session, DatabaseReference userResultIDNode, String exerciseResultKey) {
        // push() creates a unique, time-ordered key locally without a server round trip.
        String resultIDKey = userResultIDNode.push().getKey();

        final ValueWaiter.WaitState waitForAddResultID = new ValueWaiter.WaitState();
        // A write that Firebase rejects returns false.
        userResultIDNode.child(resultIDKey).setValue(exerciseResultKey, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError error, DatabaseReference ref) {
                waitForAddResultID.error = error;
                waitForAddResultID.done = true;
            }
        });

        boolean complete = ValueWaiter.waitFor(waitForAddResultID, 60000);
        if (!complete) {
            Analytics.getInstance(session.context).logException(new Exception("FB:addResultIDFinished.timeout:" + exerciseResultKey  + "|" + new Date().toString()));
            return false;
        } else if (waitForAddResultID.error != null) {
            Analytics.getInstance(session.context).logException(new Exception("FB:addResultIDFinished.rejected:" + exerciseResultKey + "|" + ((DatabaseError) waitForAddResultID.error).getMessage()));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Upload every local result that is ready to sync to Firebase and
     * mark it synced locally on success.
     *
     * @return UploadStats with {@code sent} populated and
     *         {@code error} set to a specific enum if the sync
     *         aborted, or {@code null} on success.
     */
    public static UploadStats uploadResults(AppSession session) {
        UploadStats stats = new UploadStats();
        stats.startTime = System.currentTimeMillis();

        List<DBExerciseResult> unsyncResultList = ExerciseRepository.getInstance(session.context).loadResultsReadyToSync();

        final DatabaseReference root = FirebaseDatabase.getInstance().getReference();
        DatabaseReference resultsNode = root.child("results").child(session.userId);
        DatabaseReference resultIDsNode = root.child("resultIDs").child(session.userId);

        for (DBExerciseResult result : unsyncResultList) {

            // get the exercise, for its serverid
            DBExercise exercise = ExerciseRepository.getInstance(session.context).loadExercise(result.getExerciseId());
            // loadExercise is assumed to return a row. If the exercise is gone, this line throws a
            // NullPointerException.
            if (exercise.getServerId() == null) {
                Analytics.getInstance(session.context).logException(new Exception("snd.exerciseForResultNotFound"));
                continue;
            }

            // get the result details
            List<DBExerciseResultDetail> details = ExerciseRepository.getInstance(session.context).getDetailsForResult(result);

            FExerciseResult remoteResult = FExerciseResult.Companion.createFromLocal(exercise.getServerId(), session.appInstance.getServerId(), result, details);

            String resultServerKey = result.getServerId();
            if (resultServerKey == null) {
                // The key is made on the client. Storing it before the write means a retry
                // overwrites the same node instead of creating a copy.
                resultServerKey = resultsNode.push().getKey();
                result.setServerId(resultServerKey);
                // saved before the upload so a later attempt reuses the same key
                ExerciseRepository.getInstance(session.context).updateResult(result);
            }

            final ValueWaiter.WaitState waitForAddExerciseResult = new ValueWaiter.WaitState();
            resultsNode.child(resultServerKey).setValue(remoteResult.toMap(), new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError error, DatabaseReference ref) {
                    // Kept so a rejected write is not counted as sent or marked synced.
                    waitForAddExerciseResult.error = error;
                    waitForAddExerciseResult.done = true;
                }
            });
            boolean complete = ValueWaiter.waitFor(waitForAddExerciseResult, 60000);
            if (!complete) {
                Analytics.getInstance(session.context).logException(new Exception("FB:addResultFinished.timeout:" + session.userId  + "|" + new Date().toString()));
                stats.error = UploadStats.UploadError.FB_INSERT_FAILED;
                return stats;
            } else if (waitForAddExerciseResult.error != null) {
                Analytics.getInstance(session.context).logException(new Exception("FB:addResultFinished.rejected:" + session.userId + "|" + ((DatabaseError) waitForAddExerciseResult.error).getMessage()));
                stats.error = UploadStats.UploadError.FB_INSERT_FAILED;
                return stats;
            } else {
                // If the index write fails, the result stays unsynced so a later run retries it
                // and ResultDownload on another device can find it.
                if (!addResultId(session, resultIDsNode, resultServerKey)) {
                    continue;
                }
                result.setSyncStatus(ExerciseRepository.SyncStatus.SYNCED_TO_FIREBASE.getValue());
                ExerciseRepository.getInstance(session.context).updateResult(result);
                stats.sent++;
            }
        }

        // if an ID repeats than this is most likely a bug!
        List<String> foundServerIds = new ArrayList<>();
        // Covers only the results selected in this run, including keys given to them above. It
        // stops at the first duplicate.
        for (DBExerciseResult result : unsyncResultList) {
            if (result.getServerId() == null) {  // ignore results with no id
                continue;
            } else if (foundServerIds.contains(result.getServerId())) {
                Analytics.getInstance(session.context).logException(new Exception("Result.ServerId dup " + session.userId +","+result.getServerId()));
                break;
            } else {
                foundServerIds.add(result.getServerId());
            }
        }

        stats.endTime = System.currentTimeMillis();
        return stats;
    }
}
