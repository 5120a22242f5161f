package app.sync;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.analytics.Analytics;
import app.db.ExerciseRepository;
import sync.FExerciseResultDetail;
import sync.FExerciseResult;

/**
 * ResultDownload — downloads results that exist in Firebase but not in the
 * local database. Static and returns {@link DownloadStats}; failure modes
 * are encoded in {@link DownloadStats#error}.
 *
 * <p><b>Algorithm:</b>
 *
 * <ol>
 *   <li><b>Count read.</b> Read the {@code resultCounts/<userId>} counter
 *       from Firebase. A missing/null node is treated as 0, which ends the
 *       download early.</li>
 *   <li><b>Short-circuit.</b> Load all local results. If
 *       {@code localList.size() >= remoteCount}, return early without
 *       any per-result reads.</li>
 *   <li><b>Missing results.</b> Fetch {@code resultIDs/<userId>} — the
 *       list of result keys the server knows about. For each remote
 *       result id that is NOT already present locally, fetch the full
 *       result node from {@code results/<userId>/<id>} and insert it into
 *       the local database.</li>
 *   <li><b>Duplicate-serverId verification.</b> After the insert loop,
 *       walk the local list and log a diagnostic exception if any
 *       {@code serverId} appears twice.</li>
 * </ol>
 *
 * <p>Each received result and its associated
 * {@link FExerciseResultDetail}s are written in a single
 * {@link ExerciseRepository#insertResultWithDetails} call, with
 * {@code syncStatus = SYNCED_TO_FIREBASE} on the result itself.
 */
public abstract class ResultDownload {

    /**
     * error stays null on success. The early exits for a zero count or enough local results also
     * leave endTime at 0.
     */
    public static class DownloadStats {
        enum DownloadError {
            RETRIEVE_FB_RESULTS_TIMEOUT,
            RETRIEVE_FB_RESULTS_ERROR
        }

        DownloadError error;
        // number of new results received (inserted into local db)
        int received;

        long startTime;
        long endTime;

        public String summary() {
            String out = "";
            if (error != null) {
                out += "err=" + error + ", ";
            }
            out += "r=" + received;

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
            out += "received=" + received;

            if (endTime != 0) {
                out += ", duration=" + String.format(Locale.US, "%.1f", (float) (endTime - startTime) / 1000.0f);
            }

            return out;
        }
    }

