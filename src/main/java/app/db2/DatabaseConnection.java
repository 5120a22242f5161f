/*
 * Declares the operations callers need from a SQLite-style database connection: plain, raw and
 * cancellable queries, SQL execution, explicit transaction control, compiled statements, and the
 * path and open state. Being Closeable, a connection is released with close().
 */
package app.db2;

import android.database.Cursor;
import android.os.CancellationSignal;

import androidx.sqlite.db.SupportSQLiteQuery;

import java.io.Closeable;
import java.util.List;

public interface DatabaseConnection extends Closeable {

    boolean isReadOnly();

    Cursor queryWithSignal(SupportSQLiteQuery supportSQLiteQuery,
            CancellationSignal cancellationSignal);

    boolean isInTransaction();
    void beginTransaction();
    void beginTransactionNonExclusive();
    void endTransaction();
    String getPath();
    boolean isOpen();
    List getAttachedDatabases();

    Cursor rawQuery(String query);
    void execSql(String query);
    Cursor query(SupportSQLiteQuery query);
    void setTransactionSuccessful();
    Statement compileStatement(String query);
}
