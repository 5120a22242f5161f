package com.calrilia.eartraining.training.pianoviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.view.MotionEventCompat;

import com.calrilia.eartraining.generators.IntervalGenerator;
import com.calrilia.eartraining.generators.NoteSequencer;
import com.calrilia.eartraining.questions.IntervalQuestion;
import com.calrilia.eartraining.questions.Question;
import com.calrilia.eartraining.questions.QuestionHolder;
import com.calrilia.eartraining.settings.AppSettings;
import com.calrilia.eartraining.settings.DisplayScale;
import com.calrilia.eartraining.sound.SoundManager;
import com.calrilia.eartraining.sound.playback.SoundHandle;
import com.calrilia.eartraining.training.TrainingSession;
import com.calrilia.eartraining.utils.AppNavigator;

import music.theory.model.Interval;
import music.theory.model.Note;
import music.theory.model.Pitch;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * View for piano representation
 */
public class PianoView extends View {

    /**
     * Relative scroll position restored from saved state; it is applied once on the next layout
     * and then reset to 0.
     */
    private float savedScrollRatio;
    /**
     * Marks by key index relative to baseNote. This map object is what saveState returns, so it
     * must stay Serializable.
     */
    private HashMap<Integer, KeyMark> markedKeys;
    private final Paint overlayPaint = new Paint();
    private final Paint outlinePaint = new Paint();
    private final Paint fillPaint = new Paint();
    private int maxScrollX;
    private final Paint labelPaint = new Paint();
    private int viewHeight;
    private int viewWidth;
    private int keySize;
    private int labelHeight;
    public boolean drawn;
    private boolean intervalQuestion;
    private int keyWidth;
    private int keyCount;
    private int baseNote;
    private int scrollRangeWidth;
    private SmallScrollPianoView smallViewForPiano;
    private KeyLayout keyLayout;
    public PianoListener pianoListener;
    public TrainingSession trainingSession;
    /**
     * Written from touch events and read in onDraw, so both maps are synchronized. A pointer in
     * this map is a key held down.
     */
    Map<Integer, Integer> touchPointerId2NoteMap = Collections.synchronizedMap(new HashMap<>());
    Map<Integer, SoundHandle> touchPointerId2TonePlayed = Collections.synchronizedMap(new HashMap<>());
    public boolean answerMode = false;
    private static final Rect textBounds = new Rect();

    /** The shape of the mark drawn on the keyboard for questions and answers */
    public enum KeyShape {
        FULL_CIRCLE,
        TRIANGLE,
        TRIANGLE_RIGHT,
        TRIANGLE_LEFT,
        TRIANGLE_EMPTY
    }

    /**
     * Represents a mark drawn on a keyboard key
     */
    public static class KeyMark implements Serializable {
        int fillColor;
        int labelColor = Color.BLACK;
        KeyShape shape;
        String label;
    }

    public PianoView(Context context) {
        super(context);
        initPaints();
    }

    public PianoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Restores a previously saved state.
     * @param asi Saved state
     */
    public void restoreState(Map<String, Object> asi) {
        savedScrollRatio = (float) asi.get("SAVED_STATE_SCROLLRATIO");
        markedKeys = (HashMap<Integer, KeyMark>) asi.get("SAVED_STATE_COLLORED_KEYS");
        answerMode = (boolean) asi.get("SAVED_STATE_ANSWER_MODE");
    }

    /**
     * Saves some fields about current piano view state to enable restoring of it.
     * @return State
     */
    public HashMap<String, Object> saveState() {
        HashMap<String, Object> returnBundle = new HashMap<>();
        // Saved as a ratio rather than pixels, so the position still holds if the key width
        // changes. Dividing by a zero scrollRangeWidth gives NaN or infinity.
        returnBundle.put("SAVED_STATE_SCROLLRATIO", (float) this.getScrollX() / scrollRangeWidth);
        returnBundle.put("SAVED_STATE_COLLORED_KEYS", markedKeys);
        returnBundle.put("SAVED_STATE_ANSWER_MODE", answerMode);
        return returnBundle;
    }

