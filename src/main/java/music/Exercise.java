/*
 * Declares what an exercise provides: a note duration and a length expressed as a Multiplier.
 */
package music;

import app.math.Multiplier;

public interface Exercise {
    NoteDuration getDuration();

    Multiplier getLength();
}
