/*
 * Steps an int progression from start toward end, returning end itself as the final value. For
 * example, start 0, end 6, step 3 yields 0, 3, 6.
 */
package app.range;

import java.util.NoSuchElementException;

import kotlin.collections.IntIterator;

public final class IntRangeIterator extends IntIterator {

    public IntRangeIterator(int start, int end, int step) {
        this.step = step;
        this.end = end;
        boolean z = true;
        if (step > 0) {
            if (start > end) {
                z = false;
            }
        } else if (start < end) {
            z = false;
        }
        hasMore = z;
        // An empty range parks current at end with hasMore false, so nextInt throws at once.
        current = !z ? end : start;
    }

    @Override
    public boolean hasNext() {
        return hasMore;
    }

    @Override
    public int nextInt() {
        int i = current;
        // Reaching end returns it once and clears hasMore; the next call throws.
        if (i == end) {
            if (!hasMore) {
                throw new NoSuchElementException();
            }
            hasMore = false;
            return i;
        }
        current = step + i;
        return i;
    }

    private final int end;
    private final int step;
    private boolean hasMore;
    private int current;
}
