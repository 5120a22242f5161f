/*
 * A compiled statement that, once its parameters are bound, runs as an insert or as an
 * update/delete.
 */
package app.db2;

public interface Statement extends StatementBinder{

    long executeInsert();
    int executeUpdateDelete();
}
