package app.db;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import app.exercise.Exercise;
import app.exercise.Exercise.TrainingType;
import app.util.AppUtils;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartraining.dao.DBExerciseDao;
import com.calrilia.eartraining.dao.DBExerciseGroup;
import com.calrilia.eartraining.dao.DBExerciseGroupDao;
import com.calrilia.eartraining.dao.DBExerciseResult;
import com.calrilia.eartraining.dao.DBExerciseResultDao;
import com.calrilia.eartraining.dao.DBExerciseResultDetail;
import com.calrilia.eartraining.dao.DBExerciseResultDetailDao;
import com.calrilia.eartraining.dao.DaoMaster;
import com.calrilia.eartraining.dao.DaoSession;

import de.greenrobot.dao.query.QueryBuilder;

import training.ResultReport;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The exercise database: exercises, class groups, results and their details. One instance per
 * process, opened on first use; the built-in exercises are seeded and upgraded when it opens.
 * Every method may be called from any thread; writes made of several statements run in one
 * transaction under the instance lock.
 */
public class ExerciseRepository {

    /**
     * Renaming this opens a different, empty database file.
     */
    private static final String DB_NAME = "exercises-db";

    /**
     * Read and set only under the class lock in getInstance.
     */
    private static ExerciseRepository instance;

    /**
     * Stored in DBExerciseResult.SyncStatus. A result is NOT_SYNCED while its session runs (every
     * save resets it), READY_TO_SYNC once the session is over, SYNCED_TO_FIREBASE once uploaded.
     */
    public enum SyncStatus {
        /**
         * These values are stored, so keep each number fixed; the declaration order does not
         * matter.
         */
        NOT_SYNCED(0),
        READY_TO_SYNC(1),
        SYNCED_TO_FIREBASE(2);

        private final int value;

