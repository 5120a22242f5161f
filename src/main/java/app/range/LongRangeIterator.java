/*
 * Long twin of the int iterator: it counts from start toward end by step and stops after returning
 * end.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.LongIterator;

public final class LongRangeIterator extends LongIterator {

    public LongRangeIterator(long start, long end, long step) {
        this.step = step;
        this.end = end;
        boolean z = true;
        // A negative step needs start at or above end, so start 10, end 4, step -3 yields 10, 7,
        // 4.
        if (step > 0) {
            if (start > end) {
                z = false;
            }
        } else if (start < end) {
            z = false;
        }
        hasMore = z;
        // In an empty range current is set to end, so the first nextLong throws
        // NoSuchElementException.
        current = !z ? end : start;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public long nextLong() {
        long j = current;
        if (j == end) {
            if (!hasMore) {
                throw new NoSuchElementException();
            }
            hasMore = false;
            return j;
        }
        current = step + j;
        return j;
    }

    private final long end;
    private final long step;
    private boolean hasMore;
    private long current;

}
