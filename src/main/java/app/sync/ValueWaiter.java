/*
 * Turns Firebase's asynchronous callbacks into blocking calls: a callback sets flags on a
 * WaitState, and waitFor polls those flags until the work is done or a deadline passes. fetchValue
 * uses this to read one node once and reports OK, ERROR or TIMEOUT.
 */
package app.sync;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;

import java.util.Map;

public abstract class ValueWaiter {
    public enum ReadStatus {OK, ERROR, TIMEOUT};

    /**
     * Set by a Firebase callback and read by the thread waiting in waitFor; error is non-null only
     * when the callback reported a failure.
     */
    public static class WaitState {
        boolean done;
        Object error;
    }

    public static int getTimeoutMs() { return 180000; }

    /**
     * Polls every 20 ms and returns immediately if the state is already done. A 60000 ms timeout
     * allows about 3000 checks.
     */
    public static boolean waitFor(WaitState waitState, int timeoutMs) {
        long startTime = System.currentTimeMillis();
        while (true) {
            if (waitState.done) {
                break;
            } else if (System.currentTimeMillis() >= startTime + timeoutMs) {
                break;
            }
            // An interrupt is ignored and the loop carries on until done or the deadline.
            try {
                Thread.sleep(20);
            } catch (InterruptedException ex) {
            }
        }
        // Checked again after the loop, so work that finishes during the last sleep still counts
        // as done.
        if (waitState.done) {
            return true;
        }
        return false;
    }

    /**
     * Copies the node's top-level entries into the caller's rootValues. The wait is always 60
     * seconds.
     */
    public static ReadStatus fetchValue(DatabaseReference dbRef, final Map rootValues, String exceptionMessage) {
        final WaitState waitState = new WaitState();

        dbRef.addListenerForSingleValueEvent(new ValueEventListener() {

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node has a null value, which leaves rootValues untouched and still
                // counts as OK.
                if (dataSnapshot.getValue() != null) {
                    rootValues.putAll((Map) dataSnapshot.getValue());
                }
                waitState.done = true;
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                waitState.error = databaseError;
                waitState.done = true;
            }
        });

        if (!waitFor(waitState, 60000)) {
            return ReadStatus.TIMEOUT;
        }
        // Done can be set by a cancellation, so the error is checked before OK is reported.
        if (waitState.error != null) {
            return ReadStatus.ERROR;
        }
        return ReadStatus.OK;
    }


}
