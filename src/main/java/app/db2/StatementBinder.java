/*
 * Binds null or typed values to numbered statement parameters, and is Closeable so callers release
 * it with close().
 */
package app.db2;

import java.io.Closeable;

public interface StatementBinder extends Closeable {

    void bindNull(int column);
    void bindDouble(int column, double value);
    void bindLong(int column, long value);
    void bindBlob(int column, byte[] value);
    void bindString(int column, String value);
}
