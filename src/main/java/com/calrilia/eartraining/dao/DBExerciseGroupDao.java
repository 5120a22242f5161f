package com.calrilia.eartraining.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import com.calrilia.eartraining.dao.DBExerciseGroup;

// In the form greenDAO generates; the id key handling is shared in IdKeyDao.
/** 
 * DAO for table "DBEXERCISE_GROUP".
*/
public class DBExerciseGroupDao extends IdKeyDao<DBExerciseGroup> {

    public static final String TABLENAME = "DBEXERCISE_GROUP";

    /**
     * Properties of entity DBExerciseGroup.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Same ordinal rule as the other DAOs: ordinal equals column position and cursor offset,
         * and the bind index is ordinal plus 1. Archived and OrdinalNr are primitive int, so their
         * columns are NOT NULL and always bound.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ServerId = new Property(1, String.class, "ServerId", false, "SERVER_ID");
        public final static Property Title = new Property(2, String.class, "Title", false, "TITLE");
        public final static Property Description = new Property(3, String.class, "Description", false, "DESCRIPTION");
        public final static Property CourseId = new Property(4, String.class, "CourseId", false, "COURSE_ID");
        public final static Property Archived = new Property(5, int.class, "Archived", false, "ARCHIVED");
        public final static Property OrdinalNr = new Property(6, int.class, "OrdinalNr", false, "ORDINAL_NR");
    };


    /**
     * The session is only passed on to the base class. attachEntity is not overridden here, so
     * entities of this table are not given the session.
     */
    public DBExerciseGroupDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession, DBExerciseGroup::getId, DBExerciseGroup::setId);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"DBEXERCISE_GROUP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT ," + // 0: id
                "\"SERVER_ID\" TEXT," + // 1: ServerId
                "\"TITLE\" TEXT," + // 2: Title
                "\"DESCRIPTION\" TEXT," + // 3: Description
                "\"COURSE_ID\" TEXT," + // 4: CourseId
                "\"ARCHIVED\" INTEGER NOT NULL," + // 5: Archived
                "\"ORDINAL_NR\" INTEGER NOT NULL);"); // 6: OrdinalNr
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        dropTable(db, ifExists, TABLENAME);
    }

    @Override
    protected void bindColumns(SQLiteStatement stmt, DBExerciseGroup entity) {
        // ServerId has ordinal 1, so its bind index is 2. Index 1 is left to IdKeyDao.bindValues
        // for the id.
        String serverId = entity.getServerId();
        if (serverId != null) {
            stmt.bindString(2, serverId);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(3, title);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(4, description);
        }

        String courseId = entity.getCourseId();
        if (courseId != null) {
            stmt.bindString(5, courseId);
        }
        // Archived and OrdinalNr are always bound. A missing binding would write NULL, which the
        // NOT NULL columns reject.
        stmt.bindLong(6, entity.getArchived());
        stmt.bindLong(7, entity.getOrdinalNr());
    }

    /** @inheritdoc */
    @Override
    public DBExerciseGroup readEntity(Cursor cursor, int offset) {
        // Columns are read at offset plus ordinal. Nullable columns are checked with isNull so a
        // NULL comes back as a Java null.
        DBExerciseGroup entity = new DBExerciseGroup( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // ServerId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // Title
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // Description
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // CourseId
            cursor.getInt(offset + 5), // Archived
            cursor.getInt(offset + 6) // OrdinalNr
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, DBExerciseGroup entity, int offset) {
        // This method refills an existing entity and must match the offsets of the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setServerId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDescription(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setCourseId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setArchived(cursor.getInt(offset + 5));
        entity.setOrdinalNr(cursor.getInt(offset + 6));
     }
}
