/*
 * Pulls the current user's exercise groups from the Firebase node userexercisegroups/<userId> and
 * mirrors them into the local database, matching groups by serverId. A server group with no local
 * match is inserted with all of its fields, and a matched group is updated only when at least one
 * field differs. Local groups absent on the server are left untouched. Counts, any error and the
 * timing are returned in a SyncResult, and afterwards the local list loaded before the updates is
 * checked for duplicate serverIds.
 */
package app.sync;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.calrilia.eartraining.dao.DBExerciseGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import app.analytics.Analytics;
import app.db.ExerciseRepository;
import app.util.AppUtils;
import sync.FExerciseGroup;

/**
 * Synchronizes Exercise Groups from Firebase to the local database
 */
public abstract class ExerciseGroupSync {

    /**
     * Outcome of one sync: error is null on success, and endTime is set only on full completion,
     * so early returns print no duration.
     */
    public static class SyncResult {
        enum SyncError {
            RETRIEVE_FB_EXERCISES_TIMEOUT,
            RETRIEVE_FB_EXERCISE_GROUPS_ERROR,
            NO_FB_EXERCISES,
            FB_EXERCISE_UPDATE_TIMEOUT,
            FB_EXERCISE_UPDATE_FAILED,
            FB_EXERCISE_INSERT_FAILED
        }
        SyncError error;
        long startTime, endTime;
        int fbGroupsRetrieved, inserted, updated;

        /**
         * Compact form for analytics; for example, no error, 5 retrieved, 1 inserted, 2 updated
         * and 1234 ms give "fr=5, i=1, u=2, dur=1.2". Locale.US keeps the decimal point a dot.
         */
        public String toShortString() {
            String result = "";
            if(error != null) {
                result += "err=" + error + ", ";
            }
            result += "fr=" + fbGroupsRetrieved + ", ";
            result += "i=" + inserted + ", ";
            result += "u=" + updated;
            if (endTime != 0) {
                result += ", dur=" + String.format(Locale.US, "%.1f",(float)(endTime - startTime) / 1000.f);
            }
            return result;
        }
        @Override
        public String toString() {
            String result = "";
            if(error != null) {
                result += "error=" + error + ", ";
            }
            result += "fbExerciseGroupsRetrieved=" + fbGroupsRetrieved + ", ";
            result += "inserted=" + inserted + ", ";
            result += "updated=" + updated;
            if (endTime != 0) {
                result += ", duration=" + String.format(Locale.US, "%.1f",(float)(endTime - startTime) / 1000.f);
            }
            return result;
        }
    }

    /**
     * Relies on session.userId having been set by the sign-in step, since it names the Firebase
     * node to read.
     */
    public static SyncResult sync(AppSession session) {

        SyncResult result = new SyncResult();
        result.startTime = System.currentTimeMillis();

        FirebaseDatabase database = FirebaseDatabase.getInstance();
        DatabaseReference root = database.getReference();
        DatabaseReference userReference = root.child("userexercisegroups").child(session.userId);

        //retrieve exercise groups
        Map<String,Map> fbGroups = new HashMap<>();
        // Fills fbGroups with one raw map per group, keyed by server id.
        ValueWaiter.ReadStatus readStatus = ValueWaiter.fetchValue(userReference, fbGroups, "getExerciseGroups");
        // A read error is logged with the user id and time and returned as an error; a timeout
        // returns quietly with its own error value.
        if (readStatus == ValueWaiter.ReadStatus.ERROR) {
            Analytics.getInstance(session.context).logException(new Exception("FB:getExerciseGroups.error:" + session.userId + "|" + new Date().toString()));
            result.error = SyncResult.SyncError.RETRIEVE_FB_EXERCISE_GROUPS_ERROR;
            return result;
        }
        else if (readStatus == ValueWaiter.ReadStatus.TIMEOUT) {
            result.error = SyncResult.SyncError.RETRIEVE_FB_EXERCISES_TIMEOUT;
            return result;
        }
        result.fbGroupsRetrieved = fbGroups.size();

        //update local DB
        List<DBExerciseGroup> dbGroups = ExerciseRepository.getInstance(session.context).loadAllExerciseGroups();

        for(Map.Entry<String, Map> fbEntry : fbGroups.entrySet()) {
            String serverId = fbEntry.getKey();
            FExerciseGroup fb = FExerciseGroup.Companion.createFromMap(fbEntry.getValue(), serverId);

            DBExerciseGroup db = null;
            boolean insert = true;
            // No break, so if several local groups share this serverId, the last one in the list
            // is the one updated.
            for (DBExerciseGroup g : dbGroups) {
                if (g.getServerId() != null && g.getServerId().equals(serverId)) {
                    insert = false;
                    db = g;
                }
            }
            // A new group gets only its serverId here; insert forces every field branch below to
            // fill in the rest.
            if (db == null) {
                db = new DBExerciseGroup();
                db.setServerId(serverId);
            }

            // Starts true for inserts; for existing groups it becomes true only when some field
            // differs.
            boolean changed = insert;

            if (insert || !fb.getName().equals(db.getTitle())) {
                changed = true;
                db.setTitle(fb.getName());
            }
            // The description may be null on either side, so it uses a null-safe comparison.
            if ((insert || !AppUtils.equalsNullSafe(fb.getDescription(), db.getDescription()))) {
                changed = true;
                db.setDescription(fb.getDescription());
            }
            if ((insert || !fb.getCourseId().equals(db.getCourseId()))) {
                changed = true;
                db.setCourseId(fb.getCourseId());
            }
            // Archive and ordinal number are narrowed to int when stored.
            if ((insert || fb.getArchive() != db.getArchived())) {
                changed = true;
                db.setArchived((int)fb.getArchive());
            }
            if ((insert || fb.getOrdinalnr() != db.getOrdinalNr())) {
                changed = true;
                db.setOrdinalNr((int)fb.getOrdinalnr());
            }

            // Inserts and changed updates are counted separately; an unchanged existing group
            // causes no database write.
            if (insert) {
                ExerciseRepository.getInstance(session.context).insertExerciseGroup(db);
                result.inserted++;
            }
            else if (changed){
                ExerciseRepository.getInstance(session.context).updateExerciseGroup(db);
                result.updated++;
            }
        }
        //sanity check
        List<String> serverIds = new ArrayList<>();
        for (DBExerciseGroup g : dbGroups) {
            if (g.getServerId() != null) {
                if (serverIds.contains(g.getServerId())) {
                    Analytics.getInstance(session.context).logException(new Exception("ExerciseGroup.ServerId dup " +
                            session.userId + "," +g.getServerId()));
                    break;
                }
                serverIds.add(g.getServerId());
            }
        }

        result.endTime = System.currentTimeMillis();
        return result;
    }

}
