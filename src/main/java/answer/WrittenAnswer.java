package answer;

import music.Clef;
import music.Intervals;
import music.Pitch;

/**
 * A written chord or scale to name (theory): it stands on a clef from a starting note. Answers are
 * equal when what they write is. The code is "clef;what is written;starting note".
 */
public abstract class WrittenAnswer extends TrainingItem {

    public final Clef key;
    private final Object written;
    private final String code;

    protected WrittenAnswer(Clef key, Object written, String writtenCode, Pitch start) {
        this.key = key;
        this.written = written;
        // Built once here; the start note is kept only inside this code.
        this.code = key.encode() + ";" + writtenCode + ";" + start.toNoteName();
    }

    @Override
    public Intervals.Direction getKeyType() {
        return Intervals.Direction.ASCENDING;
    }

    @Override
    public String getCode() {
        return code;
    }

    @Override
    public boolean equals(Object o) {
        // Exact class, so a chord never equals a scale; clef and start note do not count.
        return o != null && o.getClass() == getClass() && written.equals(((WrittenAnswer) o).written);
    }

    @Override
    public int hashCode() {
        return written.hashCode();
    }
}
