// Stand-in for com.google.firebase.database.ValueEventListener (Firebase Realtime Database SDK):
// receives the value of a location, or the error that stopped reading it.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
