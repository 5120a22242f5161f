package com.calrilia.eartraining.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.calrilia.eartraining.dao.DBExerciseResultDetail;

// In the form greenDAO generates; the id key handling is shared in IdKeyDao.
/** 
 * DAO for table "DBEXERCISE_RESULT_DETAIL".
*/
public class DBExerciseResultDetailDao extends IdKeyDao<DBExerciseResultDetail> {

    public static final String TABLENAME = "DBEXERCISE_RESULT_DETAIL";

    /**
     * Properties of entity DBExerciseResultDetail.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * ExerciseResultId is NOT NULL, but no foreign key is declared. SQLite accepts any value
         * here.
         */
        public final static Property ExerciseResultId = new Property(1, long.class, "ExerciseResultId", false, "EXERCISE_RESULT_ID");
        public final static Property MusicElement = new Property(2, String.class, "MusicElement", false, "MUSIC_ELEMENT");
        public final static Property Correct = new Property(3, int.class, "Correct", false, "CORRECT");
        public final static Property Incorrect = new Property(4, int.class, "Incorrect", false, "INCORRECT");
    };


    public DBExerciseResultDetailDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, DBExerciseResultDetail::getId, DBExerciseResultDetail::setId);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBEXERCISE_RESULT_DETAIL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"EXERCISE_RESULT_ID\" INTEGER NOT NULL," + // 1: ExerciseResultId
                "\"MUSIC_ELEMENT\" TEXT," + // 2: MusicElement
                "\"CORRECT\" INTEGER NOT NULL," + // 3: Correct
                "\"INCORRECT\" INTEGER NOT NULL);"); // 4: Incorrect
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected void bindColumns(SQLiteStatement stmt, DBExerciseResultDetail entity) {
        // ExerciseResultId is the first column after the id, so its bind index is 2. It is a
        // primitive long and is always bound.
        stmt.bindLong(2, entity.getExerciseResultId());

        // MusicElement is the only nullable column after the id. When it is null it stays unbound
        // and is stored as NULL.
        String musicElement = entity.getMusicElement();
        if (musicElement != null) {
            stmt.bindString(3, musicElement);
        }
        // Correct and Incorrect are primitive ints bound into NOT NULL columns.
        stmt.bindLong(4, entity.getCorrect());
        stmt.bindLong(5, entity.getIncorrect());
    }

    /** @inheritdoc */
    @Override
    public DBExerciseResultDetail readEntity(Cursor cursor, int offset) {
        // Values are read at offset plus ordinal, in the constructor's parameter order.
        DBExerciseResultDetail entity = new DBExerciseResultDetail( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // ExerciseResultId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // MusicElement
            cursor.getInt(offset + 3), // Correct
            cursor.getInt(offset + 4) // Incorrect
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBExerciseResultDetail entity, int offset) {
        // This must read the same offsets as the constructor form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setExerciseResultId(cursor.getLong(offset + 1));
        entity.setMusicElement(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCorrect(cursor.getInt(offset + 3));
        entity.setIncorrect(cursor.getInt(offset + 4));
     }
}
