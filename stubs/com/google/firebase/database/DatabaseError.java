// Stand-in for com.google.firebase.database.DatabaseError (Firebase Realtime Database SDK):
// why a read or write of the in-memory database (FirebaseDatabase stand-in) failed.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public DatabaseException toException() {
        return new DatabaseException("Firebase Database error: " + message);
    }
}
