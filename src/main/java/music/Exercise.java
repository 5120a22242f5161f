package music;

import app.math.Multiplier;

public interface Exercise {
    NoteDuration getStaff();

    Multiplier getClef();
}
