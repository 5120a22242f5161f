package app.sync;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.calrilia.eartraining.dao.DBExercise;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import app.analytics.Analytics;
import app.db.ExerciseRepository;
import sync.ExerciseDto;

/**
 * ExerciseSync — synchronizes the local exercise table with the exercises
 * stored in Firebase under {@code userexercises/<userId>}.
 *
 * <p>Failure modes are reported through the {@link SyncStats#error} field
 * of the returned stats.
 */
public abstract class ExerciseSync {

    /**
     * Outcome of an exercise sync attempt. Returned by
     * {@link #syncExercises(AppSession)}.
     *
     * <p>A non-null {@link #error} means the sync aborted and all counters
     * reflect work completed before the abort.
     */
    public static class SyncStats {
        /**
         * Only the two RETRIEVE_ values, the two FB_EXERCISE_UPDATE_ values and
         * FB_EXERCISE_INSERT_FAILED are set by syncExercises; FB_EXERCISE_INSERT_FAILED is used
         * when an insert times out or finishes with a Firebase error.
         */
        enum SyncError {
            // sync getExercises from firebase finished with timeout
            RETRIEVE_FB_EXERCISES_TIMEOUT,
            // Sync getExercises from firebase finished with firebase error
            RETRIEVE_FB_EXERCISES_ERROR,

            // no exercises exist in firebase (not set by syncExercises)
            NO_FB_EXERCISES,

            // Sync to firebase (update exercise) finished with timeout
            FB_EXERCISE_UPDATE_TIMEOUT,
            // Sync to firebase (update exercise) finished with firebase error
            FB_EXERCISE_UPDATE_FAILED,
            // Sync to firebase (insert exercise) finished with timeout
            FB_EXERCISE_INSERT_FAILED
        }

        /**
         * Null after a completed sync. When it is set, endTime stays 0, so summary() and
         * toString() print no duration.
         */
        SyncError error;
        // number of exercises found on remote server
        int fetchedCount;
        // number of exercises from remote server used to update local exercises
        int updatedFromRemote;
        // number of local exercises used to update remote exercises
        int updatedFromLocal;
        // number of local exercises used to merge with remote
        int mergedFromRemote;
        // number of remote exercises inserted from local database
        int insertedToRemote;
        // number of local exercises inserted from remote server
        int insertedFromRemote;

        /**
         * Wall-clock milliseconds. The duration prints with one decimal, so startTime 1000 and
         * endTime 3450 print "2.5".
         */
        long startTime;
        long endTime;

        /**
         * Returns the same information as {@link #toString()} with short
         * labels, and the elapsed time if the sync finished.
         */
        public String summary() {
            String out = "";
            if (error != null) {
                out += "err=" + error + ", ";
            }
            out += "fer=" + fetchedCount + ", ";
            out += "ufr=" + updatedFromRemote + ", ";
            out += "ufl=" + updatedFromLocal + ", ";
            out += "mfr=" + mergedFromRemote + ", ";
            out += "ifr=" + insertedFromRemote + ", ";
            out += "itr=" + insertedToRemote;

            if (endTime != 0) {
                // Locale.US keeps the decimal separator a dot, so the log format is the same on
                // every device.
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
            out += "fbExercisesRetrieved=" + fetchedCount + ", ";
            out += "updatedFromRemote=" + updatedFromRemote + ", ";
            out += "updatedFromLocal=" + updatedFromLocal + ", ";
            out += "mergedFromRemote=" + mergedFromRemote + ", ";
            out += "insertedFromRemote=" + insertedFromRemote + ", ";
            out += "insertedToRemote=" + insertedToRemote;

            if (endTime != 0) {
                out += ", duration=" + String.format(Locale.US, "%.1f", (float) (endTime - startTime) / 1000.0f);
            }

            return out;
        }
    }

    /**
     * Ignores the Firebase error and only marks the wait done. A failed insert therefore looks the
     * same as a successful one to the caller.
     */
    private static void markComplete(ValueWaiter.WaitState state, DatabaseError error, DatabaseReference ref) {
        state.done = true;
    }

    /**
     * Sets {@code state.error} and {@code state.done = true} so the waiting
     * thread unblocks with knowledge of the failure.
     */
    private static void markCompleteWithError(ValueWaiter.WaitState state, DatabaseError error, DatabaseReference ref) {
        state.error = error;
        state.done = true;
    }