    private void initPaints() {
        // Software rendering is forced for every drawing call on this view.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        markedKeys = new HashMap<>();
        overlayPaint.setAlpha(100);
        overlayPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        outlinePaint.setAntiAlias(true);
        outlinePaint.setStyle(Paint.Style.STROKE);
        outlinePaint.setStrokeWidth(AppNavigator.dpToPx(2, getContext()));
        fillPaint.setAntiAlias(true);
        labelPaint.setAntiAlias(true);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        keyLayout = new KeyLayout(getContext(), true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // keyWidth is 0 until the view has a height, and the tile division below would fail.
        if (keyWidth <= 0) {
            return;
        }
        // One tile is one octave, keyWidth wide. Only tiles that overlap the visible area are
        // drawn; with keyWidth 700 and scrollX 1500, drawing starts at tile 2.
        int firstTile = getScrollX() / keyWidth;
        int lastTile = (getScrollX() + viewWidth) / keyWidth;
        for (int i = firstTile; i <= lastTile && i < keyCount; i++) {
            int keyLeft = i * keyWidth;
            keyLayout.drawOctave(canvas, keyLeft);
        }
        // Pressed keys are shaded before the marks are drawn, so the marks stay on top.
        for (Map.Entry<Integer, Integer> entry : touchPointerId2NoteMap.entrySet()) {
            highlightKeyRects(canvas, entry.getValue(), Color.GRAY);
        }
        for (Map.Entry<Integer, KeyMark> entry : markedKeys.entrySet()) {
            drawKey(canvas, entry.getKey(), entry.getValue());
        }
        drawn = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int newHeight = getMeasuredHeight();
        int newWidth = getMeasuredWidth();
        // Also handles the case when previous height/width was nonzero, but now it is 0 (not shown anymore)
        if ((newHeight != viewHeight) || (newWidth != viewWidth)) {
            viewHeight = newHeight;
            viewWidth = newWidth;
            // These checks are to protect against gigantic dimension values which may cause problems
            if ((newHeight > 0) && (newWidth > 0) && (newHeight < 16000000) && (newWidth < 16000000)) {
                recomputeLayout();
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isEnabled()) {
            int action = MotionEventCompat.getActionMasked(event);
            int index = MotionEventCompat.getActionIndex(event);
            int pointerId = event.getPointerId(index);
            // Touch coordinates are moved into content space by adding the scroll offset, so they
            // match the key geometry.
            int x = (int) MotionEventCompat.getX(event, index) + getScrollX();
            int y = (int) MotionEventCompat.getY(event, index) + getScrollY();
            // A pointer already holding a key only waits for its release. A second down event for
            // the same id is ignored.
            if (touchPointerId2NoteMap.containsKey(pointerId)) {
                if ( (action == MotionEvent.ACTION_UP) || (action == MotionEvent.ACTION_POINTER_UP) ) {
                    SoundHandle tonePlayed = touchPointerId2TonePlayed.get(pointerId);
                    if (tonePlayed != null) {
                        final SoundHandle finalToPlay = tonePlayed;
                        final Context appContext = getContext().getApplicationContext();
                        // The tone stops 300 ms after release so short taps are still heard. A new
                        // single-thread pool is created for each release and shut down once the stop has run.
                        ScheduledExecutorService stopScheduler = Executors.newScheduledThreadPool(1);
                        stopScheduler.schedule(new Runnable() {
                            @Override
                            public void run() {
                                SoundManager.getInstance(appContext).getPlayer().stop(finalToPlay);
                            }
                        }, 300, TimeUnit.MILLISECONDS);
                        stopScheduler.shutdown();
                    }
                    touchPointerId2NoteMap.remove(pointerId);
                    // Clears the highlighting immediately; the tone is stopped after a short delay
                    invalidate();
                }
            } else {
                if ( (action == MotionEvent.ACTION_DOWN) || (action == MotionEvent.ACTION_POINTER_DOWN) ) {
                    int note = keyAtPosition(x, y);
                    // The note is stored before checkAnswerKey, so the key is shaded even if the
                    // answer check changes state.
                    touchPointerId2NoteMap.put(pointerId, note);
                    SoundHandle playHandle = checkAnswerKey(note);
                    if (playHandle != null) {
                        touchPointerId2TonePlayed.put(pointerId, playHandle);
                    }
                    invalidate();
                }
            }
        }
        // Every event is consumed, even when the view is disabled, so touches never reach the
        // views behind it.
        return true;
    }

    /**
     * Checks if pressed key is correct answer. This works only in answer mode.
     * @param note Pressed note
     * @return Handle of a sound played if any
     */
    public SoundHandle checkAnswerKey(int note) {
        // note is relative to the lowest piano pitch. Adding baseNote gives the absolute pitch
        // number.
        Pitch toneIndex = new Pitch(baseNote + note);
        SoundHandle playHandle = null;
        // In answer mode the key is played only if the listener allows it
        if ( (pianoListener == null) || !answerMode || pianoListener.playsKeysInAnswerMode() ) {
            playHandle = SoundManager.getInstance(getContext()).getPlayer().play(Note.fromPitchNumber(toneIndex.number, true));
        }
        if ( (pianoListener != null) && answerMode) {
            PianoListener.KeyCheckResult checkResult = pianoListener.checkKey(toneIndex);
            if (checkResult.correct) {
                // Correct answer
                answerMode = false;
            } else {
                if (checkResult.wrong) {
                    // Incorrect answer
                    markKey(note, Color.YELLOW, pianoListener.getAnswerCount() + 1, KeyShape.FULL_CIRCLE);
                }
            }
        }
        return playHandle;
    }

    /**
     * Sets the question to be answered on the keyboard
     * @param question New question
     */
    public void setQuestion(Note key, NoteSequencer noteSequencer, Question question) {
        Pitch note = toNotePosition(key, noteSequencer, question);
        // This must be set before pickMarkerShape, which reads it.
        intervalQuestion = PianoListener.isIntervalQuestion(question);
        markedKeys.clear();
        // The question note is marked 1 before answer mode is enabled. For non-interval questions
        // the marker is always TRIANGLE_EMPTY.
        markKey(keyIndexOf(note), Color.GREEN, 1, pickMarkerShape(noteSequencer, question, true));
        answerMode = true;
        scrollToNote(note, noteSequencer);
    }

    /**
     * Converts a question key to note position on piano. This only affects tonal melodies question for which only first note is marked
     * @param key Key of a question
     * @param noteSequencer Sequences notes for a question
     * @param question A question
     * @return Note position on piano
     */
    private Pitch toNotePosition(Note key, NoteSequencer noteSequencer, Question question) {
        if (question.getType() == Question.Type.TONAL_MELODIES) {
            // Only the first generated note of a tonal melody is marked.
            key = noteSequencer.getNotes(key, question).get(0);
        }
        return new Pitch(key.getPitchNumber());
    }

    private KeyShape pickMarkerShape(NoteSequencer noteSequencer, Question question, boolean isQuestion) {
        KeyShape shape = KeyShape.TRIANGLE;
        // In a question that is not an interval question, the question marker is always empty. A
        // non-interval answer still falls through to the type checks.
        if (! intervalQuestion && isQuestion) {
            return KeyShape.TRIANGLE_EMPTY;
        } else if (question.getType() == Question.Type.TONAL_MELODIES) {
            shape = KeyShape.TRIANGLE_EMPTY;
        } else if ( (question.getType() == Question.Type.INTERVALS) && ((IntervalQuestion) question).hasDirection() ) {
            // A directed interval question expects an IntervalGenerator here, or the cast fails.
            if (((IntervalGenerator) noteSequencer).getIntervalDirection() == Interval.Direction.DESCENDING) {
                shape = KeyShape.TRIANGLE_LEFT;
            } else {
                shape = KeyShape.TRIANGLE_RIGHT;
            }
        }
        return shape;
    }

    /** Converts a position in view to corresponding piano note index.
     * @param x x position
     * @param y y position
     * @return Piano note index
     */
    private int keyAtPosition(int x, int y) {

        // x is in content space. tile is the octave and xInCycle is the offset inside it; with
        // keyWidth 700 and x 1550, the tile is 2 and the offset 150.
        int tile = x / keyWidth;
        int xInCycle = x -  (tile * keyWidth);

        int remainder = -1; // -1 Means that this is not a black key
        // Test upper part (above y of lower edges of black keys)
        if (y < keyLayout.getBlackKeyHeight()) {
            int i = 0;
            // getBlackKeyEdges holds left and right edge pairs for the five black keys. If no pair
            // matches, i ends at 5 and no case applies, so the touch falls through to the white
            // keys.
            while (i < keyLayout.getBlackKeyEdges().length / 2) {
                if ((xInCycle > keyLayout.getBlackKeyEdges()[2 * i]) && (xInCycle < keyLayout.getBlackKeyEdges()[2 * i + 1])) {
                    break;
                }
                i++;
            }
            switch (i) {
                case 4:
                    remainder = 10; // A sharp
                    break;
                case 3:
                    remainder = 8; // G sharp
                    break;
                case 2:
                    remainder = 6; // F sharp
                    break;
                case 1:
                    remainder = 3; // D sharp
                    break;
                case 0:
                    remainder = 1; // C sharp
                    break;
            }
        }
        if (remainder < 0) {
            // Determine whitekey index within octave
            switch(xInCycle / Math.round(keyLayout.getWhiteKeyWidth())) {
                case 0:
                    remainder = 0; // C, index in octave 0
                    break;
                case 1:
                    remainder = 2; // D, index in octave 1
                    break;
                case 2:
                    remainder = 4; // E, index in octave 2
                    break;
                case 3:
                    remainder = 5; // F, index in octave 3
                    break;
                case 4:
                    remainder = 7; // G, index in octave 4
                    break;
                case 5:
                    remainder = 9; // A, index in octave 5
                    break;
                case 6:
                    remainder = 11; // B, index in octave 6
                    break;
            }

        }
        // Returns a semitone index from the lowest key, for example tile 2 with remainder 6 gives
        // 30.
        return tile * 12 + remainder;
    }

    /**
     * @return Piano index corresponding to a note
     */
    private int keyIndexOf(Pitch note) {
        // A negative result means the note is below the lowest key shown.
        return note.number - baseNote;
    }

    /**
     * Returns the x position at which left edge of a key should be.
     * @param keyIndex key index
     * @return x position
     */
    private int keyLeftEdge(int keyIndex) {
        // Left edges come from the layout edges of the key within its octave, shifted by whole
        // octaves. Offset 0, the C, starts at the tile edge.
        int keyIndexCycle = keyIndex / 12;
        int keyIndexOffset = keyIndex % 12;
        int minXPosInitialOctave = 0; // Initial estimate of x, to be adjusted by offset depending on key index
        int x = minXPosInitialOctave + keyIndexCycle * keyWidth;
        switch(keyIndexOffset) {
            case 1:
                x += keyLayout.getBlackKeyEdges()[0];
                break;
            case 2:
                x += keyLayout.getWhiteKeyEdge(0);
                break;
            case 3:
                x += keyLayout.getBlackKeyEdges()[2];
                break;
            case 4:
                x += keyLayout.getWhiteKeyEdge(1);
                break;
            case 5:
                x += keyLayout.getWhiteKeyEdge(2);
                break;
            case 6:
                x += keyLayout.getBlackKeyEdges()[4];
                break;
            case 7:
                x += keyLayout.getWhiteKeyEdge(3);
                break;
            case 8:
                x += keyLayout.getBlackKeyEdges()[6];
                break;
            case 9:
                x += keyLayout.getWhiteKeyEdge(4);
                break;
            case 10:
                x += keyLayout.getBlackKeyEdges()[8];
                break;
            case 11:
                x += keyLayout.getWhiteKeyEdge(5);
                break;
        }
        return x;
    }

    /**
     * Returns the x position at which right edge of a key should be.
     * @param keyIndex key index
     * @return x position
     */
    private int keyRightEdge(int keyIndex) {
        // Right edge counterpart of keyLeftEdge. The B, offset 11, ends at the tile edge.
        int keyIndexCycle = keyIndex / 12;
        int keyIndexOffset = keyIndex % 12;
        int maxXPosInitialOctave = 0; // Initial estimate of x, to be adjusted by offset depending on key index
        int x = maxXPosInitialOctave + keyIndexCycle * keyWidth;
        switch(keyIndexOffset) {
            case 1:
                x += keyLayout.getBlackKeyEdges()[1];
                break;
            case 2:
                x += keyLayout.getWhiteKeyEdge(1);
                break;
            case 3:
                x += keyLayout.getBlackKeyEdges()[3];
                break;
            case 4:
                x += keyLayout.getWhiteKeyEdge(2);
                break;
            case 5:
                x += keyLayout.getWhiteKeyEdge(3);
                break;
            case 6:
                x += keyLayout.getBlackKeyEdges()[5];
                break;
            case 7:
                x += keyLayout.getWhiteKeyEdge(4);
                break;
            case 8:
                x += keyLayout.getBlackKeyEdges()[7];
                break;
            case 9:
                x += keyLayout.getWhiteKeyEdge(5);
                break;
            case 10:
                x += keyLayout.getBlackKeyEdges()[9];
                break;
            case 11:
                x += keyWidth;
                break;
            case 0:
                x += keyLayout.getWhiteKeyEdge(0);
        }
        return x;
    }

    /**
     * Computes the width of one keyboard tile from the view size.
     * @param viewWidth Width of the view
     * @param viewHeight Height of the view
     */
    private int computeKeyWidth(int viewWidth, int viewHeight) {
        float hw = 7.0f;
        // A tile is at least 7 times the scaled height wide, and wide enough for all octaves to
        // fill the view. The wider of the two is used, so the keyboard scrolls once the first
        // exceeds the second.
        return Math.round(Math.max((float) viewHeight * DisplayScale.getScale(getContext()) * hw,
                (float) viewWidth / keyCount));
    }

    private void updateLabelSize() {
        keySize = Math.round(keyLayout.getWhiteKeyWidth());
        // Label text is 2/5 of a white key width. The height of "00" is measured for vertical
        // centering.
        labelPaint.setTextSize(keySize * 2 / 5);
        labelPaint.getTextBounds("00".toCharArray(),0, 2, textBounds);
        labelHeight = textBounds.height();
    }

    /**
     * Draws a key on the piano.
     * @param canvas Drawing canvas
     */
    private void drawKey(Canvas canvas, int keyIndex, KeyMark keyMark) {
        int keyIndexCycle = keyIndex / 12;
        int keyIndexOffset = keyIndex % 12;
        int xPosStart = 0;
        int xPosEnd = 0;
        int y = 0;
        switch(keyIndexOffset) {
            case 0:
                xPosStart = 0;
                xPosEnd = keyLayout.getWhiteKeyEdge(0);
                // The bottom of the mark is the bottom of the key: the view height for white keys,
                // the black key height for black keys.
                y = viewHeight;
                break;
            case 1:
                xPosStart = keyLayout.getBlackKeyEdges()[0];
                xPosEnd = keyLayout.getBlackKeyEdges()[1];
                y = keyLayout.getBlackKeyHeight();
                break;
            case 2:
                xPosStart = keyLayout.getWhiteKeyEdge(0);
                xPosEnd = keyLayout.getWhiteKeyEdge(1);
                y = viewHeight;
                break;
            case 3:
                xPosStart = keyLayout.getBlackKeyEdges()[2];
                xPosEnd = keyLayout.getBlackKeyEdges()[3];
                y = keyLayout.getBlackKeyHeight();
                break;
            case 4:
                xPosStart = keyLayout.getWhiteKeyEdge(1);
                xPosEnd = keyLayout.getWhiteKeyEdge(2);
                y = viewHeight;
                break;
            case 5:
                xPosStart = keyLayout.getWhiteKeyEdge(2);
                xPosEnd = keyLayout.getWhiteKeyEdge(3);
                y = viewHeight;
                break;
            case 6:
                xPosStart = keyLayout.getBlackKeyEdges()[4];
                xPosEnd = keyLayout.getBlackKeyEdges()[5];
                y = keyLayout.getBlackKeyHeight();
                break;
            case 7:
                xPosStart = keyLayout.getWhiteKeyEdge(3);
                xPosEnd = keyLayout.getWhiteKeyEdge(4);
                y = viewHeight;
                break;
            case 8:
                xPosStart = keyLayout.getBlackKeyEdges()[6];
                xPosEnd = keyLayout.getBlackKeyEdges()[7];
                y = keyLayout.getBlackKeyHeight();
                break;
            case 9:
                xPosStart = keyLayout.getWhiteKeyEdge(4);
                xPosEnd = keyLayout.getWhiteKeyEdge(5);
                y = viewHeight;
                break;
            case 10:
                xPosStart = keyLayout.getBlackKeyEdges()[8];
                xPosEnd = keyLayout.getBlackKeyEdges()[9];
                y = keyLayout.getBlackKeyHeight();
                break;
            case 11:
                xPosStart = keyLayout.getWhiteKeyEdge(5);
                xPosEnd = keyWidth;
                y = viewHeight;
                break;
        }
        xPosStart += keyWidth * keyIndexCycle;
        xPosEnd += keyWidth * keyIndexCycle;
        int cx = (xPosStart + xPosEnd) / 2;

        outlinePaint.setColor(keyMark.fillColor);
        fillPaint.setColor(keyMark.fillColor);

        if (keyMark.shape == KeyShape.FULL_CIRCLE) {
            int radius = keySize / 2;
            // The circle is 75% of half a key width, leaving a margin inside the key.
            int finalRadius = radius - (int) ((float) radius * 0.25f);
            canvas.drawCircle(cx, y - keySize / 2, finalRadius, fillPaint);
        } else if ( (keyMark.shape == KeyShape.TRIANGLE) || (keyMark.shape == KeyShape.TRIANGLE_EMPTY) ) {

            // Upward triangle
            int turboHeight = (int) ((float) keySize * 0.17f);
            int triangleFromBottomMargin = (int) ((float) keySize * 0.06f);
            int radius = turboHeight / 2;
            int offsetY = y - turboHeight - triangleFromBottomMargin;
            int offsetTurboX = (keySize / 2 - radius);
            int turboX1 = cx - offsetTurboX;
            int turboX3 = cx + offsetTurboX;
            int turboY0 = y - keySize + turboHeight - triangleFromBottomMargin;

            Path path = new Path();
            path.moveTo(cx, turboY0);
            path.lineTo(turboX3, offsetY);
            path.lineTo(turboX1, offsetY);
            path.close();
            canvas.drawPath(path, keyMark.shape == KeyShape.TRIANGLE ? fillPaint : outlinePaint);

        } else if (keyMark.shape == KeyShape.TRIANGLE_RIGHT) {

            // Triangle pointing right
            int turboHeight = (int) ((float) keySize * 0.17f);
            int triangleFromBottomMargin = (int) ((float) keySize * 0.06f);
            int radius = turboHeight / 2;
            int turboY1 = y - turboHeight - triangleFromBottomMargin;
            int turboX1 = cx + keySize / 2;
            int turboX2 = cx - keySize / 2 + radius;
            int turboX3 = cx - keySize / 2 + radius;
            int turboY0 = y - keySize + turboHeight - triangleFromBottomMargin;

            Path path = new Path();
            path.moveTo(turboX1 - radius, (float) (turboY0 + turboY1) / 2.0f);
            path.lineTo(turboX2, turboY1);
            path.lineTo(turboX3, turboY0);
            path.close();
            canvas.drawPath(path, fillPaint);

        } else if (keyMark.shape == KeyShape.TRIANGLE_LEFT) {

            // Triangle pointing left
            int turboHeight = (int) ((float) keySize * 0.17f);
            int triangleFromBottomMargin = (int) ((float) keySize * 0.06f);
            int radius = turboHeight / 2;
            int turboY1 = y - turboHeight - triangleFromBottomMargin;
            int turboX1 = cx + keySize / 2;
            int turboX3 = cx - keySize / 2 + radius;
            int turboY0 = y - keySize + turboHeight - triangleFromBottomMargin;

            Path path = new Path();
            path.moveTo(turboX3, (float) (turboY0 + turboY1) / 2.0f);
            path.lineTo(turboX1 - radius, turboY1);
            path.lineTo(turboX1 - radius, turboY0);
            path.close();
            canvas.drawPath(path, fillPaint);

        }

        // Various extra information can be shown on circle label
        if ((keyMark.label != null) && ( keyMark.label.length() > 0)) {
            labelPaint.setColor(keyMark.labelColor);
            int h = labelHeight;
            // Longer labels, joined by markKey, get a smaller height offset so they stay centered.
            if (keyMark.label.length() > 4) {
                h = h * 2 / 3;
            } else if (keyMark.label.length() > 2) {
                h = h * 4 / 5;
            }
            canvas.drawText(keyMark.label, cx, y - keySize / 2 + h / 2, labelPaint);
        }
    }

    /**
     * Mark key on given position with given label.
     *
     * @param note       Requested note (within piano range 0..size)
     * @param fillColor  Fill color
     * @param label      Key label
     * @param keyShape   Shape of the key to draw
     */
    private void markKey(int note, int fillColor, int label, KeyShape keyShape) {
        KeyMark keyMark = new KeyMark();
        keyMark.fillColor = fillColor;
        keyMark.shape = keyShape;
        // pianoListener must be set here, or this line fails.
        if (pianoListener.showsKeyLabels()) {
            // Labels of marks on the same key are joined, the first mark's shape is kept
            KeyMark oldKeyMark =  markedKeys.get(note);
            String prefix = "";
            if (oldKeyMark != null) {
                // Labels are joined as "1,3" and the first mark's shape is kept. Without labels, a
                // new mark replaces the old one.
                prefix = oldKeyMark.label + ",";
                keyMark.shape = oldKeyMark.shape;
            }
            keyMark.label = prefix + label;
        }
        markedKeys.put(note, keyMark);
    }

    /**
     * Computes new scroll range, preserving current relative scroll position
     */
    private void updateScrollRange() {
        if (viewHeight <= 0) {
            // View does not have size for key drawing yet
            keyWidth = 0;
            return;
        }
        keyWidth = computeKeyWidth(viewWidth, viewHeight);
        int newRangeWidth = keyWidth * keyCount;
        float scaleRatio = 0.0f;
        // The old range is 0 before the first layout, so the ratio stays 0 and no rescaling
        // happens.
        if (scrollRangeWidth != 0) {
            scaleRatio = (float) newRangeWidth / (float) scrollRangeWidth;
        }
        scrollRangeWidth = newRangeWidth;
        maxScrollX = scrollRangeWidth - viewWidth;
        // A restored ratio takes priority over rescaling and is used only once.
        if (savedScrollRatio > 0) {
            int xForKey = (int) ((float) scrollRangeWidth * savedScrollRatio);
            // Only the upper bound is clamped; maxScrollX is negative when all keys fit in the
            // view.
            int finalX = Math.min(maxScrollX, xForKey);
            scrollToPosition(finalX);
            savedScrollRatio = 0;
        } else if (scaleRatio != 0.0f) {
            int x = (int) ((float) getScrollX() * scaleRatio);
            int finalX = Math.min(maxScrollX, x);
            scrollToPosition(finalX);
        }
        invalidate();
        maxScrollX = scrollRangeWidth - viewWidth;
        if (smallViewForPiano != null) {
            // The small view shows the visible fraction of the whole range, for example 1080/2100.
            smallViewForPiano.setViewRegionWidth((float) viewWidth / scrollRangeWidth);
        }
        // The layout is resized last, so any edges read in the scroll code above still have the
        // old geometry.
        keyLayout.setSize(viewHeight, keyWidth);
    }

    /**
     * Scrolls so as to show a given note.
     * @param position Piano position of the note which should be shown
     */
    public void scrollToNote(Pitch position, NoteSequencer noteSequencer) {
        int xPosition = 0;
        if ( (position != null) && (noteSequencer != null) ) {
            Interval.Direction direction = noteSequencer.getDirection();
            // ANY centers the key. ASCENDING shows the key near the left edge, leaving room above
            // it. Other directions place it near the right edge.
            if (direction == Interval.Direction.ANY) {
                xPosition = (keyLeftEdge(keyIndexOf(position)) +
                        keyRightEdge(keyIndexOf(position))) / 2 - viewWidth / 2;
            } else if (direction == Interval.Direction.ASCENDING) {
                xPosition = keyLeftEdge(keyIndexOf(position)) - (keyLayout.getWhiteKeyEdge(0) / 2);
            } else {
                xPosition = keyRightEdge(keyIndexOf(position)) - viewWidth + (keyLayout.getWhiteKeyEdge(0) / 2);
            }
        }
        // Keep the position within the scroll range
        if (xPosition < 0) {
            xPosition = 0;
        } else if (xPosition > maxScrollX) {
            xPosition = maxScrollX;
        }
        scrollToPosition(xPosition);
        invalidate();
    }

    private void scrollToPosition(int xPosition) {
        scrollTo(xPosition, 0);
        // smallViewForPiano must be set before any scroll, or this line fails.
        smallViewForPiano.setViewRegionPosRatio((float) xPosition / (float) scrollRangeWidth);
    }

    /**
     * Shows keyboard answers to a question
     * @param key Note of the question
     * @param question A question
     * @param correctNotes Correct notes for the question
     * @param choiceNotes Notes of the answer choices
     * @param selectedIndex Index of selected button
     */
    public void showAnswerHighlights(Pitch key, Question question, List<Pitch> correctNotes, List<Pitch> choiceNotes, int selectedIndex) {
        // Correct notes are marked green with increasing numbers; the first one, if it is the question note, gets the question marker.
        // A selected note that is not among the correct ones is marked red.
        QuestionHolder qh = trainingSession.questionHolder;
        int index = 1;
        boolean markedOne = false;
        answerMode = false;
        markedKeys.clear();
        for (Pitch note : correctNotes) {
            KeyShape keyShape;
            if ( (index == 1) && note.equals(key)) {
                markedOne = true;
                keyShape = pickMarkerShape(qh.getNoteSequencer(), question, false);
            } else {
                keyShape = KeyShape.FULL_CIRCLE;
            }
            // index is incremented after each correct note, so the labels count 1, 2, 3 in list
            // order.
            markKey (keyIndexOf(note), Color.GREEN, index++, keyShape);
        }
        if (! markedOne) {
            // If the question note is not the first correct note, it gets its own marker with
            // label 1.
            markKey(keyIndexOf(key), Color.GREEN, 1, pickMarkerShape(qh.getNoteSequencer(), question,true));
        }
        if (selectedIndex >= 0) {
            // selectedIndex indexes choiceNotes. Wrong picks are labelled selectedIndex + 2.
            Pitch chosenNote = choiceNotes.get(selectedIndex);
            if (correctNotes.contains(chosenNote)) {
                KeyMark mark = markedKeys.get(keyIndexOf(chosenNote));
                // A correct pick keeps its green mark and only its label turns red.
                mark.labelColor = Color.RED;
            } else {
                markKey(keyIndexOf(chosenNote), Color.RED, selectedIndex + 2, KeyShape.FULL_CIRCLE);
            }
        }
    }

    /**
     * Highlights a pressed key with a translucent overlay.
     *
     * @param canvas Canvas
     * @param keyIndex Key by which to display highlights
     * @param color Color to use
     */
    private void highlightKeyRects(Canvas canvas, int keyIndex, int color) {
        overlayPaint.setColor(color);
        // Alpha is set after the color, because setColor also sets alpha.
        overlayPaint.setAlpha(150);
        int keyIndexCycle = keyIndex / 12;
        int keyIndexOffset = keyIndex % 12;
        Rect rectBlackKey = null;
        Rect rectWhiteKey = null;
        switch (keyIndexOffset) {
            case 0:
                // White keys are shaded in two rectangles: the narrow part between black keys, and
                // the full width below the black key height.
                rectBlackKey = new Rect(
                        0,
                        0,
                        keyLayout.getBlackKeyEdges()[0], keyLayout.getBlackKeyHeight());
                rectWhiteKey = new Rect(
                        0,
                        keyLayout.getBlackKeyHeight(),
                        keyLayout.getWhiteKeyEdge(0), viewHeight);
                break;
            case 1:
                rectBlackKey = new Rect(
                        keyLayout.getBlackKeyEdges()[0],
                        0,
                        keyLayout.getBlackKeyEdges()[1], keyLayout.getBlackKeyHeight());
                break;
            case 2:
                rectBlackKey = new Rect(
                        keyLayout.getBlackKeyEdges()[1],
                        0,
                        keyLayout.getBlackKeyEdges()[2], keyLayout.getBlackKeyHeight());
                rectWhiteKey = new Rect(
                        keyLayout.getWhiteKeyEdge(0),
                        keyLayout.getBlackKeyHeight(),
                        keyLayout.getWhiteKeyEdge(1), viewHeight);
                break;
            case 3:
                rectBlackKey = new Rect(
                        keyLayout.getBlackKeyEdges()[2],
                        0,
                        keyLayout.getBlackKeyEdges()[3], keyLayout.getBlackKeyHeight());
                break;
            case 4:
                rectBlackKey = new Rect(
                        keyLayout.getBlackKeyEdges()[3],
                        0,
                        keyLayout.getWhiteKeyEdge(2), keyLayout.getBlackKeyHeight()
                        );
                rectWhiteKey = new Rect(
                        keyLayout.getWhiteKeyEdge(1),
                        keyLayout.getBlackKeyHeight(),
                        keyLayout.getWhiteKeyEdge(2), viewHeight
                        );
                break;
            case 5:
                rectBlackKey = new Rect(
                        keyLayout.getWhiteKeyEdge(2),
                        0,
                        keyLayout.getBlackKeyEdges()[4], keyLayout.getBlackKeyHeight());
                rectWhiteKey = new Rect(
                        keyLayout.getWhiteKeyEdge(2),
                        keyLayout.getBlackKeyHeight(),
                        keyLayout.getWhiteKeyEdge(3), viewHeight
                );
                break;
            case 6:
                rectBlackKey = new Rect(
                        keyLayout.getBlackKeyEdges()[4],
                        0,
                        keyLayout.getBlackKeyEdges()[5], keyLayout.getBlackKeyHeight()
                        );
                break;
            case 7:
                rectBlackKey = new Rect(
                        keyLayout.getBlackKeyEdges()[5],
                        0,
                        keyLayout.getBlackKeyEdges()[6], keyLayout.getBlackKeyHeight()
                        );
                rectWhiteKey = new Rect(
                        keyLayout.getWhiteKeyEdge(3),
                        keyLayout.getBlackKeyHeight(),
                        keyLayout.getWhiteKeyEdge(4), viewHeight
                );
                break;
            case 8:
                rectBlackKey = new Rect(
                        keyLayout.getBlackKeyEdges()[6],
                        0,
                        keyLayout.getBlackKeyEdges()[7], keyLayout.getBlackKeyHeight());
                break;
            case 9:
                rectBlackKey = new Rect(
                        keyLayout.getBlackKeyEdges()[7],
                        0,
                        keyLayout.getBlackKeyEdges()[8], keyLayout.getBlackKeyHeight()
                        );
                rectWhiteKey = new Rect(
                        keyLayout.getWhiteKeyEdge(4),
                        keyLayout.getBlackKeyHeight(),
                        keyLayout.getWhiteKeyEdge(5), viewHeight
                );
                break;
            case 10:
                rectBlackKey = new Rect(
                        keyLayout.getBlackKeyEdges()[8],
                        0,
                        keyLayout.getBlackKeyEdges()[9], keyLayout.getBlackKeyHeight()
                        );
                break;
            case 11:
                rectBlackKey = new Rect(
                        keyLayout.getBlackKeyEdges()[9],
                        0,
                        keyWidth, keyLayout.getBlackKeyHeight()
                        );
                rectWhiteKey = new Rect(
                        keyLayout.getWhiteKeyEdge(5),
                        keyLayout.getBlackKeyHeight(),
                        keyWidth, viewHeight
                );
                break;
        }
        if (rectBlackKey != null) {
            rectBlackKey.offset(keyWidth * keyIndexCycle, 0);
            canvas.drawRect(rectBlackKey, overlayPaint);
        }
        if (rectWhiteKey != null) {
            rectWhiteKey.offset(keyWidth * keyIndexCycle, 0);
            canvas.drawRect(rectWhiteKey, overlayPaint);
        }
    }

    /**
     * Keyboard dimensions depend on keyboard range and view size, so we may need to recompute them after some settings have changed.
     */
    public void recomputeLayout() {
        // The settings are read first, because updateScrollRange depends on keyCount, and
        // updateLabelSize needs the new layout.
        keyCount = AppSettings.getPianoOctaves(getContext());
        baseNote = AppSettings.getPianoLowestPitch(getContext()).number;
        updateScrollRange();
        updateLabelSize();
    }

    /**
     * Sets new scroll position controlled by a separate view.
     * @param newScrollPosRatio new relative scroll position
     */
    public void setNewScrollPosRatio(float newScrollPosRatio) {
        // Unlike scrollToPosition, this does not inform the small view, since the small view is
        // the one sending the value.
        int newScrollX = (int) ((float) scrollRangeWidth * newScrollPosRatio);
        if (newScrollX > maxScrollX) {
            newScrollX = maxScrollX;
        } else if (newScrollX < 0) {
            newScrollX = 0;
        }
        scrollTo(newScrollX, 0);
    }

    /**
     * Sets small view for piano object for value synchronization.
     * @param view View for piano
     */
    public void setSmallScrollPiano(SmallScrollPianoView view) {
        this.smallViewForPiano = view;
    }
}
