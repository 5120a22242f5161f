package music;

import core.Multiplier;

public interface Exercise {
    NoteDuration getStaff();

    Multiplier getClef();
}
