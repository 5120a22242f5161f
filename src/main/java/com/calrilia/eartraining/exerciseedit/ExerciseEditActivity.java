package com.calrilia.eartraining.exerciseedit;

import android.os.Bundle;
import android.os.Parcel;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.calrilia.eartraining.dao.DBExercise;
import com.calrilia.eartrainingpro.R;

import app.exercise.Exercise.TrainingType;
import app.exercise2.TonalMelodiesFragment;

/**
 * Hosts the edit screen of one training type. Extras: "TRAINING_TYPE" (TrainingType),
 * "PARAM_EXERCISE" (DBExercise to edit, absent for a new exercise) and "PARAM_DUPLICATE"
 * (the exercise is saved as a new copy).
 */
public class ExerciseEditActivity extends AppCompatActivity {

    /**
     * Returns null for a null type or for a type with no edit screen. onCreate then closes the
     * activity.
     */
    private static ExerciseEditFragment createEditFragment(TrainingType type) {
        if (type == null) {
            return null;
        }
        switch (type) {
            case INTERVALS:
                return new IntervalsFragment();
            case CHORDS:
                return new ChordExerciseEditFragment();
            case SCALES:
                return new ScalesEditFragment();
            case MELODIES:
                return new MelodiesFragment();
            case CHORD_PROGRESSIONS:
                return new ChordProgressionsFragment();
            case SOLFEGE_NOTE:
                return new SingleNoteEditFragment();
            case SOLFEGE_MELODY:
                return new MelodyEditFragment();
            case SING_INTERVAL:
                return new IntervalsEditFragment();
            case RHYTHM_DICTATION:
                return new RhythmDictationFragment();
            case TONAL_MELODIES:
                return new TonalMelodiesFragment();
            default:
                // No edit screen for this type (e.g. chord inversions)
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is only created on first creation. After a restore, the fragment manager
        // re-adds the saved one, and adding here too would stack a second fragment.
        if (savedInstanceState == null) {
            TrainingType type = (TrainingType) getIntent().getSerializableExtra("TRAINING_TYPE");
            ExerciseEditFragment fragment = createEditFragment(type);
            if (fragment == null) {
                finish();
                return;
            }
            // The fragment edits its own copy (id kept), never the repository's cached entity.
            Parcel parcel = Parcel.obtain();
            // Writing and reading back through a Parcel gives a separate object. An absent extra
            // writes null and reads back null, which stands for a new exercise.
            parcel.writeSerializable(getIntent().getSerializableExtra("PARAM_EXERCISE"));
            // Rewinds so the read starts at the object just written.
            parcel.setDataPosition(0);
            fragment.exercise = (DBExercise) parcel.readSerializable();
            // The parcel goes back to the pool only after the copy has been read.
            parcel.recycle();
            fragment.isDuplicate = getIntent().getBooleanExtra("PARAM_DUPLICATE", false);

            // The container view must exist before the transaction adds the fragment into it.
            setContentView(R.layout.exercise_edit_activity);
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.exercise_edit_container, fragment)
                    .commit();
        } else {
            setContentView(R.layout.exercise_edit_activity);
        }
        // Runs on both paths, since the content view is set again after a restore.
        Toolbar toolbar = findViewById(R.id.my_toolbar);
        // -1 is 0xFFFFFFFF, opaque white.
        toolbar.setTitleTextColor(-1);
        toolbar.setSubtitleTextColor(-1);
        setSupportActionBar(toolbar);
    }
}
