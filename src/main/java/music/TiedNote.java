/*
 * Pairs a NoteDuration with a tie flag as an Exercise element. An untied note reports its
 * duration's fraction as its length, while getLength throws for a tied one.
 */
package music;

import java.io.Serializable;

import app.math.Multiplier;

public class TiedNote implements Serializable, Exercise {
    public final NoteDuration duration;
    public final boolean tied;

    public TiedNote(NoteDuration duration, boolean tied) {
        this.duration = duration;
        this.tied = tied;
    }

    @Override
    public NoteDuration getDuration() {
        return duration;
    }

    @Override
    public Multiplier getLength() {
        if (tied)
            throw new RuntimeException("NOT IMPLEMENTED");
        return duration.toFraction();
    }

    /**
     * Shared untied notes, one for each NoteDuration constant.
     */
    public static final TiedNote WHOLE = new TiedNote(NoteDuration.WHOLE, false);
    public static final TiedNote HALF = new TiedNote(NoteDuration.HALF, false);
    public static final TiedNote QUARTER = new TiedNote(NoteDuration.QUARTER, false);
    public static final TiedNote EIGHTH = new TiedNote(NoteDuration.EIGHTH, false);
    public static final TiedNote SIXTEENTH = new TiedNote(NoteDuration.SIXTEENTH, false);
    public static final TiedNote THIRTY_SECOND = new TiedNote(NoteDuration.THIRTY_SECOND, false);

    @Override
    public boolean equals(Object a) {
        if (a instanceof TiedNote) {
            TiedNote b = (TiedNote) a;
            if (!b.duration.equals(duration))
                return false;
            else return b.tied == tied;
        } else return false;
    }

    @Override
    public int hashCode() {
        // Keeps the duration hash below 100000 and adds 100000 when tied, so a tied half note
        // (duration hash 4) hashes from 100004.
        return Integer.valueOf(duration.hashCode() % 100000 + (tied ? 100000 : 0)).hashCode();
    }

    @Override
    public String toString() {
        // Appends " tie" to the duration's debug text, giving "half tie".
        String r = duration.toString();
        if (tied) {
            r += " tie";
        }
        return r;
    }
}