    /**
     * Blocking read of {@code resultCounts/<userId>}. A missing node
     * returns 0L. A timeout returns null.
     *
     * @return the server-maintained count, or null on TIMEOUT
     */
    private static Long fetchResultCount(AppSession session, DatabaseReference root) {
        DatabaseReference resultCountReference = root.child("resultCounts").child(session.userId);
        // A plain reference can be used as a Query for a single-value read.
        Query resultCountQuery = resultCountReference;

        final Long[] resultCount = new Long[1];
        // Starts at 0, so a missing node and a cancelled read both return 0 rather than null.
        resultCount[0] = 0L;
        ValueWaiter.WaitState waitForResultCount = new ValueWaiter.WaitState();
        resultCountQuery.addListenerForSingleValueEvent(
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        if (snapshot.getValue() != null) {
                            // A missing node keeps the initial 0.
                            resultCount[0] = (Long) snapshot.getValue();
                        }
                        waitForResultCount.done = true;
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        // The exception cause is attached so the log line
                        // tells why the count read was cancelled.
                        Analytics.getInstance(session.context).logException(
                                new Exception("FB:getResults.onCancelled:" + session.userId + "|" + new Date().toString(),
                                              databaseError.toException()));
                        waitForResultCount.done = true;
                    }
                }
        );
        boolean complete = ValueWaiter.waitFor(waitForResultCount, 60000);
        // Null means a timeout only. A cancellation returns 0, which the caller treats as having
        // no results.
        return complete ? resultCount[0] : null;
    }

    /**
     * Evaluate the count short-circuit and, if it fails, walk the
     * {@code resultIDs/<userId>} index fetching and inserting every
     * remote result that is not already present locally.
     *
     * @return DownloadStats with {@code received} populated and
     *         {@code error} field set to a specific enum if the sync
     *         aborted, or {@code null} on success.
     */
    public static DownloadStats downloadResults(AppSession session) {
        DownloadStats stats = new DownloadStats();
        stats.startTime = System.currentTimeMillis();

        final DatabaseReference root = FirebaseDatabase.getInstance().getReference();

        // getResultCount
        Long remoteResultCount = fetchResultCount(session, root);
        if (remoteResultCount == null) {
            Analytics.getInstance(session.context).logException(new Exception("FB:resultsCountFinished.timeout:" + session.userId + "|" + new Date().toString()));
            stats.error = DownloadStats.DownloadError.RETRIEVE_FB_RESULTS_TIMEOUT;
            return stats;
        }
        // Also reached after a cancelled count read, so a permission error ends the download
        // silently.
        if (remoteResultCount == 0L) { // no results exist on server, early exit
            return stats;
        }

        // if number of local results >= remote results count, early exit
        List<DBExerciseResult> localResults = ExerciseRepository.getInstance(session.context).loadAllResults();
        // Compares counts only. Local rows that were never uploaded add to the local size and can
        // hide remote results that are missing.
        if (remoteResultCount <= localResults.size()) {
            return stats;
        }

        final DatabaseReference resultIDReference = root.child("resultIDs").child(session.userId);

        // get all results IDs
        Map<String, Object> resultIDs = new HashMap<>();
        ValueWaiter.ReadStatus status = ValueWaiter.fetchValue(resultIDReference, resultIDs, "getResultIDs");
        if (status == ValueWaiter.ReadStatus.ERROR) {
            Analytics.getInstance(session.context).logException(new Exception("FB:resultIDs.error:" + session.userId + "|" + new Date().toString()));
            stats.error = DownloadStats.DownloadError.RETRIEVE_FB_RESULTS_ERROR;
            return stats;
        }
        if (status == ValueWaiter.ReadStatus.TIMEOUT) {
            stats.error = DownloadStats.DownloadError.RETRIEVE_FB_RESULTS_TIMEOUT;
            return stats;
        }
        // Removes the child keyed "t" so it is not fetched as a result.
        resultIDs.remove("t"); // the "t" entry is not a result id

        DatabaseReference resultsReference = root.child("results").child(session.userId);

        for (Map.Entry<String, Object> resultItem : resultIDs.entrySet()) {
            // if key does not exist in local database, read result from remote database only then
            String resultServerId = (String) resultItem.getValue();

            boolean resultExistsInLocal = false;
            // A linear scan over the list loaded before the loop, so the cost is the number of ids
            // times the number of local results.
            for (DBExerciseResult localResult : localResults) {
                if (localResult.getServerId() != null && localResult.getServerId().equals(resultServerId)) {
                    resultExistsInLocal = true;
                }
            }

            if (resultExistsInLocal) {
                continue;
            }

            // read result from server and insert it into local database
            HashMap<String, Object> remoteResultMap = new HashMap<>();
            status = ValueWaiter.fetchValue(resultsReference.child(resultServerId), remoteResultMap, "getResult");
            if (status == ValueWaiter.ReadStatus.ERROR) {
                Analytics.getInstance(session.context).logException(new Exception("FB:result.error:" + session.userId + "|" + new Date().toString()));
                stats.error = DownloadStats.DownloadError.RETRIEVE_FB_RESULTS_ERROR;
                return stats;
            }
            if (status == ValueWaiter.ReadStatus.TIMEOUT) {
                stats.error = DownloadStats.DownloadError.RETRIEVE_FB_RESULTS_TIMEOUT;
                return stats;
            }

            FExerciseResult remoteResult = FExerciseResult.Companion.createFromMap(remoteResultMap, resultServerId);

            DBExerciseResult localResult = new DBExerciseResult();
            localResult.setServerId(resultServerId);
            // getDate() is epoch milliseconds passed straight to Date.
            localResult.setDate(new Date(remoteResult.getDate()));
            if (remoteResult.getDuration() != null) {
                // Narrowed to int; a value above Integer.MAX_VALUE would wrap around.
                localResult.setDuration((int) remoteResult.getDuration().longValue());
            }
            // Marked synced so the upload step will not send it back.
            localResult.setSyncStatus(ExerciseRepository.SyncStatus.SYNCED_TO_FIREBASE.getValue());

            // data insertion for local result
            String exerciseId = remoteResult.getExerciseServerId();
            DBExercise dbExercise = ExerciseRepository.getInstance(session.context).getExerciseByServerId(exerciseId);
            // A result whose exercise is not local is skipped without an error. It is fetched
            // again on every later download until the exercise exists.
            if (dbExercise == null) {
                Analytics.getInstance(session.context).logException(new Exception("rcv.exerciseForResultNotFound" + " fid=" + exerciseId + " rid=" + remoteResult.getServerId()));
                continue;
            }
            localResult.setExerciseId(dbExercise.getId());

            List<DBExerciseResultDetail> resultDetails = new ArrayList<>();
            for (FExerciseResultDetail remoteResultDetail : remoteResult.getDetails()) {
                DBExerciseResultDetail resultDetail = new DBExerciseResultDetail();
                resultDetail.setMusicElement(remoteResultDetail.getMusicElement());
                resultDetail.setCorrect((int) remoteResultDetail.getCorrect());
                resultDetail.setIncorrect((int) remoteResultDetail.getIncorrect());
                resultDetails.add(resultDetail);
            }
            ExerciseRepository.getInstance(session.context).insertResultWithDetails(localResult, resultDetails);

            stats.received++;
            // Reports progress every 50 inserts: 50, 100, and so on.
            if (stats.received % 50 == 0) {
                session.setMessage(String.format(Locale.getDefault(), "received %d results", stats.received));
            }
        }

        // if an ID repeats than this is most likely a bug!
        List<String> foundServerIds = new ArrayList<>();
        // Only checks results loaded before the download. Rows inserted in this run are not in the
        // list.
        for (DBExerciseResult localResult : localResults) {
            if (localResult.getServerId() == null) {  // ignore results with no id
                continue;
            } else if (foundServerIds.contains(localResult.getServerId())) {
                Analytics.getInstance(session.context).logException(new Exception("Result.ServerId dup " + session.userId +","+localResult.getServerId()));
                break;
            } else {
                foundServerIds.add(localResult.getServerId());
            }
        }

        stats.endTime = System.currentTimeMillis();
        return stats;
    }
}