    /**
     * Merge of the local exercise table against the exercises
     * stored under {@code userexercises/<userId>} in Firebase.
     *
     * <p><b>PASS 1</b>: for every remote exercise whose key matches a local
     * exercise's {@code serverId}, if the remote record is newer, apply
     * the remote values locally; if the local record is newer, push local
     * values to Firebase via {@code setValue}.
     *
     * <p><b>PASS 2</b>: for every local exercise with no
     * {@code serverId}, look for remaining remote records that match on
     * trainingType, params, exercise of the day, title and learn mode.
     * Matches set the local serverId without updating remote. If nothing
     * matches, a new remote record is inserted from the local exercise.
     *
     * <p><b>PASS 3</b>: any remote-map entries that survived passes 1 and 2
     * are inserted into the local database.
     *
     * @return SyncStats with counters populated and {@code error} set to a
     *         specific enum if the sync aborted, or {@code null} on success.
     */
    public static SyncStats syncExercises(AppSession session) {
        SyncStats stats = new SyncStats();
        stats.startTime = System.currentTimeMillis();

        // Every read and write in this sync goes under this per-user node.
        DatabaseReference userExercisesNode =
                FirebaseDatabase.getInstance().getReference().child("userexercises").child(session.userId);

        Map<String, Object> exercisesUserMap = new HashMap<>();
        // Blocks until the read finishes or fails. The remote map is filled only when the status
        // is neither ERROR nor TIMEOUT.
        ValueWaiter.ReadStatus status = ValueWaiter.fetchValue(
                userExercisesNode, exercisesUserMap, "getExercises");

        if (status == ValueWaiter.ReadStatus.ERROR) {
            Analytics.getInstance(session.context).logException(new Exception("FB:getExercises.error:" + session.userId + "|" + new Date().toString()));
            stats.error = SyncStats.SyncError.RETRIEVE_FB_EXERCISES_ERROR;
            return stats;
        }
        if (status == ValueWaiter.ReadStatus.TIMEOUT) {
            stats.error = SyncStats.SyncError.RETRIEVE_FB_EXERCISES_TIMEOUT;
            return stats;
        }

        // If the node has no children the count is 0. The passes still run, and pass 2 then
        // inserts every local exercise that has no serverId.
        stats.fetchedCount = exercisesUserMap.size();

        // Build the working maps. `exercises` is the local list;
        // `exerciseUserMap` is the remote map, which gets shrunk as pass 1
        // and pass 2 consume its entries (so that pass 3 inserts only the
        // truly-new remotes).
        ExerciseRepository repo = ExerciseRepository.getInstance(session.context);
        List<DBExercise> exercises = repo.loadAllExercises();
        // A TreeMap gives key-sorted iteration, so matches are tried in the same order on every
        // run.
        Map<String, ExerciseDto> exerciseUserMap = new TreeMap<>();

        for (Map.Entry<String, Object> item : exercisesUserMap.entrySet()) {
            // Each child of the user node is assumed to be a map of fields. Any other value type
            // throws a ClassCastException here.
            Map<String, Object> value = (Map<String, Object>) item.getValue();
            ExerciseDto exerciseUser = ExerciseDto.createFromMap(value, item.getKey());
            exerciseUserMap.put(item.getKey(), exerciseUser);
        }

        // Secondary working copy: iterating it is safe while `exerciseUserMap`
        // is mutated inside the loop.
        Map<String, ExerciseDto> exercisesUserMap2 = new TreeMap<>();
        // Pass 1 iterates this copy while it removes claimed keys from exerciseUserMap. Removing
        // from the map being iterated would throw a ConcurrentModificationException.
        exercisesUserMap2.putAll(exerciseUserMap);

        /* PASS 1: update remote exercise using local exercise if it exists */
        for (Map.Entry<String, ExerciseDto> entry :
                exercisesUserMap2.entrySet()) {

            ExerciseDto exerciseUser = entry.getValue();
            String exerciseKey = entry.getKey();

            // Linear scan to find the local row with this serverId.
            for (DBExercise exercise : exercises) {
                // Every local row that carries this serverId is handled, not just the first.
                // Duplicates each get compared and written.
                if ((exercise.getServerId() != null) && (exercise.getServerId().equals(exerciseKey))) {
                    // Claim the remote entry so pass 2 won't re-process it
                    // and pass 3 will not insert it as new.
                    exerciseUserMap.remove(exerciseKey);

                    long remoteLud = exerciseUser.getLastUpdateDate();
                    // A local row with no update date counts as 0, so any dated remote version
                    // wins.
                    long localLud = exercise.getLastUpdateDate() == null ? 0L : exercise.getLastUpdateDate();

                    // When the two dates are equal neither side is written; the entry is only
                    // claimed.
                    if (remoteLud > localLud) {
                        // If the result is not OK or EXERCISE_GROUP_NOT_FOUND, the local row is
                        // not saved and nothing is logged.
                        ExerciseDto.UpdateResult uResult = ExerciseDto.updateLocalFromRemote(session.context, exercise, exerciseUser, true);
                        if (uResult == ExerciseDto.UpdateResult.OK) {
                            repo.updateExercise(exercise);
                            stats.updatedFromRemote++;
                        } else if (uResult == ExerciseDto.UpdateResult.EXERCISE_GROUP_NOT_FOUND) {
                            // Remote references a course/group that isn't
                            // on this device.
                            Analytics.getInstance(session.context).logCustom("ServerServices", "exerciseGroupNotFound1", "fid=" + exerciseUser.getServerId() + " gid=" + exerciseUser.getExerciseGroupId());
                        }
                    } else if (remoteLud < localLud) {
                        // Copies the local values into the DTO before it is serialized by toMap()
                        // on the next lines.
                        ExerciseDto.updateRemoteFromLocal(exercise, exerciseUser, true);
                        ValueWaiter.WaitState waitForUpdateExercise = new ValueWaiter.WaitState();
                        userExercisesNode.child(exerciseKey).setValue(
                                exerciseUser.toMap(),
                                (error, ref) -> markCompleteWithError(waitForUpdateExercise, error, ref));
                        // Waits up to 60 000 ms, which is one minute. A timeout aborts the whole
                        // sync, so later passes do not run.
                        boolean complete = ValueWaiter.waitFor(waitForUpdateExercise, 60000);
                        if (!complete) {
                            Analytics.getInstance(session.context).logException(new Exception("FB:updateExerciseFinished.timeout:" + session.userId  + "|" + new Date().toString()));
                            stats.error = SyncStats.SyncError.FB_EXERCISE_UPDATE_TIMEOUT;
                            return stats;
                        } else if (waitForUpdateExercise.error != null) {
                            // Capture the Firebase-supplied error so the
                            // log line says *why* the update failed, not
                            // just that it did.
                            Analytics.getInstance(session.context).logException(new Exception("FB:updateExerciseFinished.error:" + waitForUpdateExercise.error.toString() + "|" + session.userId  + "|" + new Date().toString()));
                            stats.error = SyncStats.SyncError.FB_EXERCISE_UPDATE_FAILED;
                            return stats;
                        } else {
                            stats.updatedFromLocal++;
                        }
                    }
                }
            }
        }

        /* PASS 2: merge unsynced exercise if equivalent exercise exists */
        for (DBExercise exercise : exercises) {

            // Exercises that already have a serverId were handled in pass 1, or their remote copy
            // no longer exists.
            if (exercise.getServerId() != null) {
                continue;
            }

            boolean bFoundServerId = false;

            // Iterate over the REMAINING remote entries (pass-1 matches
            // have already removed themselves from exerciseUserMap).
            Map<String, ExerciseDto> myMap = new TreeMap<>();
            // A fresh copy for each local exercise, because a match removes entries from
            // exerciseUserMap inside this loop.
            myMap.putAll(exerciseUserMap);

            for (Map.Entry<String, ExerciseDto> entry : myMap.entrySet()) {
                ExerciseDto up = entry.getValue();

                // Null-safe field comparisons. Local and remote MUST agree
                // on null-ness (both null OR both non-null) AND on value
                // before they are considered the same exercise.
                boolean bExOfDayEquals = exercise.getExerciseOfTheDay() == null && up.getExOfDay() == null;

                // A null local value with a non-null remote value stays false here.
                if (!bExOfDayEquals && exercise.getExerciseOfTheDay() != null) {
                    bExOfDayEquals = exercise.getExerciseOfTheDay().equals(up.getExOfDay());
                }

                boolean bTitleEquals = exercise.getTitle() == null && up.getTitle() == null;

                if (!bTitleEquals && exercise.getTitle() != null) {
                    bTitleEquals = exercise.getTitle().equals(up.getTitle());
                }

                // Unboxing throws a NullPointerException if the remote training type is missing.
                // Params are compared with the remote value as the receiver, so a null remote
                // params also throws.
                boolean bTrainingTypeEquals = up.getTrainingType().longValue() == exercise.getTrainingType();
                boolean bExerciseDataEquals = up.getParams().equals(exercise.getParams());
                boolean bLearnModeEquals = up.getLearnId() == null && exercise.getLearnModeId() == null;

                if (!bLearnModeEquals) {
                    bLearnModeEquals = (up.getLearnId() != null) && (exercise.getLearnModeId() != null) && up.getLearnId().intValue() == exercise.getLearnModeId().intValue();
                }

                // Only remote exercises without a course are matched by content.
                if ((up.getCourseId() == null) && bTrainingTypeEquals &&
                    bExerciseDataEquals && bExOfDayEquals &&
                    bTitleEquals && bLearnModeEquals ) {

                    // The loop does not break on a match. If several remotes match, the serverId
                    // ends up as the last key in sorted order, and every matched key is removed.
                    bFoundServerId = true;
                    String exerciseKey = entry.getKey();
                    exercise.setServerId(exerciseKey);

                    // do not update remote exercise, since it is the same as local exercise.
                    ExerciseDto.UpdateResult uResult = ExerciseDto.updateLocalFromRemote(session.context, exercise, up, false);
                    if (uResult == ExerciseDto.UpdateResult.OK) {
                        repo.updateExercise(exercise);
                        stats.mergedFromRemote++;
                    } else if (uResult == ExerciseDto.UpdateResult.EXERCISE_GROUP_NOT_FOUND) {
                        Analytics.getInstance(session.context).logCustom("ServerServices", "exerciseGroupNotFound2", "fid=" + up.getServerId() + " gid=" + up.getExerciseGroupId());
                    }

                    // Removed even when the local update failed, so pass 3 will not insert this
                    // remote.
                    exerciseUserMap.remove(exerciseKey);
                }
            }

            if (!bFoundServerId) {
                // Insert new exercise into remote.
                long newLastDate = System.currentTimeMillis();
                ExerciseDto exerciseUser = new ExerciseDto();
                ExerciseDto.updateRemoteFromLocal(exercise, exerciseUser, true);
                // Both sides get the same timestamp, so the next sync sees equal dates and skips
                // the pair.
                exerciseUser.setLastUpdateDate(newLastDate);

                // Push to generate a fresh node key.
                String exerciseKey = userExercisesNode.push().getKey();

                ValueWaiter.WaitState waitForAddExercise = new ValueWaiter.WaitState();
                // Uses markCompleteWithError, so a Firebase error is seen and the local row is not
                // given the key.
                userExercisesNode.child(exerciseKey).setValue(exerciseUser.toMap(), (error, ref) -> markCompleteWithError(waitForAddExercise, error, ref));
                boolean complete = ValueWaiter.waitFor(waitForAddExercise, 60000);
                if (!complete) {
                    Analytics.getInstance(session.context).logException(new Exception("FB:addExerciseFinished.timeout:" + session.userId  + "|" + new Date().toString()));
                    // Only a timeout reaches this point, and it aborts before pass 3.
                    stats.error = SyncStats.SyncError.FB_EXERCISE_INSERT_FAILED;
                    return stats;
                } else if (waitForAddExercise.error != null) {
                    Analytics.getInstance(session.context).logException(new Exception("FB:addExerciseFinished.error:" + waitForAddExercise.error.toString() + "|" + session.userId  + "|" + new Date().toString()));
                    stats.error = SyncStats.SyncError.FB_EXERCISE_INSERT_FAILED;
                    return stats;
                } else {
                    // The serverId is stored only after the write finishes. On a timeout the row
                    // keeps a null serverId and is pushed again under a new key next time.
                    exercise.setServerId(exerciseKey);
                    exercise.setLastUpdateDate(newLastDate);
                    repo.updateExercise(exercise);
                    stats.insertedToRemote++;
                }
            }
        }

        /* PASS 3: insert local-missing exercises from remote into local db */
        for (Map.Entry<String, ExerciseDto> entry : exerciseUserMap.entrySet()) {
            ExerciseDto exerciseUser = entry.getValue();
            String exerciseKey = entry.getKey();

            DBExercise exercise  = new DBExercise();
            exercise.setServerId(exerciseKey);
            // The row is inserted only when the result is OK; any other result leaves the remote
            // entry without a local copy.
            ExerciseDto.UpdateResult uResult = ExerciseDto.updateLocalFromRemote(session.context, exercise, exerciseUser, true);
            if (uResult == ExerciseDto.UpdateResult.OK) {
                repo.insertExercise(exercise);
                stats.insertedFromRemote++;
            } else if (uResult == ExerciseDto.UpdateResult.EXERCISE_GROUP_NOT_FOUND) {
                Analytics.getInstance(session.context).logException(new Exception("exerciseGroupNotFound3" + " fuid=" + session.userId + " fid=" + exerciseUser.getServerId() + " gid=" + exerciseUser.getExerciseGroupId()));
            }
        }

        // Checks the list as it is in memory, including serverIds set in passes 2 and 3. Rows
        // inserted in pass 3 are not in this list. It stops at the first duplicate it finds.
        List<String> foundServerIds = new ArrayList<>();

        // if an ID repeats than this is most likely a bug!
        for (DBExercise exercise : exercises) {
            if (exercise.getServerId() == null) {  // ignore exercises with no id
                continue;
            } else if (foundServerIds.contains(exercise.getServerId())) {
                Analytics.getInstance(session.context).logException(new Exception("Exercise.ServerId dup " + session.userId +","+exercise.getServerId()));
                break;
            } else {
                foundServerIds.add(exercise.getServerId());
            }
        }

        stats.endTime = System.currentTimeMillis();
        return stats;
    }
}
