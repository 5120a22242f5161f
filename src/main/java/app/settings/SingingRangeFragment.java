/*
 * Lets the user pick a lowest and highest singing note from two spinners covering E2 to E5, with a
 * live pitch indicator fed by the pitch detector to help find the range. The chosen MIDI values
 * must span at least an octave before they are stored in TrainingSettings. After saving, either
 * the host activity closes or, when opened with START_TRAINING, the exercise identified by
 * exerciseId is launched. The detector is obtained in onCreateView, started in onResume and
 * stopped in onPause. Action and exerciseId survive recreation through the saved-instance bundle.
 */
package app.settings;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;

import androidx.fragment.app.Fragment;

import com.calrilia.eartrainingpro.R;
import com.calrilia.guitartuner.modes.tuner.TunerIndicatorView;

import app.analytics.Analytics;
import app.exercise.ExerciseNavigator;
import app.pitch.PitchDetector;
import app.pitch2.ValueScaler;
import app.util.AppUtils;
import music.TrainingNote;

public class SingingRangeFragment extends Fragment implements PitchDetector.PitchListener {

    public enum Action {
        CLOSE,
        START_TRAINING
    }

    /**
     * Decides what saving does: CLOSE finishes the activity, while START_TRAINING pops this
     * fragment and launches the exercise; restored from saved state in onCreate.
     */
    public Action action = Action.CLOSE;
    /**
     * Only read, saved and restored when action is START_TRAINING.
     */
    public long exerciseId;

    Button okButton;
    TunerIndicatorView tunerIndicator;
    Spinner lowestNoteSpinner;
    Spinner highestNoteSpinner;

    private static final String[] NOTE_NAMES = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    // spinner position -> MIDI note number (first entry is E2)
    private int toNoteIndex(int index) {
        return index + 40;
    }

    /**
     * Inverse of toNoteIndex: turns a stored MIDI value back into a spinner position, e.g. 48 (C3)
     * becomes 8.
     */
    private int fromNoteIndex(int noteIndex) {
        return noteIndex - 40;
    }

    private void onOkClicked(View view) {
        saveRangeAndFinish();
    }

    private void refreshIndicator() {
        tunerIndicator.invalidate();
    }

    private void saveRangeAndFinish() {
        int lowestNote = toNoteIndex(lowestNoteSpinner.getSelectedItemPosition());
        int highestNote = toNoteIndex(highestNoteSpinner.getSelectedItemPosition());

        // Requires a span of at least 12 semitones: lowest 48 with highest 59 gives 60 > 59 and is
        // rejected with a dialog, while highest 60 passes; nothing is saved on rejection.
        if(lowestNote + 12 > highestNote) {
            AppUtils.createDialog(getContext(), null, "Highest note has to be at least one octave higher than lowest note", "OK", null);
            return;
        }

        TrainingSettings.setSingingRangeMinMidi(getContext(), lowestNote);
        TrainingSettings.setSingingRangeMaxMidi(getContext(), highestNote);
        // Pops this fragment off the back stack before starting the exercise for exerciseId; in
        // CLOSE mode the whole activity is finished instead.
        if(action == Action.START_TRAINING) {
            getActivity().getSupportFragmentManager().popBackStack();
            ExerciseNavigator.ShareNavigatorImpl.startExercise(getActivity(), exerciseId);
        }
        else {
            getActivity().finish();
        }
    }

    @Override
    public void onPitch(float freq) {
        // Converts the frequency to a fractional MIDI number against the configured reference
        // pitch; rounding gives the nearest note, and cents is 1200 times the base-2 log of freq
        // over that note's exact frequency, so a pitch a quarter semitone sharp reads about +25.
        float val = ValueScaler.frequencyToMidi(freq, TrainingSettings.getReferencePitch());
        int note = (int)Math.round(val);
        int cents = (int)Math.round(1200 * (Math.log(freq / ValueScaler.midiToFrequency(note, TrainingSettings.getReferencePitch())) / Math.log(2)));
        tunerIndicator.setPitch(val, note, freq, cents);
        // The indicator values are set here, but the redraw is posted through runOnUiThread so
        // invalidate runs on the UI thread.
        getActivity().runOnUiThread(() -> refreshIndicator());
    }

