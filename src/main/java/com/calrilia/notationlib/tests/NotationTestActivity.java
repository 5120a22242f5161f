/*
 * Builds a screen of hand-made notation examples, each a NotationView with a title label stacked
 * in a container from the layout. Each show method creates a NotationBuilder and its staves, adds
 * rests, key signatures, notes and chords, and finally assigns the staff to the view's layout.
 * onCreate must look up container before calling them, because addExampleView adds to it.
 */
package com.calrilia.notationlib.tests;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calrilia.eartrainingpro.R;
import com.calrilia.notationlib.NotationView;
import com.calrilia.notationlib.Staff;

import app.notation.builder.NotationBuilder;
import music.Accidental;
import music.Clef;
import music.Degree;
import music.KeySignature;
import music.NoteDuration;
import music.Pitch;
import music.ScaleTypes;
import music.TiedNote;
import app.notation.BarlineElement;
import app.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for testing notation package.
 */
public class NotationTestActivity extends AppCompatActivity {

    /**
     * Set in onCreate; addExampleView fails if it is called earlier.
     */
    LinearLayout container;


    /**
     * Test case.
     * Notes of two durations around a tied note, with barlines shown.
     */
    private void showBeamedNotes() {
        NotationView nv = addExampleView("beamed notes");

        NotationBuilder builder = new NotationBuilder();
        // One staff, so every element below goes to staff index 0.
        Staff staff = builder.createStaves(this, 1);
        builder.score.settings.showBarlines = true;
        builder.score.settings.setThicknessFactor(0.8f);
        builder.addNote(new Pitch(Degree.A, 4, null, NoteDuration.EIGHTH, false), null);
        builder.addNote(new Pitch(Degree.A, 4, null, NoteDuration.EIGHTH, false), null);
        builder.addNote(new Pitch(Degree.A, 4, null, NoteDuration.EIGHTH, false), null);
        // The rest sits between the eighths and the thirty-seconds, so grouping must break around
        // it.
        builder.addRestElement(TiedNote.EIGHTH, null, false, true);
        builder.addNote(new Pitch(Degree.A, 4, null, NoteDuration.THIRTY_SECOND, false), null);
        builder.addNote(new Pitch(Degree.A, 4, null, NoteDuration.THIRTY_SECOND, false), null);
        builder.addNote(new Pitch(Degree.A, 4, null, NoteDuration.THIRTY_SECOND, false), null);
        nv.layout = staff;
    }

    /**
     * Test case. 3 chords on two staves with a key signature.
     */
    private void showChordProgression() {
        NotationView nv = addExampleView("chord prog");

        NotationBuilder builder = new NotationBuilder();
        // Two staves: index 0 uses the treble clef and index 1 the bass clef in the calls below.
        Staff staff = builder.createStaves(this, 2);
        KeySignature ks;
        ks = new KeySignature(ScaleTypes.majorScale, Pitch.NOTE_F_1);
        // Each staff gets a leading rest and then the key signature, in the same order for both
        // staves.
        builder.addRest(Clef.TREBLE, 0);
        builder.addAccidentalNote(ks, 0, Clef.TREBLE);
        builder.addRest(Clef.BASS, 1);
        builder.addAccidentalNote(ks, 1, Clef.BASS);
        // Each list is one chord, lowest pitch first, spanning both staves' ranges.
        List<Pitch> ch1 = new ArrayList<>();
        ch1.add(new Pitch(Degree.D, 3, null));
        ch1.add(new Pitch(Degree.F, 4, null));
        ch1.add(new Pitch(Degree.A, 4, Accidental.FLAT));
        ch1.add(new Pitch(Degree.C, 5, Accidental.FLAT));
        List<Pitch> ch2 = new ArrayList<>();
        ch2.add(new Pitch(Degree.C, 3, null));
        ch2.add(new Pitch(Degree.E, 4, null));
        ch2.add(new Pitch(Degree.G, 4, null));
        ch2.add(new Pitch(Degree.D, 5, null));
        List<Pitch> ch3 = new ArrayList<>();
        ch3.add(new Pitch(Degree.E, 4, null));
        ch3.add(new Pitch(Degree.C, 5, null));
        ch3.add(new Pitch(Degree.F, 5, null));
        ch3.add(new Pitch(Degree.A, 5, null));
        
        List<List<Pitch>> notes = new ArrayList<>();
        notes.add(ch1);
        notes.add(ch2);
        notes.add(ch3);
        // Chords are added in list order with no color and a 0f value.
        builder.addChords(notes, null, 0f);
        nv.layout = staff;
    }

