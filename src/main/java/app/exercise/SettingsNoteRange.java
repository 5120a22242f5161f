/*
 * A snapshot of the range settings, read once at construction: the general bounds come from
 * SettingsFragment for the given exercise, and the singing bounds from TrainingSettings, which
 * receives -1 as its second argument. An existing instance never sees later settings changes,
 * which is why Exercise.nextQuestion builds a new one for each question.
 */
package app.exercise;

import android.content.Context;

import app.settings.SettingsFragment;
import app.settings.TrainingSettings;

public class SettingsNoteRange implements NoteRange {

    private final int lowBound;
    private final int highBound;
    private final int harmonicLowBound;
    private final int harmonicHighBound;

    public SettingsNoteRange(Context context, Exercise exercise) {
        lowBound = SettingsFragment.getOctaveRangeMin(context, exercise);
        highBound = SettingsFragment.getOctaveRangeMax(context, exercise);
        harmonicLowBound = TrainingSettings.getSingingRangeMin(context, -1);
        harmonicHighBound = TrainingSettings.getSingingRangeMax(context, -1);
    }

    @Override
    public int getLowBound() {
        return lowBound;
    }

    @Override
    public int getHarmonicHighBound() {
        return harmonicHighBound;
    }

    @Override
    public int getHarmonicLowBound() {
        return harmonicLowBound;
    }

    @Override
    public int getHighBound() {
        return highBound;
    }
}
