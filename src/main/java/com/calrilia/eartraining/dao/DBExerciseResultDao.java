package com.calrilia.eartraining.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.calrilia.eartraining.dao.DBExerciseResult;

// In the form greenDAO generates; the id key handling is shared in IdKeyDao.
/** 
 * DAO for table "DBEXERCISE_RESULT".
*/
public class DBExerciseResultDao extends IdKeyDao<DBExerciseResult> {

    public static final String TABLENAME = "DBEXERCISE_RESULT";

    /**
     * Properties of entity DBExerciseResult.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Date is stored as an INTEGER of milliseconds since the epoch. A Date 1500 ms after the
         * epoch is written as 1500 and read back as new Date(1500).
         */
        public final static Property Date = new Property(1, java.util.Date.class, "Date", false, "DATE");
        public final static Property Duration = new Property(2, Integer.class, "Duration", false, "DURATION");
        /**
         * ExerciseId is NOT NULL, but the table SQL declares no foreign key. SQLite does not check
         * that the value matches a row.
         */
        public final static Property ExerciseId = new Property(3, long.class, "ExerciseId", false, "EXERCISE_ID");
        public final static Property ServerId = new Property(4, String.class, "ServerId", false, "SERVER_ID");
        public final static Property SyncStatus = new Property(5, int.class, "SyncStatus", false, "SYNC_STATUS");
    };


    public DBExerciseResultDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, DBExerciseResult::getId, DBExerciseResult::setId);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBEXERCISE_RESULT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"DATE\" INTEGER," + // 1: Date
                "\"DURATION\" INTEGER," + // 2: Duration
                "\"EXERCISE_ID\" INTEGER NOT NULL," + // 3: ExerciseId
                "\"SERVER_ID\" TEXT," + // 4: ServerId
                "\"SYNC_STATUS\" INTEGER NOT NULL);"); // 5: SyncStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected void bindColumns(SQLiteStatement stmt, DBExerciseResult entity) {
        // A null Date leaves index 2 unbound, so the column becomes NULL. Otherwise getTime()
        // supplies the millisecond value.
        java.util.Date date = entity.getDate();
        if (date != null) {
            stmt.bindLong(2, date.getTime());
        }

        Integer duration = entity.getDuration();
        if (duration != null) {
            stmt.bindLong(3, duration);
        }
        stmt.bindLong(4, entity.getExerciseId());

        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(5, serverId);
        }
        // SyncStatus is a primitive int and is always bound into its NOT NULL column.
        stmt.bindLong(6, entity.getSyncStatus());
    }

    /** @inheritdoc */
    @Override
    public DBExerciseResult readEntity(Cursor cursor, int offset) {
        DBExerciseResult entity = new DBExerciseResult( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // Date
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // Duration
            cursor.getLong(offset + 3), // ExerciseId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ServerId
            cursor.getInt(offset + 5) // SyncStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBExerciseResult entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // This must mirror the constructor form above, including the long-to-Date conversion.
        entity.setDate(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setDuration(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setExerciseId(cursor.getLong(offset + 3));
        entity.setServerId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSyncStatus(cursor.getInt(offset + 5));
     }
}