        SyncStatus(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    private final DaoSession daoSession;
    private final DBExerciseDao exerciseDao;
    private final DBExerciseGroupDao groupDao;
    private final DBExerciseResultDao resultDao;
    private final DBExerciseResultDetailDao detailDao;

    private ExerciseRepository(Context context) {
        SQLiteDatabase db = new DaoMaster.DevOpenHelper(context, DB_NAME, null).getWritableDatabase();
        // Session identity scope: a row loaded anywhere is the same object the training screen
        // holds, so a later save from that screen keeps what the sync wrote (status, server id).
        daoSession = new DaoMaster(db).newSession();
        exerciseDao = daoSession.getDBExerciseDao();
        groupDao = daoSession.getDBExerciseGroupDao();
        resultDao = daoSession.getDBExerciseResultDao();
        detailDao = daoSession.getDBExerciseResultDetailDao();
    }

    /**
     * The seeder runs after the instance is set, because its upgrade steps query through
     * getInstance; callers on other threads wait here until it is done.
     */
    public static synchronized ExerciseRepository getInstance(Context context) {
        if (instance == null) {
            // The application context, so the single instance holds no activity.
            Context app = context.getApplicationContext();
            // Set before seeding: synchronized is reentrant, so the seeder's getInstance calls on
            // this thread get this instance instead of building another.
            instance = new ExerciseRepository(app);
            ExerciseSeeder.upgradeDatabase(app, instance.daoSession.getDatabase(),
                    instance.exerciseDao, instance.resultDao);
        }
        return instance;
    }

    // =====================================
    // EXERCISES
    // =====================================

    public static Map<Long, DBExercise> mapExercisesById(List<DBExercise> exercises) {
        // Keeps the list's order; for a repeated id the later row wins.
        Map<Long, DBExercise> map = new LinkedHashMap<>();
        for (DBExercise exercise : exercises)
            map.put(exercise.getId(), exercise);
        return map;
    }

    public DBExercise loadExercise(long id) {
        // null when no row has the id.
        return exerciseDao.load(id);
    }

    public List<DBExercise> loadAllExercises() {
        return exerciseDao.loadAll();
    }

    public List<DBExercise> getExercisesInGroup(long groupId, boolean includeArchived) {
        QueryBuilder<DBExercise> qb = exerciseDao.queryBuilder()
                .where(DBExerciseDao.Properties.GroupId.eq(groupId));
        if (!includeArchived)
            whereNotArchived(qb);
        // Id breaks ties between equal ordinals, so the order is the same on every query.
        return qb.orderAsc(DBExerciseDao.Properties.OrdinalNr, DBExerciseDao.Properties.Id).list();
    }

    /**
     * The exercises of one type in stored order. Without includeSpecial the lesson (learn mode),
     * exercise-of-the-day and class group rows are left out; groupId, when given, keeps only that
     * group's rows; customOnly TRUE keeps only the user's own exercises.
     */
    public List<DBExercise> queryExercises(TrainingType type, boolean includeArchived, boolean includeSpecial,
                                           Long groupId, Boolean customOnly) {
        QueryBuilder<DBExercise> qb = exerciseDao.queryBuilder()
                .where(DBExerciseDao.Properties.TrainingType.eq(type.ordinal()));
        if (!includeArchived)
            whereNotArchived(qb);
        if (!includeSpecial)
            qb.where(DBExerciseDao.Properties.LearnModeId.isNull(),
                    DBExerciseDao.Properties.ExerciseOfTheDay.isNull(),
                    DBExerciseDao.Properties.GroupId.eq(0L));
        // With includeSpecial false, a non-zero groupId contradicts GroupId 0 and the list is
        // empty.
        if (groupId != null)
            qb.where(DBExerciseDao.Properties.GroupId.eq(groupId));
        // null and FALSE both mean no filter.
        if (Boolean.TRUE.equals(customOnly))
            qb.where(DBExerciseDao.Properties.Custom.eq(1));
        return qb.orderAsc(DBExerciseDao.Properties.Id).list();
    }

    /** Every exercise of the type, archived ones too (null: of all types), by id. */
    public Map<Long, DBExercise> getExercisesByType(TrainingType type) {
        if (type == null)
            return mapExercisesById(exerciseDao.loadAll());
        return mapExercisesById(exerciseDao.queryBuilder()
                .where(DBExerciseDao.Properties.TrainingType.eq(type.ordinal())).list());
    }

    /** The newest exercise of the lesson with this id, or null. */
    public DBExercise getExerciseByLearnMode(int learnModeId) {
        // The highest id counts as newest.
        List<DBExercise> list = exerciseDao.queryBuilder()
                .where(DBExerciseDao.Properties.LearnModeId.eq(learnModeId))
                .orderDesc(DBExerciseDao.Properties.Id).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public DBExercise getExerciseByServerId(String serverId) {
        // If several rows share the server id, any one of them.
        List<DBExercise> list = exerciseDao.queryBuilder()
                .where(DBExerciseDao.Properties.ServerId.eq(serverId)).limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public void insertExercise(DBExercise exercise) {
        exerciseDao.insert(exercise);
    }

    public void updateExercise(DBExercise exercise) {
        exerciseDao.update(exercise);
    }

    /** The user's own exercises of the type that are not archived. */
    public long countCustomExercises(TrainingType type) {
        QueryBuilder<DBExercise> qb = exerciseDao.queryBuilder().where(
                DBExerciseDao.Properties.TrainingType.eq(type.ordinal()),
                DBExerciseDao.Properties.Custom.eq(1));
        return whereNotArchived(qb).count();
    }

    public long countExercises() {
        return exerciseDao.count();
    }

    public long countArchivedExercises() {
        return exerciseDao.queryBuilder().where(DBExerciseDao.Properties.Archived.eq(1)).count();
    }

    public long countExercisesWithServerId() {
        return exerciseDao.queryBuilder().where(DBExerciseDao.Properties.ServerId.isNotNull()).count();
    }

    private static QueryBuilder<DBExercise> whereNotArchived(QueryBuilder<DBExercise> qb) {
        // Both are listed because NULL never equals 0 in SQL.
        return qb.whereOr(DBExerciseDao.Properties.Archived.isNull(),
                DBExerciseDao.Properties.Archived.eq(0));
    }

    // =====================================
    // GROUPS
    // =====================================

    public List<DBExerciseGroup> loadAllExerciseGroups() {
        return groupDao.loadAll();
    }

    public void insertExerciseGroup(DBExerciseGroup group) {
        groupDao.insert(group);
    }

    public void updateExerciseGroup(DBExerciseGroup group) {
        groupDao.update(group);
    }

    // =====================================
    // RESULTS
    // =====================================

    /** Details by the id of their result, each list in stored order. */
    public static Map groupDetailsByResultId(List<DBExerciseResultDetail> details) {
        // HashMap: the order of result ids is lost, only each list keeps its order.
        Map<Long, List<DBExerciseResultDetail>> map = new HashMap<>();
        for (DBExerciseResultDetail detail : details) {
            List<DBExerciseResultDetail> list = map.get(detail.getExerciseResultId());
            if (list == null) {
                list = new ArrayList<>();
                map.put(detail.getExerciseResultId(), list);
            }
            list.add(detail);
        }
        return map;
    }

    /**
     * Saves the session's result so far: the first call (current null) inserts the result, later
     * calls update it; its details are rewritten from the report, one per answered item.
     */
    public synchronized DBExerciseResult saveResult(Activity activity, DBExercise exercise, Date sessionDate,
                                                    ResultReport report, DBExerciseResult current) {
        // Callers must pass the returned result as current next time, or each save inserts a new
        // row.
        final DBExerciseResult result = current != null ? current : new DBExerciseResult();
        result.setExerciseId(exercise.getId());
        result.setDate(sessionDate);
        // Also resets READY_TO_SYNC and SYNCED_TO_FIREBASE, so a resumed session is uploaded again
        // once marked ready.
        result.setSyncStatus(SyncStatus.NOT_SYNCED.getValue());
        // Result, delete and reinsert commit together, so a reader never sees the result with only
        // part of its details; the lock keeps other synchronized writes out meanwhile.
        daoSession.runInTx(() -> {
            // The insert sets the new id on the entity, which the details below need.
            if (result.getId() == null)
                resultDao.insert(result);
            else
                resultDao.update(result);
            // Old details go first so the report replaces them instead of adding to them.
            detailDao.queryBuilder()
                    .where(DBExerciseResultDetailDao.Properties.ExerciseResultId.eq(result.getId()))
                    .buildDelete().executeDeleteWithoutDetachingEntities();
            for (ResultReport.ResultEntry entry : report.getEntries()) {
                // One detail per report entry, keyed by the item's code.
                detailDao.insert(new DBExerciseResultDetail(null, result.getId(),
                        entry.musicElement.getCode(), entry.correct, entry.incorrect));
            }
        });
        return result;
    }

    public DBExerciseResult loadResult(long id) {
        return resultDao.load(id);
    }

    public void updateResult(DBExerciseResult result) {
        resultDao.update(result);
    }

    public DBExerciseResult getExerciseResultById(long id) {
        return resultDao.load(id);
    }

    /** The result of the exercise with the latest date, or null. */
    public DBExerciseResult getLatestResultForExercise(long exerciseId) {
        List<DBExerciseResult> list = resultDao.queryBuilder()
                .where(DBExerciseResultDao.Properties.ExerciseId.eq(exerciseId))
                .orderDesc(DBExerciseResultDao.Properties.Date, DBExerciseResultDao.Properties.Id)
                .limit(1).list();
        return list.isEmpty() ? null : list.get(0);
    }

    public List<DBExerciseResult> getResultsForExercise(long exerciseId) {
        return resultDao.queryBuilder()
                .where(DBExerciseResultDao.Properties.ExerciseId.eq(exerciseId))
                .orderAsc(DBExerciseResultDao.Properties.Date).list();
    }

    public List<DBExerciseResultDetail> getDetailsForResult(DBExerciseResult result) {
        return detailDao.queryBuilder()
                .where(DBExerciseResultDetailDao.Properties.ExerciseResultId.eq(result.getId()))
                .orderAsc(DBExerciseResultDetailDao.Properties.Id).list();
    }

    /** Results dated on the same calendar day as date. */
    public List getResultsOnDate(Date date) {
        // A half-open range from the day's start to the next; Calendar adds a calendar day, so a
        // day of 23 or 25 hours still ends at the next start.
        Date[] day = dayBounds(date);
        return resultDao.queryBuilder()
                .where(DBExerciseResultDao.Properties.Date.ge(day[0]),
                        DBExerciseResultDao.Properties.Date.lt(day[1]))
                .orderAsc(DBExerciseResultDao.Properties.Date).list();
    }

    /** Details of the results dated on the same calendar day as date. */
    public List getResultDetailsOnDate(Date date) {
        Date[] day = dayBounds(date);
        QueryBuilder<DBExerciseResultDetail> qb = detailDao.queryBuilder();
        // Details carry no date; joining their result filters by its date.
        qb.join(DBExerciseResultDetailDao.Properties.ExerciseResultId, DBExerciseResult.class)
                .where(DBExerciseResultDao.Properties.Date.ge(day[0]),
                        DBExerciseResultDao.Properties.Date.lt(day[1]));
        return qb.list();
    }

    private static Date[] dayBounds(Date date) {
        Date start = AppUtils.startOfDay(date);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(start);
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return new Date[]{start, calendar.getTime()};
    }

    public Map<Long, DBExerciseResult> getAllResultsById() {
        Map<Long, DBExerciseResult> map = new LinkedHashMap<>();
        for (DBExerciseResult result : resultDao.loadAll())
            map.put(result.getId(), result);
        return map;
    }

    public List<DBExerciseResult> loadAllResults() {
        return resultDao.loadAll();
    }

    public List<DBExerciseResultDetail> loadAllResultDetails() {
        return detailDao.loadAll();
    }

    public List<DBExerciseResult> loadResultsReadyToSync() {
        // By id, so results go out in the order they were inserted.
        return resultDao.queryBuilder()
                .where(DBExerciseResultDao.Properties.SyncStatus.eq(SyncStatus.READY_TO_SYNC.getValue()))
                .orderAsc(DBExerciseResultDao.Properties.Id).list();
    }

    /** Inserts a result and its details together; each detail is linked to the new result. */
    public synchronized void insertResultWithDetails(DBExerciseResult result, List<DBExerciseResultDetail> details) {
        // The insert assigns the result id, and every detail's ExerciseResultId is overwritten
        // with it.
        daoSession.runInTx(() -> {
            resultDao.insert(result);
            for (DBExerciseResultDetail detail : details) {
                detail.setExerciseResultId(result.getId());
                detailDao.insert(detail);
            }
        });
    }

    public long countResults() {
        return resultDao.count();
    }

    public long countResultDetails() {
        return detailDao.count();
    }

    public long countResultsWithServerId() {
        return resultDao.queryBuilder().where(DBExerciseResultDao.Properties.ServerId.isNotNull()).count();
    }

    // =====================================
    // SYNC / MAINTENANCE
    // =====================================

    /** After a finished training: its result (and any earlier unfinished one) may be uploaded. */
    public void syncResults() {
        markResultsReadyToSync();
    }

    /** At the start of a sync pass: results saved before the user signed in are uploaded too. */
    public void prepareForSync() {
        markResultsReadyToSync();
    }

    /**
     * Shares the lock with saveResult, so no save runs between reading NOT_SYNCED rows and writing
     * them back.
     */
    private synchronized void markResultsReadyToSync() {
        List<DBExerciseResult> results = resultDao.queryBuilder()
                .where(DBExerciseResultDao.Properties.SyncStatus.eq(SyncStatus.NOT_SYNCED.getValue())).list();
        for (DBExerciseResult result : results)
            result.setSyncStatus(SyncStatus.READY_TO_SYNC.getValue());
        // All rows in one transaction; an empty list writes nothing.
        resultDao.updateInTx(results);
    }

    /**
     * Developer action: 200 sessions of 10 answers each on random exercises, dated over the last 90
     * days. Exercises that cannot make a question with the current settings (e.g. singing with no
     * range set) are skipped.
     */
    public void generateStressTestData(Activity activity) {
        // Needs at least one unarchived exercise: nextInt(0) below throws
        // IllegalArgumentException.
        List<DBExercise> exercises = whereNotArchived(exerciseDao.queryBuilder()).list();
        long now = System.currentTimeMillis();
        for (int i = 0; i < 200; i++) {
            DBExercise dbExercise = exercises.get(Exercise.random.nextInt(exercises.size()));
            ResultReport report = new ResultReport();
            try {
                Exercise exercise = Exercise.createExercise(dbExercise);
                for (int q = 0; q < 10; q++)
                    report.recordAnswer(exercise.nextQuestion(activity, Integer.MAX_VALUE).getChoice(), Exercise.random.nextBoolean(), 1);
            } catch (RuntimeException ex) {
                continue;
            }
            // A random moment within the last 90 days, 7,776,000,000 ms.
            Date date = new Date(now - (long) (Exercise.random.nextDouble() * 90 * 24 * 3600 * 1000L));
            // null current, so every session is a new row, left NOT_SYNCED.
            DBExerciseResult result = saveResult(activity, dbExercise, date, report, null);
            result.setDuration(10 + Exercise.random.nextInt(300));
            // A second write, since saveResult does not set the duration (here 10 to 309).
            updateResult(result);
        }
    }
}