    /**
     * Shared detector instance obtained in onCreateView, with this fragment registered as its
     * listener.
     */
    PitchDetector tuner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        if(savedInstanceState != null) {
            action = (Action)savedInstanceState.getSerializable("SAVED_INSTANCE_STATE_ACTION_TYPE");
            if(action == Action.START_TRAINING) {
                exerciseId = savedInstanceState.getLong("SAVED_INSTANCE_STATE_EXERCISE_ID");
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Removes every menu item so none of the activity's options show on this screen.
        menu.clear();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.sing_range_fragment, container, false);

        tunerIndicator = (TunerIndicatorView)rootView.findViewById(R.id.tunerIndicator);
        lowestNoteSpinner = (Spinner)rootView.findViewById(R.id.spinnerLowestNote);
        highestNoteSpinner = (Spinner)rootView.findViewById(R.id.spinnerHighestNote);

        okButton = (Button)rootView.findViewById(R.id.btnOK);
        okButton.setOnClickListener(view -> onOkClicked(view));

        // 37 labels, one per semitone from E2 to E5 inclusive, matching the spinner-to-MIDI
        // mapping of toNoteIndex.
        int maxNotes = 3 * 12 + 1;
        String[] notes = new String[maxNotes];
        for(int i = 0; i < notes.length; i++) {
            // Index i lies i + 4 semitones above C2, so i = 0 gives note 4 (E) in octave 2, and i
            // = 36 gives 40, which is E in octave 5.
            int midiValue = i + 40 - 36;
            int octave = midiValue / 12 + 2;
            int note = midiValue % 12;
            notes[i] = NOTE_NAMES[note] + octave;
        }

        ArrayAdapter minNoteAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, notes);
        minNoteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        lowestNoteSpinner.setAdapter(minNoteAdapter);
        ArrayAdapter maxNoteAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, notes);
        maxNoteAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        highestNoteSpinner.setAdapter(maxNoteAdapter);

        // Preselects the stored range through fromNoteIndex, passing C3's MIDI value to both
        // getters as the second argument; both spinners show the same labels through separate
        // adapters.
        lowestNoteSpinner.setSelection(fromNoteIndex(TrainingSettings.getSingingRangeMin(getContext(), TrainingNote.C3.midi)));
        highestNoteSpinner.setSelection(fromNoteIndex(TrainingSettings.getSingingRangeMax(getContext(), TrainingNote.C3.midi)));

        tuner = PitchDetector.getInstance(getContext());
        tuner.setListener(this);
        tuner.smoother.gapMs = 200;

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        tuner.stop();
    }

    @Override
    public void onResume() {
        super.onResume();
        Analytics.getInstance(getContext()).logScreen("SingingRangeFragment");
        getActivity().setTitle("Voice range");

        // When opened to start training with no stored range, explains why the range is needed and
        // records that the message was shown.
        if(action == Action.START_TRAINING && !TrainingSettings.hasSingingRange(getContext())) {
            AppUtils.createDialog(getContext(), null, "Before starting singing exercises you have to set your voice range. You can use the built-in tuner if you don't know your range.", "OK", null);
            TrainingSettings.setSingingRangeMsgShown(getContext());
        }

        // Started on every resume and stopped in onPause, so listening is tied to this screen
        // being in the foreground.
        tuner.start2();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("SAVED_INSTANCE_STATE_ACTION_TYPE", action);
        // The exercise id is written only for START_TRAINING, mirroring the conditional read in
        // onCreate.
        if(action == Action.START_TRAINING) {
            outState.putLong("SAVED_INSTANCE_STATE_EXERCISE_ID", exerciseId);
        }
    }
}
