// Stand-in for com.google.firebase.database.Query (Firebase Realtime Database SDK): a location of
// the in-memory database (FirebaseDatabase stand-in) that can be read.
package com.google.firebase.database;

import java.util.List;

public class Query {
    final FirebaseDatabase database;
    final List<String> path;

    Query(FirebaseDatabase database, List<String> path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Reads the current value of this location once; the listener is called on the database's
     * callback thread, as the SDK calls it off the caller's thread.
     */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        final Object value = database.read(path);
        database.callback(() -> listener.onDataChange(new DataSnapshot(value)));
    }

    /**
     * Reads the value of this location now and again after every change at or below it, until
     * removed.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.addListener(path, listener);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.removeListener(path, listener);
    }
}