    /**
     * Test case. E and G (natural) as single notes in two measures and as a chord.
     */
    private void showEgNatural() {
        NotationView nv = addExampleView("e-g(natural)");

        NotationBuilder builder = new NotationBuilder();
        Staff staff = builder.createStaves(this, 1);
        builder.score.settings.setThicknessFactor(1f);

        builder.addRest(Clef.TREBLE, 0);
        // The key signature has a sharp on G, so the natural on g4 must be displayed.
        builder.addAccidentalNote(new KeySignature(ScaleTypes.majorScale, Pitch.NOTE_E_1), 0, Clef.TREBLE);

        Pitch e4 = Pitch.NOTE_E_4;
        Pitch g4 = new Pitch(Degree.G, 4, Accidental.NATURAL);
        builder.addNote(e4, Color.BLACK, false, true);
        builder.addNote(g4, Color.BLACK, false, true);
        BarlineElement bar = new BarlineElement();
        // applyKeySignatures runs after each barline, so the natural must show again in each new
        // measure.
        builder.score.addElement(bar);
        builder.applyKeySignatures();
        builder.addNote(g4, Color.BLACK, false, true);
        builder.addNote(e4, Color.BLACK, false, true);
        bar = new BarlineElement();
        builder.score.addElement(bar);
        builder.applyKeySignatures();

        List<Pitch> ch = new ArrayList<>();
        ch.add(e4);
        ch.add(g4);
        // The same two pitches as one chord, checking the accidental beside a chord rather than a
        // single note.
        builder.addChord(ch, Color.BLACK, 0.5f);
        bar = new BarlineElement();
        builder.score.addElement(bar);

        List<Pitch> cPitches = new ArrayList<>();
        cPitches.add(e4);
        List<Pitch> fPitches = new ArrayList<>();
        fPitches.add(g4);
        List<List<Pitch>> chord1 = new ArrayList<>();
        chord1.add(cPitches);
        chord1.add(fPitches);
        List<List<Pitch>> chord2 = new ArrayList<>();
        chord2.add(fPitches);
        chord2.add(cPitches);
        List<Pitch> chordPitches = new ArrayList<>();
        chordPitches.add(e4);
        chordPitches.add(g4);
        List<List<Pitch>> chords = new ArrayList<>();
        chords.add(chordPitches);

        nv.layout = staff;
    }

    private NotationView addExampleView(String title) {
        NotationView nv = new NotationView(this);
        // Scroll limits come from the preferred and minimum notation font sizes in the resources.
        nv.scrollTop = getResources().getDimensionPixelSize(R.dimen.training_fragment_notation_font_size_preferred);
        nv.scrollMin = getResources().getDimensionPixelSize(R.dimen.training_fragment_notation_font_size_minimum);
        // Each example gets a fixed 200 dp height so several fit stacked in the container.
        LinearLayout.LayoutParams params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        AppUtils.dpToPx(200, this)
                );
        container.addView(nv, params);

        // The label is added after the view, so each title appears below its example.
        TextView tv = new TextView(this);
        tv.setText(title);
        tv.setGravity(Gravity.CENTER_HORIZONTAL);
        params =
                new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.MATCH_PARENT
                );
        container.addView(tv, params);

        return nv;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.uitests_notation_view_activity);
        // The container must be found before the show methods run, since each one adds views to
        // it.
        container = findViewById(R.id.uitestsNotationViewContainter);
        // Examples appear top to bottom in this call order.
        showBeamedNotes();
        showChordProgression();
        showEgNatural();
    }
}
