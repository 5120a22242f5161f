package com.calrilia.notationlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import app.notation.BarlineElement;
import app.notation.NoteSymbol;
import app.notation.builder.AccidentalSign;
import app.notation.builder.NotationBuilder;
import music.AnswerSequence;
import music.Clef;
import music.Degree;
import music.Meter;
import music.NoteDuration;
import music.KeySignature;
import music.Pitch;
import music.TiedNote;

/**
 * Native graphics mode makes Canvas write real pixels, which inkPixels counts.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotationViewTest {
    /**
     * The view is laid out at the same size as the bitmap it is drawn into.
     */
    private static final int W = 800, H = 300;

    private final Context context = RuntimeEnvironment.getApplication();

    /** Clef, key signature, notes with accidentals, a red note, a chord, a rest and a barline. */
    private Staff buildStaff() {
        NotationBuilder builder = NotationBuilder.createWithOptions(context, Clef.TREBLE,
                new KeySignature(true, Pitch.NOTE_D_4), null);
        builder.addNote(Pitch.NOTE_E_4, null);
        builder.addNote(Pitch.parse("Bb4"), null);
        // Pure red has red channel 255, so this note adds no ink.
        builder.addNote(Pitch.NOTE_G_4, Color.RED);
        builder.addChord(Arrays.asList(Pitch.NOTE_G_4, Pitch.NOTE_C_4, Pitch.NOTE_E_4), null);
        builder.addRestElement(TiedNote.WHOLE, null, false, true);
        builder.score.addElement(new BarlineElement());
        return builder.score;
    }

    /**
     * Exact measure specs and a layout give the view its size; drawing depends on it.
     */
    private static NotationView sized(NotationView view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(W, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(H, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, W, H);
        return view;
    }

    /**
     * Ink is any pixel whose red channel is below 128: black strokes count, the white ground and
     * pure red do not.
     */
    private static int inkPixels(NotationView view) {
        Bitmap bitmap = Bitmap.createBitmap(W, H, Bitmap.Config.ARGB_8888);
        // A new ARGB_8888 bitmap is transparent with red 0, which would all count as ink without
        // this fill.
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        int ink = 0;
        for (int x = 0; x < W; x++)
            for (int y = 0; y < H; y++)
                if (Color.red(bitmap.getPixel(x, y)) < 128)
                    ink++;
        return ink;
    }

    @Test
    public void drawsStaffBuiltByNotationBuilder() {
        NotationView view = sized(new NotationView(context));
        view.scrollTop = 120;
        view.scrollMin = 40;
        view.layout = buildStaff();

        // The threshold shows a whole staff was drawn, not just a few stray pixels.
        assertTrue(inkPixels(view) > 1000);
    }

    @Test
    public void drawsWithoutScrollSizesSet() {
        NotationView view = sized(new NotationView(context));
        // scrollTop and scrollMin keep their defaults here.
        view.layout = buildStaff();

        assertTrue(inkPixels(view) > 1000);
    }

    @Test
    public void staffSurvivesSaveAndRestore() {
        NotationView view = sized(new NotationView(context));
        view.scrollTop = 60;
        view.scrollMin = 40;
        view.layout = buildStaff();
        int ink = inkPixels(view);

        Parcel parcel = Parcel.obtain();
        // Written, then rewound to the start before reading, as the system does with saved state.
        view.onSaveInstanceState().writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        NotationView restored = sized(new NotationView(context));
        // The restored view never gets a layout assigned; its staff can come only from the saved
        // state.
        restored.onRestoreInstanceState(NotationView.SavedState.CREATOR.createFromParcel(parcel));
        parcel.recycle();

        // Restore copies scrollTop exactly.
        assertEquals(60f, restored.scrollTop, 0f);
        // the red answer note keeps its colour (red pixels are not counted as ink)
        assertEquals(ink, inkPixels(restored));
    }

    @Test
    public void tapOnHotspotFiresItsListener() {
        NotationBuilder builder = NotationBuilder.create(context, Clef.TREBLE);
        NoteSymbol first = builder.addNote(Pitch.NOTE_C_4, null);
        NoteSymbol second = builder.addNote(Pitch.NOTE_G_4, null);
        int[] clicks = new int[1];
        builder.score.addHotspot(first, second, true, true, v -> clicks[0]++);
        NotationView view = sized(new NotationView(context));
        view.layout = builder.score;
        // Drawing once fills the symbols' bounds that the tap point below is computed from.
        inkPixels(view);

        // Midpoint between the two notes, so the tap falls inside the hotspot spanning them.
        float x = (first.bounds.left + second.bounds.right) / 2;
        float y = (first.bounds.top + first.bounds.bottom) / 2;
        long now = SystemClock.uptimeMillis();
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        // A touch at (1, 1) is outside the hotspot and must not fire again, so the count stays at
        // 1.
        view.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));

        assertEquals(1, clicks[0]);
    }

    @Test
    public void accidentalsAreShownAgainstTheKeySignature() {
        NotationBuilder builder = NotationBuilder.createWithOptions(context, Clef.TREBLE,
                new KeySignature(true, Pitch.NOTE_D_4), null);
        assertEquals(AccidentalSign.NONE, builder.resolveAccidental(Pitch.NOTE_FSHARP_4, 0));
        assertEquals(AccidentalSign.NATURAL, builder.resolveAccidental(Pitch.NOTE_C_4, 0));
        // A second C4 needs no sign: the natural shown earlier still applies.
        assertEquals(AccidentalSign.NONE, builder.resolveAccidental(Pitch.NOTE_C_4, 0));
        assertEquals(AccidentalSign.FLAT, builder.resolveAccidental(Pitch.parse("Bb4"), 0));
        // a new line starts again from the key signature: the flat of the B is gone
        builder.applyKeySignatures();
        // After applyKeySignatures the earlier natural is forgotten, so C4 needs it again.
        assertEquals(AccidentalSign.NATURAL, builder.resolveAccidental(Pitch.NOTE_C_4, 0));
        assertEquals(AccidentalSign.NONE, builder.resolveAccidental(Pitch.NOTE_B_4, 0));
    }

    @Test
    public void keySignatureIsDrawnInEveryClef() {
        Clef[] clefs = {Clef.TREBLE, Clef.FRENCH_VIOLIN, Clef.TREBLE_8VB, Clef.BARITONE_F, Clef.BASS, Clef.SUBBASS,
                Clef.SOPRANO, Clef.MEZZO_SOPRANO, Clef.ALTO, Clef.TENOR, Clef.BARITONE_C};
        for (Clef clef : clefs) {
            NotationBuilder builder = NotationBuilder.createWithOptions(context, clef,
                    new KeySignature(false, Pitch.NOTE_C_4), null);
            // Each clef's base pitch keeps the note on that clef's staff.
            builder.addNote(clef.getBasePitch(), null);
            NotationView view = sized(new NotationView(context));
            view.layout = builder.score;
            assertTrue(inkPixels(view) > 0);
        }
    }

    @Test
    public void rhythmGetsABarlineAfterEveryFullBar() {
        NotationBuilder builder = new NotationBuilder();
        builder.createSingleStaff(context);
        builder.addClef(new Meter(2, 4), 0);
        Pitch quarter = new Pitch(Degree.A, 4, null, NoteDuration.QUARTER, false);
        AnswerSequence rhythm = new AnswerSequence(new Meter(2, 4));
        // In 2/4: quarter + quarter fill bar one, the half fills bar two, quarter + eighth +
        // eighth fill bar three, so three barlines.
        rhythm.addSteps(Arrays.asList(quarter, quarter, TiedNote.HALF, quarter, TiedNote.EIGHTH, TiedNote.EIGHTH));
        builder.addElements(rhythm, true, true);

        int barlines = 0;
        // All the barlines are counted among the elements of bars.get(0).
        for (Object element : ((Bar) builder.score.bars.get(0)).elements)
            if (element instanceof BarlineElement)
                barlines++;
        assertEquals(3, barlines);
        NotationView view = sized(new NotationView(context));
        view.layout = builder.score;
        assertTrue(inkPixels(view) > 0);
    }
}
