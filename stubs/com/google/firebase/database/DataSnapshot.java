// Stand-in for com.google.firebase.database.DataSnapshot (Firebase Realtime Database SDK): the
// value read at one location of the in-memory database, as Firebase hands it out (Map, List,
// Long, Double, String, Boolean or null).
package com.google.firebase.database;

/**
 * This stub offers only getValue, while Firebase's DataSnapshot also gives the key, the children,
 * existence and typed values.
 */
public class DataSnapshot {
    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    public Object getValue() {
        return value;
    }
}
