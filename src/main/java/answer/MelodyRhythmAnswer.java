package answer;

import java.util.ArrayList;
import java.util.List;

/**
 * A tonal melody: scale steps (IntervalQuestion) in playing order in a major or minor key. The code
 * is "M" or "m", ";", then the steps' codes joined by ",".
 */
public class MelodyRhythmAnswer extends MelodyAnswer {

    public final boolean major;

    public MelodyRhythmAnswer(List melody, boolean major) {
        super(melody);
        this.major = major;
    }

    public static MelodyRhythmAnswer parse(String code) {
        // The key mark comes before the ";"; the steps after it are IntervalQuestion codes.
        String[] parts = code.split(";");
        List melody = new ArrayList();
        for (String step : parts[1].split(",")) {
            melody.add(IntervalQuestion.parse(step));
        }
        return new MelodyRhythmAnswer(melody, parts[0].equals("M"));
    }

    @Override
    public String getCode() {
        return (major ? "M" : "m") + ";" + super.getCode();
    }

    @Override
    public boolean equals(Object o) {
        // super.equals has matched the exact class, so the cast always succeeds.
        return super.equals(o) && major == ((MelodyRhythmAnswer) o).major;
    }

    @Override
    public int hashCode() {
        // The same tones in major and minor always hash apart.
        return super.hashCode() * 2 + (major ? 1 : 0);
    }
}
