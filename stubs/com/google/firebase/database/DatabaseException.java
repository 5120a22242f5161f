// Stand-in for com.google.firebase.database.DatabaseException (Firebase Realtime Database SDK):
// the exception form of a DatabaseError, and what a bad path or value throws.
package com.google.firebase.database;

public class DatabaseException extends RuntimeException {
    public DatabaseException(String message) {
        super(message);
    }
}
