/*
 * A horizontally scrolling piano keyboard View that covers whole octaves of the configured range,
 * draws its keys, greys the keys being pressed and puts markers and labels on highlighted keys.
 * Touch input goes through keyAt to a key index and then to startNote, which plays the note and,
 * in answer mode, passes it to the PianoController for checking. setExercise and showAnswers fill
 * highlightedKeys, which onDraw paints. recalculate works out the geometry on each size change and
 * keeps the scroll position matched to a SmallScrollPianoView as a fraction of contentWidth.
 * saveState and restoreState carry the scroll fraction, the highlights and the answer mode across
 * recreation.
 */
package com.calrilia.eartraining.training.pianoview;

import training.TrainingIdentFragment;

import app.exercise.Exercise;
import app.exercise.Question;

import answer.Interval;
import answer.TrainingItem;

import exercise.IntervalExercise;

import music.Degree;
import music.Pitch;
import music.TrainingNote;
import music.Intervals;

import app.settings.ExercisePrefs;
import app.settings.SettingsFragment;

import app.util.AppUtils;

import app.sound.SoundPlayer;
import app.sound.SoundPlayerManager;

import app.piano.PianoKeyRenderer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PianoView extends View {

    /**
     * overlayPaint fills the translucent pressed-key rectangles, outlinePaint strokes
     * TRIANGLE_EMPTY markers, shapePaint fills the other markers and textPaint draws centred
     * labels; drawKey sets the colour of the marker paints on every call.
     */
    private final Paint overlayPaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint shapePaint = new Paint();
    private final Paint textPaint = new Paint();
    /**
     * Maps a touch pointer id to the key index it pressed down on; onTouchEvent writes it and
     * onDraw reads it to grey those keys.
     */
    Map activePointers = Collections.synchronizedMap(new HashMap());
    /**
     * Maps a pointer id to the sound stream started for it, so the matching pointer-up can
     * schedule that stream to stop.
     */
    Map pointerSounds = Collections.synchronizedMap(new HashMap());
    private SmallScrollPianoView scrollPiano;
    /**
     * Number of whole octaves drawn, not of semitones; contentWidth is this times octaveWidth.
     */
    int noteCount;
    /**
     * MIDI number of the C that starts the lowest octave; key index 0 in this view is this note,
     * so startNote adds it and toKeyIndex subtracts it.
     */
    private int firstNote;
    /**
     * Pixel width of one octave; recalculate sets it to 0 while the view has no height, and onDraw
     * then draws nothing.
     */
    private int octaveWidth;
    private PianoKeyRenderer layout;
    private int textHeight;
    private int maxScroll;
    private int contentWidth;
    /**
     * Scroll fraction from restoreState; the next recalculate applies it once and then resets it
     * to 0.
     */
    private float savedScrollRatio;
    /**
     * Key index to KeyHighlight; replaced wholesale by restoreState and handed out as-is by
     * saveState.
     */
    private HashMap highlightedKeys;
    public boolean drawn;
    private final int correctColor = 0xff00ff00;
    private final int wrongColor = 0xffff0000;
    private final int hintColor = 0xffffff00;
    public boolean answerMode = false;
    public PianoController exercise;

    /**
     * Marker size in pixels, equal to the renderer's rounded unit width (see measureText).
     */
    private int keyHeight;
    private static final Rect textBounds = new Rect();
    /**
     * A single background thread shared by all instances, used only to stop released notes after a
     * delay.
     */
    private static final ScheduledExecutorService noteStopScheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Set from PianoController.shouldSkipRoot in setExercise; pickMarker reads it.
     */
    private boolean intervalMode;
    public TrainingIdentFragment session;

    public PianoView(Context context) {
        super(context);
        init();
    }

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public enum KeyMarker {FULL_CIRCLE, TRIANGLE, TRIANGLE_RIGHT, TRIANGLE_LEFT, TRIANGLE_EMPTY}

    /**
     * Works in whole octaves, whatever the exact range ends are: a minimum in octave 3 and a
     * maximum in octave 5 give noteCount 3 and firstNote equal to the C of octave 3.
     */
    private void updateLayout() {
        Exercise exercise = session == null ? null : session.exercise;
        Pitch loNote = Pitch.fromMidiSharp(SettingsFragment.getOctaveRangeMin(getContext(), exercise));
        Pitch hiNote = Pitch.fromMidiSharp(SettingsFragment.getOctaveRangeMax(getContext(), exercise));
        noteCount = (hiNote.octave - loNote.octave) + 1;
        firstNote = new Pitch(Degree.C, loNote.octave, null).midiNumber();

        // init runs this before a small piano can be attached, so the null check is needed.
        if (scrollPiano != null)
            scrollPiano.visibleKeyCount = noteCount;
    }

    /**
     * Serializable so that highlightedKeys can be stored in the saved-state map; textColor
     * defaults to opaque black.
     */
    static public class KeyHighlight implements Serializable {
        KeyMarker marker;
        int color;
        String text;
        int textColor = 0xff000000;
    }

    /**
     * Finds the key's horizontal span inside its octave from the renderer. White keys use
     * neighbouring getKeyEdge values, and black keys use their (left, right) pair from
     * getBlackKeyBounds. For black keys the bottom y2 is the black key height, so markers sit at
     * the lower end of the black key. A negative index gives a negative remainder and falls to the
     * default case.
     */
    private void drawKey(Canvas canvas, int midiNumber, KeyHighlight key) {
        int x1 = 0;
        int y2 = getHeight();
        int x2 = 0, xm;
        int x0m = midiNumber / 12;
        switch (midiNumber % 12) {
            case 0:
                x2 = layout.getKeyEdge(0);
                break;
            case 1:
                x1 = layout.getBlackKeyBounds()[0];
                x2 = layout.getBlackKeyBounds()[1];
                y2 = layout.getBlackKeyHeight();
                break;
            case 2:
                x1 = layout.getKeyEdge(0);
                x2 = layout.getKeyEdge(1);
                break;
            case 3:
                x1 = layout.getBlackKeyBounds()[2];
                x2 = layout.getBlackKeyBounds()[3];
                y2 = layout.getBlackKeyHeight();
                break;
            case 4:
                x1 = layout.getKeyEdge(1);
                x2 = layout.getKeyEdge(2);
                break;
            case 5:
                x1 = layout.getKeyEdge(2);
                x2 = layout.getKeyEdge(3);
                break;
            case 6:
                x1 = layout.getBlackKeyBounds()[4];
                x2 = layout.getBlackKeyBounds()[5];
                y2 = layout.getBlackKeyHeight();
                break;
            case 7:
                x1 = layout.getKeyEdge(3);
                x2 = layout.getKeyEdge(4);
                break;
            case 8:
                x1 = layout.getBlackKeyBounds()[6];
                x2 = layout.getBlackKeyBounds()[7];
                y2 = layout.getBlackKeyHeight();
                break;
            case 9:
                x1 = layout.getKeyEdge(4);
                x2 = layout.getKeyEdge(5);
                break;
            case 10:
                x1 = layout.getBlackKeyBounds()[8];
                x2 = layout.getBlackKeyBounds()[9];
                y2 = layout.getBlackKeyHeight();
                break;
            case 11:
                x1 = layout.getKeyEdge(5);
                x2 = octaveWidth;
                break;
            default:
                y2 = 0;
                break;
        }
        // Midpoint of the span, shifted by whole octaves. With octaveWidth 700 and index 14 (D of
        // the second octave), x0m is 1 and xm is 700 + (edge0 + edge1) / 2.
        xm = ((x1 + x0m * octaveWidth + (x2 + x0m * octaveWidth)) / 2);

        outlinePaint.setColor(key.color);
        shapePaint.setColor(key.color);
        // Circle centred keyHeight/2 above the key bottom, at 75% of half the key height;
        // keyHeight 40 gives centre y2-20 and radius 15.
        if (key.marker == KeyMarker.FULL_CIRCLE) {
            int r = keyHeight / 2;
            canvas.drawCircle(xm, y2 - keyHeight / 2, r - (int) (r * 0.25f), shapePaint);
        } else if (key.marker == KeyMarker.TRIANGLE || key.marker == KeyMarker.TRIANGLE_EMPTY) {
            int radius = (int) (keyHeight * 0.17f);
            int underMargin = (int) (keyHeight * 0.06f);
            int x2u = xm + keyHeight / 2;
            int x1u = xm - keyHeight / 2 + radius / 2;
            Path path = new Path();
            path.moveTo(xm, (radius - keyHeight) + y2 - underMargin);
            path.lineTo(x2u - radius / 2, y2 - radius - underMargin);
            path.lineTo(x1u, y2 - radius - underMargin);
            path.close();
            canvas.drawPath(path, key.marker == KeyMarker.TRIANGLE_EMPTY ? outlinePaint : shapePaint);
        } else if (key.marker == KeyMarker.TRIANGLE_RIGHT) {
            int radius = (int) (keyHeight * 0.17f);
            int underMargin = (int) (keyHeight * 0.06f);
            int y2u = y2 - radius - underMargin;
            int x2u = xm + keyHeight / 2;
            int y1u = y2 - keyHeight + radius - underMargin;
            int x1u = xm - keyHeight / 2 + radius / 2;
            Path path = new Path();
            path.moveTo(x2u - radius / 2, (y1u + y2u) / 2f);
            path.lineTo(x1u, y2 - radius - underMargin);
            path.lineTo(x1u, y2 - keyHeight + radius - underMargin);
            path.close();
            canvas.drawPath(path, shapePaint);
        } else if (key.marker == KeyMarker.TRIANGLE_LEFT) {
            int radius = (int) (keyHeight * 0.17f);
            int underMargin = (int) (keyHeight * 0.06f);
            int y2u = y2 - radius - underMargin;
            int x2u = xm + keyHeight / 2;
            int y1u = y2 - keyHeight + radius - underMargin;
            int x1u = xm - keyHeight / 2 + radius / 2;
            Path path = new Path();
            path.moveTo(x1u, (y1u + y2u) / 2f);
            path.lineTo(x2u - radius / 2, y2 - radius - underMargin);
            path.lineTo(x2u - radius / 2, y2 - keyHeight + radius - underMargin);
            path.close();
            canvas.drawPath(path, shapePaint);
        }

        // Longer labels get a smaller height value: more than 4 characters use 2/3, 3 or 4
        // characters use 4/5. Only the baseline offset uses this value; the paint's text size
        // stays as measureText set it.
        if (key.text != null && key.text.length() > 0) {
            textPaint.setColor(key.textColor);
            int textHeight = this.textHeight;
            if (key.text.length() > 4)
                textHeight = textHeight * 2 / 3;
            else if (key.text.length() > 2)
                textHeight = textHeight * 4 / 5;
            // Baseline half a text height below the marker centre, which centres the digits
            // vertically on the marker.
            canvas.drawText(key.text, xm, y2 - keyHeight / 2 + textHeight / 2, textPaint);
        }
    }

    // Root pitch of the question: the first melody note for tonal melodies, otherwise the given note
    private TrainingNote resolveNote(Pitch note, TrainingItem choiceNote, Exercise exercise) {
        // For other exercise types the given note is used unchanged.
        Pitch rootNote = exercise.getType() == Exercise.TrainingType.TONAL_MELODIES ? (Pitch) choiceNote.getNotes(note, exercise).get(0) : note;
        return new TrainingNote(rootNote.midiNumber());
    }

    /**
     * Precedence: a right-answer marker outside interval mode is always an empty triangle. Tonal
     * melodies also get an empty triangle. Harmonic interval exercises get a left triangle when
     * descending and a right triangle otherwise. Every other case gets a filled triangle.
     */
    private KeyMarker pickMarker(TrainingItem choiceNote, Exercise exercise, boolean rightAnswer) {
        if (!intervalMode && rightAnswer)
            return KeyMarker.TRIANGLE_EMPTY;
        if (exercise.getType() == Exercise.TrainingType.TONAL_MELODIES) {
            return KeyMarker.TRIANGLE_EMPTY;
        } else if (exercise.getType() == Exercise.TrainingType.INTERVALS) {
            if (((IntervalExercise) exercise).isHarmonic()) {
                return ((Interval) choiceNote).getKeyType() == Intervals.Direction.DESCENDING ? KeyMarker.TRIANGLE_LEFT : KeyMarker.TRIANGLE_RIGHT;
            }
        }
        return KeyMarker.TRIANGLE;
    }

    /**
     * Inverse of noteX/noteRight. x and y are content coordinates and the result is a key index
     * counted from x=0. Black keys are tested first, and only above the black key height; strict
     * inequalities send exact borders to the white key. Example: octaveWidth 700, unit width 100,
     * x=1450 below the black keys gives x_note 50, base 24, white slot 0 and so index 24. A white
     * slot of 7 or more leaves midiAdd at -1, one below the octave's C.
     */
    private int keyAt(int x, int y) {
        int x_note = x % octaveWidth;
        int midiNumber = x / octaveWidth * 12; // octave midi number
        int midiAdd = -1;
        int height = layout.getBlackKeyHeight();
        if (y < height) {
            // getBlackKeyBounds holds (left, right) pairs; pair i is the i-th black key of the
            // octave, and the switch maps i to semitones 1, 3, 6, 8, 10.
            for (int i = 0; i < layout.getBlackKeyBounds().length / 2; i++) {
                if (x_note > layout.getBlackKeyBounds()[2 * i] && x_note < layout.getBlackKeyBounds()[2 * i + 1]) {
                    switch (i) {
                        case 0:
                            midiAdd = 1;
                            break;
                        case 1:
                            midiAdd = 3;
                            break;
                        case 2:
                            midiAdd = 6;
                            break;
                        case 3:
                            midiAdd = 8;
                            break;
                        case 4:
                            midiAdd = 10;
                    }
                    break;
                }
            }
        }
        if (midiAdd < 0) {
            switch (x_note / Math.round(layout.getUnitWidth())) {
                case 0:
                    midiAdd = 0;
                    break;
                case 1:
                    midiAdd = 2;
                    break;
                case 2:
                    midiAdd = 4;
                    break;
                case 3:
                    midiAdd = 5;
                    break;
                case 4:
                    midiAdd = 7;
                    break;
                case 5:
                    midiAdd = 9;
                    break;
                case 6:
                    midiAdd = 11;
                    break;
            }
        }
        return midiNumber + midiAdd;
    }

    /**
     * Converts an absolute MIDI number to the index used for drawing and highlightedKeys; notes
     * below firstNote give negative indices.
     */
    private int toKeyIndex(TrainingNote pitch) {
        return pitch.midi - firstNote;
    }

    // Left x coordinate of the key with the given index
    private int noteX(int midiNumber) {
        int xdelta = 0;
        switch (midiNumber % 12) {
            case 0:
                xdelta = 0;
                break;
            case 1:
                xdelta = layout.getBlackKeyBounds()[0];
                break;
            case 2:
                xdelta = layout.getKeyEdge(0);
                break;
            case 3:
                xdelta = layout.getBlackKeyBounds()[2];
                break;
            case 4:
                xdelta = layout.getKeyEdge(1);
                break;
            case 5:
                xdelta = layout.getKeyEdge(2);
                break;
            case 6:
                xdelta = layout.getBlackKeyBounds()[4];
                break;
            case 7:
                xdelta = layout.getKeyEdge(3);
                break;
            case 8:
                xdelta = layout.getBlackKeyBounds()[6];
                break;
            case 9:
                xdelta = layout.getKeyEdge(4);
                break;
            case 10:
                xdelta = layout.getBlackKeyBounds()[8];
                break;
            case 11:
                xdelta = layout.getKeyEdge(5);
                break;
        }
        return midiNumber / 12 * octaveWidth + xdelta;
    }

    /**
     * Takes the larger of the preferred width (height times the width factor times 7 white keys)
     * and an even share of the view width, so the keys never leave empty space. Height 200, factor
     * 0.5 and width 1080 with 3 octaves give max(700, 360) = 700.
     */
    private int computeOctaveWidth(int width, int height) {
        return (int) Math.round(Math.max(height * ExercisePrefs.getPianoKeyWidthFactor(getContext()) * 7.0f, width / (float) noteCount));
    }

    /**
     * Right edge counterpart of noteX; B ends at the octave boundary, octaveWidth.
     */
    private int noteRight(int midiNumber) {
        int xdelta = 0;
        switch (midiNumber % 12) {
            case 0:
                xdelta = layout.getKeyEdge(0);
                break;
            case 1:
                xdelta = layout.getBlackKeyBounds()[1];
                break;
            case 2:
                xdelta = layout.getKeyEdge(1);
                break;
            case 3:
                xdelta = layout.getBlackKeyBounds()[3];
                break;
            case 4:
                xdelta = layout.getKeyEdge(2);
                break;
            case 5:
                xdelta = layout.getKeyEdge(3);
                break;
            case 6:
                xdelta = layout.getBlackKeyBounds()[5];
                break;
            case 7:
                xdelta = layout.getKeyEdge(4);
                break;
            case 8:
                xdelta = layout.getBlackKeyBounds()[7];
                break;
            case 9:
                xdelta = layout.getKeyEdge(5);
                break;
            case 10:
                xdelta = layout.getBlackKeyBounds()[9];
                break;
            case 11:
                xdelta = octaveWidth;
                break;
        }
        return midiNumber / 12 * octaveWidth + xdelta;
    }

    /**
     * White keys are drawn as two rectangles: r1 is the narrow upper strip between neighbouring
     * black keys and r2 is the full width below the black key height. Black keys need only r1. C,
     * E, F and B use a white-key edge where no black key borders them.
     */
    private void drawHighlight(Canvas canvas, int midiNumber, int color) {
        Rect r1 = null;
        Rect r2 = null;
        int y2 = getHeight();
        overlayPaint.setColor(color);
        // setColor also sets the alpha from the colour, so the translucency must be applied after
        // it.
        overlayPaint.setAlpha(150);
        int x0m = midiNumber / 12;
        switch (midiNumber % 12) {
            case 0:
                r1 = new Rect(0, 0, layout.getBlackKeyBounds()[0], layout.getBlackKeyHeight());
                r2 = new Rect(0, layout.getBlackKeyHeight(), layout.getKeyEdge(0), y2);
                break;
            case 1:
                r1 = new Rect(layout.getBlackKeyBounds()[0], 0, layout.getBlackKeyBounds()[1], layout.getBlackKeyHeight());
                break;
            case 2:
                r1 = new Rect(layout.getBlackKeyBounds()[1], 0, layout.getBlackKeyBounds()[2], layout.getBlackKeyHeight());
                r2 = new Rect(layout.getKeyEdge(0), layout.getBlackKeyHeight(), layout.getKeyEdge(1), y2);
                break;
            case 3:
                r1 = new Rect(layout.getBlackKeyBounds()[2], 0, layout.getBlackKeyBounds()[3], layout.getBlackKeyHeight());
                break;
            case 4:
                r1 = new Rect(layout.getBlackKeyBounds()[3], 0, layout.getKeyEdge(2), layout.getBlackKeyHeight());
                r2 = new Rect(layout.getKeyEdge(1), layout.getBlackKeyHeight(), layout.getKeyEdge(2), y2);
                break;
            case 5:
                r1 = new Rect(layout.getKeyEdge(2), 0, layout.getBlackKeyBounds()[4], layout.getBlackKeyHeight());
                r2 = new Rect(layout.getKeyEdge(2), layout.getBlackKeyHeight(), layout.getKeyEdge(3), y2);
                break;
            case 6:
                r1 = new Rect(layout.getBlackKeyBounds()[4], 0, layout.getBlackKeyBounds()[5], layout.getBlackKeyHeight());
                break;
            case 7:
                r1 = new Rect(layout.getBlackKeyBounds()[5], 0, layout.getBlackKeyBounds()[6], layout.getBlackKeyHeight());
                r2 = new Rect(layout.getKeyEdge(3), layout.getBlackKeyHeight(), layout.getKeyEdge(4), y2);
                break;
            case 8:
                r1 = new Rect(layout.getBlackKeyBounds()[6], 0, layout.getBlackKeyBounds()[7], layout.getBlackKeyHeight());
                break;
            case 9:
                r1 = new Rect(layout.getBlackKeyBounds()[7], 0, layout.getBlackKeyBounds()[8], layout.getBlackKeyHeight());
                r2 = new Rect(layout.getKeyEdge(4), layout.getBlackKeyHeight(), layout.getKeyEdge(5), y2);
                break;
            case 10:
                r1 = new Rect(layout.getBlackKeyBounds()[8], 0, layout.getBlackKeyBounds()[9], layout.getBlackKeyHeight());
                break;
            case 11:
                r1 = new Rect(layout.getBlackKeyBounds()[9], 0, octaveWidth, layout.getBlackKeyHeight());
                r2 = new Rect(layout.getKeyEdge(5), layout.getBlackKeyHeight(), octaveWidth, y2);
                break;
        }
        // Rectangles are built in octave-local coordinates and shifted here by whole octaves.
        if (r1 != null) {
            r1.offset(x0m * octaveWidth, 0);
            canvas.drawRect(r1, overlayPaint);
        }
        if (r2 != null) {
            r2.offset(x0m * octaveWidth, 0);
            canvas.drawRect(r2, overlayPaint);
        }
    }

    private void init() {
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        // Filled later by putKey and read by onDraw.
        highlightedKeys = new HashMap();

        overlayPaint.setAlpha(100);
        overlayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(AppUtils.dpToPx(2, getContext()));
        shapePaint.setAntiAlias(true);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);

        // Octave range first; the renderer gets its sizes only in recalculate, once the view has a
        // height.
        updateLayout();

        layout = new PianoKeyRenderer(getContext(), true);
    }

    /**
     * Scrolls this view and reports the position to the small piano as a fraction of contentWidth;
     * the small piano must be attached before this runs.
     */
    private void scrollPianoTo(int position) {
        scrollTo(position, 0);
        scrollPiano.setViewRegionPosRatio((float) position / contentWidth);
    }

    /**
     * The label is only built for exercises where isInOrderNonTonal holds, and then it accumulates
     * order numbers: a key already showing "1" that is put again with 3 shows "1,3" and keeps its
     * earlier marker, while the new colour replaces the old. Otherwise the label stays null and
     * only the marker is drawn.
     */
    private void putKey(int midiKey, int color, int text, KeyMarker marker) {
        String keyText = "";
        KeyHighlight hKey = new KeyHighlight();
        hKey.color = color;
        hKey.marker = marker;
        if (exercise.isInOrderNonTonal()) {
            KeyHighlight oldKey = (KeyHighlight) highlightedKeys.get(midiKey);
            if (oldKey != null) {
                keyText = oldKey.text + ",";
                hKey.marker = oldKey.marker;
            }
            keyText += text;

            hKey.text = keyText;
        }
        highlightedKeys.put(midiKey, hKey);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int xmin = getScrollX();
        int xmax = getScrollX() + width;

        if (octaveWidth <= 0)
            return;

        // Example: octaveWidth 700, scrollX 1000, width 1080 gives octaves 1 to 2.
        int from = (xmin / octaveWidth);
        int to = (xmax / octaveWidth);

        for (int i = from; i <= to && i < noteCount; i++) {
            int x1 = i * octaveWidth;
            layout.drawKeys(canvas, x1);
        }

        Iterator it = activePointers.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            drawHighlight(canvas, (int) pair.getValue(), Color.GRAY);
        }

        it = highlightedKeys.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            drawKey(canvas, (int) pair.getKey(), (KeyHighlight) pair.getValue());
        }

        drawn = true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        refreshLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            final int action = event.getActionMasked();
            final int index = event.getActionIndex();
            final int id = event.getPointerId(index);
            int x = (int) event.getX(index) + getScrollX();
            int y = (int) event.getY(index) + getScrollY();
            if (activePointers.containsKey(id)) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
                    SoundPlayer.StreamHandle soundHandle = (SoundPlayer.StreamHandle) pointerSounds.get(id);
                    if (soundHandle != null) {
                        final Context appContext = getContext().getApplicationContext();
                        // Stopping is delayed by 300 ms on the scheduler thread so a short tap
                        // still sounds; the application context is captured because the task may
                        // run after the view is gone.
                        noteStopScheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                SoundPlayerManager.getInstance(appContext).getSoundPlayer().stopNote(soundHandle);
                            }
                        }, 300, TimeUnit.MILLISECONDS);
                    }
                    activePointers.remove(id);
                    invalidate();
                }
            } else {
                if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_POINTER_DOWN) {
                    int midiNumber = keyAt(x, y);
                    activePointers.put(id, midiNumber);

                    SoundPlayer.StreamHandle hSound = startNote(midiNumber);
                    if (hSound != null)
                        pointerSounds.put(id, hSound);
                    invalidate();
                }
            }
        }
        return true;
    }

    /**
     * The parameter is a key index; adding firstNote gives the absolute note. Sound plays when no
     * controller is set, when the view is not in answer mode, or while the controller reports
     * isIncomplete. In answer mode the note is checked as well: a correct result ends answer mode,
     * and a result that is not correct but flagged complete adds a hint-coloured circle numbered
     * getAnswerCount() + 1. The handle may be null.
     */
    public SoundPlayer.StreamHandle startNote(int midiNumber) {
        int midiNumber2 = firstNote + midiNumber;
        TrainingNote note = new TrainingNote(midiNumber2);
        SoundPlayer.StreamHandle hSound = null;
        if (exercise == null || !answerMode || exercise.isIncomplete()) {
            hSound = SoundPlayerManager.getInstance(getContext()).getSoundPlayer()
                    .playNote(Pitch.fromMidiByKey(note.midi, true));
        }
        if (exercise != null && answerMode) {
            PianoController.Result fb = exercise.checkAnswer(note);
            if (fb.correct) {
                answerMode = false;
            } else if (fb.complete) {
                putKey(midiNumber, hintColor, exercise.getAnswerCount() + 1, KeyMarker.FULL_CIRCLE);
            }
        }
        return hSound;
    }

    /**
     * intervalMode must be set before pickMarker runs, because the marker choice depends on it.
     * The old highlights are cleared and the root is marked with label 1; answer mode is then
     * switched on and the view scrolls to the root.
     */
    public void setExercise(Pitch note, TrainingItem choiceNote, Exercise exercise) {
        TrainingNote rootNote = resolveNote(note, choiceNote, exercise);
        intervalMode = PianoController.shouldSkipRoot(exercise);

        highlightedKeys.clear();
        putKey(toKeyIndex(rootNote), correctColor, 1, pickMarker(choiceNote, exercise, true));
        answerMode = true;
        scrollToNote(rootNote, choiceNote);
    }

    /**
     * The keys must match those written by saveState. The scroll fraction waits until the next
     * recalculate, and the stored highlight map becomes the live one.
     */
    public void restoreState(Map stateMap) {
        savedScrollRatio = (Float) stateMap.get("SAVED_STATE_SCROLLRATIO");
        highlightedKeys = (HashMap) stateMap.get("SAVED_STATE_COLLORED_KEYS");
        answerMode = (boolean) stateMap.get("SAVED_STATE_ANSWER_MODE");
    }

    /**
     * Scroll position is saved as a fraction of contentWidth so it survives a different width
     * after recreation; the live highlight map is stored, not a copy.
     */
    public HashMap saveState() {
        HashMap map = new HashMap();
        map.put("SAVED_STATE_SCROLLRATIO", getScrollX() / (float) contentWidth);
        map.put("SAVED_STATE_COLLORED_KEYS", highlightedKeys);
        map.put("SAVED_STATE_ANSWER_MODE", answerMode);

        return map;
    }


    /**
     * ANY centres the root key in the view. ASCENDING puts the root's left edge near the left
     * side, keeping half a white key of margin, and descending does the same for its right edge on
     * the right side. Example for ANY: noteX 1400, noteRight 1500, width 1080 gives 910. The
     * result is clamped to start at 0 and end at maxScroll.
     */
    public void scrollToNote(TrainingNote rootNote, TrainingItem choiceNote) {
        int scrollPos = 0;

        int w = getWidth();
        if (rootNote == null || choiceNote == null) {
            scrollPos = 0;
        } else if (choiceNote.getKeyType() == Intervals.Direction.ANY) {
            scrollPos = ((noteX(toKeyIndex(rootNote)) + noteRight(toKeyIndex(rootNote))) / 2) - w / 2;
        } else {
            if (choiceNote.getKeyType() == Intervals.Direction.ASCENDING) {
                scrollPos = noteX(toKeyIndex(rootNote)) - layout.getKeyEdge(0) / 2;
            } else { // descending
                scrollPos = noteRight(toKeyIndex(rootNote)) - w + layout.getKeyEdge(0) / 2;
            }
        }

        scrollPos = scrollPos < 0 ? 0 : Math.min(scrollPos, maxScroll);

        scrollPianoTo(scrollPos);

        invalidate();
    }

    /**
     * Leaves answer mode and marks each answer note with a numbered circle in the correct colour.
     * Only the first answer note, and only if it equals the root, gets the direction marker from
     * pickMarker. When it does not, the root is added separately with label 1. wrongAnswer indexes
     * choices, and a negative value means no wrong answer. Reads session.question, so session must
     * be set.
     */
    public void showAnswers(TrainingNote rootNote, Exercise exercise, List<TrainingNote> answerNotes, List<TrainingNote> choices, int wrongAnswer) {
        Question q = session.question;
        boolean exactFound = false;
        int n = 1;
        answerMode = false;
        highlightedKeys.clear();
        for (TrainingNote nm : answerNotes) {
            KeyMarker marker = KeyMarker.FULL_CIRCLE;
            if (!exactFound && n == 1 && nm.equals(rootNote)) {
                exactFound = true;
                marker = pickMarker(q.getChoice(), exercise, false);
            }
            putKey(toKeyIndex(nm), correctColor, n++, marker);
        }
        if (!exactFound) {
            // Show correct answer
            putKey(toKeyIndex(rootNote), correctColor, 1, pickMarker(q.getChoice(), exercise, true));
        }
        if (wrongAnswer >= 0) {
            // Mark the wrong answer: recolor the label of an already shown key, otherwise add a marker
            TrainingNote key = (TrainingNote) choices.get(wrongAnswer);
            if (answerNotes.contains(key)) {
                KeyHighlight h = (KeyHighlight) highlightedKeys.get(toKeyIndex(key));
                h.textColor = wrongColor;
            } else {
                putKey(toKeyIndex(key), wrongColor, wrongAnswer + 2, KeyMarker.FULL_CIRCLE);
            }
        }
    }


    /**
     * Called with a fraction from the small piano. It scrolls with scrollTo instead of
     * scrollPianoTo, so the position is not echoed back. Example: contentWidth 2100 and 0.5 give
     * 1050, clamped to a maxScroll of 1020.
     */
    public void setNewScrollPosRatio(float newPos) {
        float realPos = contentWidth * newPos;
        int x;
        if ((int) realPos > maxScroll)
            x = maxScroll;
        else if ((int) realPos < 0)
            x = 0;
        else
            x = (int) realPos;
        scrollTo(x, 0);
    }

    public void setSmallScrollPiano(SmallScrollPianoView v) {
        scrollPiano = v;
    }

    /**
     * recalculate must come first, because measureText reads the unit width that the renderer gets
     * from layout.layout.
     */
    public void refreshLayout() {
        recalculate();
        measureText();
    }

    /**
     * When the content width changes, scrollX is scaled by new over old width to keep the same
     * part of the keyboard in view: 2100 to 2800 with scrollX 300 gives 400. A pending restored
     * fraction takes priority and is used once. On the first layout the old width is 0, so no
     * scroll happens.
     */
    private void recalculate() {
        int width = getWidth();
        int height = getHeight();
        if (height <= 0) {
            octaveWidth = 0;
            return;
        }
        octaveWidth = computeOctaveWidth(width, height);
        int newContentWidth = octaveWidth * noteCount;
        float scrollRatio = 0;
        if (contentWidth != 0)
            scrollRatio = newContentWidth / (float) contentWidth;
        contentWidth = newContentWidth;
        maxScroll = contentWidth - width;
        if (savedScrollRatio > 0) {
            int x = Math.min(maxScroll, (int) (savedScrollRatio * contentWidth));
            scrollPianoTo(x);
            savedScrollRatio = 0;
        } else {
            if (scrollRatio != 0) {
                int x = (int) (getScrollX() * scrollRatio);
                x = Math.min(maxScroll, x);
                scrollPianoTo(x);
            }
        }
        invalidate();
        maxScroll = contentWidth - width;
        if (scrollPiano != null)
            scrollPiano.setViewRegionWidthRatio(width / (float) contentWidth);
        layout.layout(height, octaveWidth);
    }

    /**
     * Text size is 2/5 of the marker size; the height of "00" gives the vertical offset drawKey
     * uses to centre labels. A unit width of 100 gives keyHeight 100 and text size 40.
     */
    private void measureText() {
        keyHeight = Math.round(layout.getUnitWidth());
        textPaint.setTextSize(keyHeight * 2 / 5);
        textPaint.getTextBounds("00".toCharArray(), 0, 2, textBounds);
        textHeight = textBounds.height();
    }

}
