package com.calrilia.eartraining.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.util.function.BiConsumer;
import java.util.function.Function;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * What the DAOs of this package share: the entity's Long id is its key, in the table's first
 * column "_id" (bound first, read at the cursor's offset, set by SQLite on insert).
 */
public abstract class IdKeyDao<T> extends AbstractDao<T, Long> {

    private final Function<T, Long> getId;
    private final BiConsumer<T, Long> setId;

    protected IdKeyDao(DaoConfig config, DaoSession daoSession, Function<T, Long> getId, BiConsumer<T, Long> setId) {
        super(config, daoSession);
        this.getId = getId;
        this.setId = setId;
    }

    /** Drops the underlying database table. */
    protected static void dropTable(SQLiteDatabase db, boolean ifExists, String tableName) {
        db.execSQL("DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"" + tableName + "\"");
    }

    /** Binds the entity's columns after the id, from index 2 on. */
    protected abstract void bindColumns(SQLiteStatement stmt, T entity);

    @Override
    protected void bindValues(SQLiteStatement stmt, T entity) {
        // Clearing first turns every binding skipped for a null field into NULL. Without it, a
        // reused statement would keep values from the previous entity.
        stmt.clearBindings();
        Long id = getId.apply(entity);
        if (id != null) {
            stmt.bindLong(1, id);
        }
        bindColumns(stmt, entity);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset) ? null : cursor.getLong(offset);
    }

    /**
     * SQLite returns the new rowid, which for an INTEGER PRIMARY KEY column is the _id. It is
     * written back so the entity carries its key.
     */
    @Override
    protected Long updateKeyAfterInsert(T entity, long rowId) {
        setId.accept(entity, rowId);
        return rowId;
    }

    @Override
    public Long getKey(T entity) {
        // A null entity yields a null key instead of throwing.
        return entity != null ? getId.apply(entity) : null;
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }
}
