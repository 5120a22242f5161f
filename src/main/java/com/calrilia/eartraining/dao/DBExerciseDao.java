package com.calrilia.eartraining.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.calrilia.eartraining.dao.DBExercise;

// In the form greenDAO generates; the id key handling is shared in IdKeyDao.
/** 
 * DAO for table "DBEXERCISE".
*/
public class DBExerciseDao extends IdKeyDao<DBExercise> {

    public static final String TABLENAME = "DBEXERCISE";

    /**
     * Properties of entity DBExercise.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the column's position in CREATE TABLE and its offset in
         * the cursor. The bind index is one higher because SQLite parameters count from 1. Adding,
         * removing or reordering a property means changing the table SQL, bindColumns and both
         * readEntity methods in step.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "Title", false, "TITLE");
        /**
         * Properties of primitive type (int, long) map to NOT NULL columns and are always bound.
         * Boxed types (Integer, Long, String) map to nullable columns and are bound only when set.
         */
        public final static Property TrainingType = new Property(2, int.class, "TrainingType", false, "TRAINING_TYPE");
        public final static Property Custom = new Property(3, int.class, "Custom", false, "CUSTOM");
        public final static Property Params = new Property(4, String.class, "Params", false, "PARAMS");
        public final static Property Difficulty = new Property(5, int.class, "Difficulty", false, "DIFFICULTY");
        public final static Property PlayMode = new Property(6, Integer.class, "PlayMode", false, "PLAY_MODE");
        public final static Property PlayModeParams = new Property(7, String.class, "PlayModeParams", false, "PLAY_MODE_PARAMS");
        public final static Property Favorite = new Property(8, Integer.class, "Favorite", false, "FAVORITE");
        public final static Property ExerciseOfTheDay = new Property(9, String.class, "ExerciseOfTheDay", false, "EXERCISE_OF_THE_DAY");
        public final static Property ServerId = new Property(10, String.class, "ServerId", false, "SERVER_ID");
        public final static Property LastUpdateDate = new Property(11, Long.class, "LastUpdateDate", false, "LAST_UPDATE_DATE");
        public final static Property Archived = new Property(12, Integer.class, "Archived", false, "ARCHIVED");
        public final static Property CourseId = new Property(13, String.class, "CourseId", false, "COURSE_ID");
        public final static Property LearnModeId = new Property(14, Integer.class, "LearnModeId", false, "LEARN_MODE_ID");
        public final static Property OrdinalNr = new Property(15, Integer.class, "OrdinalNr", false, "ORDINAL_NR");
        public final static Property GroupId = new Property(16, long.class, "GroupId", false, "GROUP_ID");
        public final static Property QuestionCount = new Property(17, Integer.class, "QuestionCount", false, "QUESTION_COUNT");
        public final static Property InputMethod = new Property(18, Integer.class, "InputMethod", false, "INPUT_METHOD");
        public final static Property Tempo = new Property(19, Integer.class, "Tempo", false, "TEMPO");
        public final static Property Range = new Property(20, String.class, "Range", false, "RANGE");
    };

    /**
     * This DAO keeps the session so attachEntity can hand it to each entity. The other DAOs in
     * this package do not store it.
     */
    private DaoSession daoSession;


    public DBExerciseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, DBExercise::getId, DBExercise::setId);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists the statement does nothing if the table is already there. Without it,
        // SQLite fails when the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted rows. Column order here fixes
        // the cursor offsets read below.
        db.execSQL("CREATE TABLE " + constraint + "\"DBEXERCISE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"TITLE\" TEXT," + // 1: Title
                "\"TRAINING_TYPE\" INTEGER NOT NULL," + // 2: TrainingType
                "\"CUSTOM\" INTEGER NOT NULL," + // 3: Custom
                "\"PARAMS\" TEXT," + // 4: Params
                "\"DIFFICULTY\" INTEGER NOT NULL," + // 5: Difficulty
                "\"PLAY_MODE\" INTEGER," + // 6: PlayMode
                "\"PLAY_MODE_PARAMS\" TEXT," + // 7: PlayModeParams
                "\"FAVORITE\" INTEGER," + // 8: Favorite
                "\"EXERCISE_OF_THE_DAY\" TEXT," + // 9: ExerciseOfTheDay
                "\"SERVER_ID\" TEXT," + // 10: ServerId
                "\"LAST_UPDATE_DATE\" INTEGER," + // 11: LastUpdateDate
                "\"ARCHIVED\" INTEGER," + // 12: Archived
                "\"COURSE_ID\" TEXT," + // 13: CourseId
                "\"LEARN_MODE_ID\" INTEGER," + // 14: LearnModeId
                "\"ORDINAL_NR\" INTEGER," + // 15: OrdinalNr
                "\"GROUP_ID\" INTEGER NOT NULL," + // 16: GroupId
                "\"QUESTION_COUNT\" INTEGER," + // 17: QuestionCount
                "\"INPUT_METHOD\" INTEGER," + // 18: InputMethod
                "\"TEMPO\" INTEGER," + // 19: Tempo
                "\"RANGE\" TEXT);"); // 20: Range
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected void bindColumns(SQLiteStatement stmt, DBExercise entity) {
        // A null field is left unbound. bindValues clears all bindings before calling this, so the
        // column is written as NULL rather than keeping a value from a previous row.
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }
        // TrainingType, Custom and Difficulty come from primitive getters and go into NOT NULL
        // columns, so they are bound with no null check.
        stmt.bindLong(3, entity.getTrainingType());
        stmt.bindLong(4, entity.getCustom());

        String params = entity.getParams();
        if (params != null) {
            stmt.bindString(5, params);
        }
        stmt.bindLong(6, entity.getDifficulty());

        Integer playMode = entity.getPlayMode();
        if (playMode != null) {
            stmt.bindLong(7, playMode);
        }

        String playModeParams = entity.getPlayModeParams();
        if (playModeParams != null) {
            stmt.bindString(8, playModeParams);
        }

        Integer favorite = entity.getFavorite();
        if (favorite != null) {
            stmt.bindLong(9, favorite);
        }

        String exerciseOfTheDay = entity.getExerciseOfTheDay();
        if (exerciseOfTheDay != null) {
            stmt.bindString(10, exerciseOfTheDay);
        }

        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(11, serverId);
        }

        Long lastUpdateDate = entity.getLastUpdateDate();
        if (lastUpdateDate != null) {
            stmt.bindLong(12, lastUpdateDate);
        }

        Integer archived = entity.getArchived();
        if (archived != null) {
            stmt.bindLong(13, archived);
        }

        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(14, courseId);
        }

        Integer learnModeId = entity.getLearnModeId();
        if (learnModeId != null) {
            stmt.bindLong(15, learnModeId);
        }

        Integer ordinalNr = entity.getOrdinalNr();
        if (ordinalNr != null) {
            stmt.bindLong(16, ordinalNr);
        }
        // GroupId has ordinal 16, so its bind index is 17. It is a primitive long bound every
        // time, which keeps the NOT NULL column satisfied.
        stmt.bindLong(17, entity.getGroupId());

        Integer questionCount = entity.getQuestionCount();
        if (questionCount != null) {
            stmt.bindLong(18, questionCount);
        }

        Integer inputMethod = entity.getInputMethod();
        if (inputMethod != null) {
            stmt.bindLong(19, inputMethod);
        }

        Integer tempo = entity.getTempo();
        if (tempo != null) {
            stmt.bindLong(20, tempo);
        }

        String range = entity.getRange();
        if (range != null) {
            stmt.bindString(21, range);
        }
    }

    @Override
    protected void attachEntity(DBExercise entity) {
        super.attachEntity(entity);
        // Every entity this DAO loads or inserts is given the session. This happens after the base
        // class has done its own attaching.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public DBExercise readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor. It is 0 for a plain query on
        // this table and higher when other columns come first. Arguments follow the constructor's
        // parameter order, which matches the ordinals.
        DBExercise entity = new DBExercise( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // Title
            cursor.getInt(offset + 2), // TrainingType
            cursor.getInt(offset + 3), // Custom
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // Params
            cursor.getInt(offset + 5), // Difficulty
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // PlayMode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // PlayModeParams
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // Favorite
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // ExerciseOfTheDay
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // ServerId
            cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11), // LastUpdateDate
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // Archived
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // CourseId
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // LearnModeId
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // OrdinalNr
            cursor.getLong(offset + 16), // GroupId
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17), // QuestionCount
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // InputMethod
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19), // Tempo
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20) // Range
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBExercise entity, int offset) {
        // This form refills an existing entity in place. It must read the same offsets as the
        // constructor form above, or refreshed and newly loaded entities will differ.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTrainingType(cursor.getInt(offset + 2));
        entity.setCustom(cursor.getInt(offset + 3));
        entity.setParams(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDifficulty(cursor.getInt(offset + 5));
        entity.setPlayMode(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setPlayModeParams(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setFavorite(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setExerciseOfTheDay(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setServerId(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLastUpdateDate(cursor.isNull(offset + 11) ? null : cursor.getLong(offset + 11));
        entity.setArchived(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setCourseId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setLearnModeId(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setOrdinalNr(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setGroupId(cursor.getLong(offset + 16));
        entity.setQuestionCount(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
        entity.setInputMethod(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setTempo(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
        entity.setRange(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
     }
}
