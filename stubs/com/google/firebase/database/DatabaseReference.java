// Stand-in for com.google.firebase.database.DatabaseReference (Firebase Realtime Database SDK):
// a location of the in-memory database (FirebaseDatabase stand-in) that can be read and written.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DatabaseReference extends Query {
    private static final String PUSH_CHARS = "-0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ_abcdefghijklmnopqrstuvwxyz";
    private static final Random random = new Random();

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    DatabaseReference(FirebaseDatabase database, List<String> path) {
        super(database, path);
    }

    /**
     * The location below this one; the path may hold several segments separated by '/'.
     */
    public DatabaseReference child(String pathString) {
        List<String> childPath = new ArrayList<>(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (segment.matches(".*[.#$\\[\\]].*")) {
                throw new DatabaseException("Invalid path: " + pathString);
            }
            childPath.add(segment);
        }
        return new DatabaseReference(database, childPath);
    }

    /**
     * A new child location with a unique key that sorts by creation time (8 characters of
     * milliseconds, then 12 random ones), as Firebase push ids do. Nothing is written.
     */
    public DatabaseReference push() {
        char[] key = new char[20];
        long time = System.currentTimeMillis();
        for (int i = 7; i >= 0; i--) {
            key[i] = PUSH_CHARS.charAt((int) (time % 64));
            time /= 64;
        }
        // This draws fresh random characters on every call, so ids pushed within one millisecond
        // may not sort by creation. Firebase instead increments the previous id's random part.
        synchronized (random) {
            for (int i = 8; i < 20; i++) {
                key[i] = PUSH_CHARS.charAt(random.nextInt(64));
            }
        }
        return child(new String(key));
    }

    /**
     * The last segment of the path, null at the root.
     */
    public String getKey() {
        return path.isEmpty() ? null : path.get(path.size() - 1);
    }

    /**
     * Replaces the value at this location (null removes it) and reports on the callback thread.
     */
    public void setValue(Object value, CompletionListener listener) {
        DatabaseError error = null;
        try {
            database.write(path, value);
        } catch (DatabaseException e) {
            error = new DatabaseError(e.getMessage());
        }
        if (listener != null) {
            final DatabaseError result = error;
            database.callback(() -> listener.onComplete(result, this));
        }
    }
}
