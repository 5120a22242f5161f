/*
 * Draws a tuner display: a filled band with border lines and one of three contents. It shows a
 * fixed note name if one is set. Otherwise it shows a no-sound message, or a scrolling scale of
 * note letters and ticks sliding under fixed center pointers, with cents and frequency text
 * underneath. onMeasure calls computeLayout, which derives every size from the measured height and
 * builds the pointer paths that onDraw then uses. setPitch stores the scale position and formats
 * the two text lines. The Paint and Rect objects are static, so all instances share them, and the
 * last view to initialize or measure sets their colors and sizes.
 */
package com.calrilia.guitartuner.modes.tuner;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.calrilia.eartrainingpro.R;

import app.util.AppUtils;

import music.NoteNameSystem;
import music.Pitch;

import java.util.Locale;

public class TunerIndicatorView extends View {
    private static final Paint fillPaint = new Paint();
    private static final Paint linePaint = new Paint();
    private static final Paint tickPaint = new Paint();
    private static final Paint noteTextPaint = new Paint();
    private static final Paint accidentalPaint = new Paint();
    private static final Paint indicatorPaint = new Paint();
    private static final Paint redPaint = new Paint();
    private static final Paint centsPaint = new Paint();
    private static final Paint labelPaint = new Paint();
    private static final Paint noSoundPaint = new Paint();

    int bandTop, bandBottom;

    private static final Rect textBoundsRect = new Rect();
    private static final Rect referenceBounds = new Rect();

    int indicatorHeight, noteSpacing;

    int tickLong, tickShort;

    int pointerSize;

    Path topPointer, bottomPointer;

    /**
     * offset is the pitch position in semitone units that lands at the center; noteIndex is the
     * MIDI number the ten drawn notes are counted from.
     */
    private float offset = 0;
    private int noteIndex = 0;

    /**
     * When noteName is null, this flag chooses between the no-sound message and the scrolling
     * scale.
     */
    public boolean hasPitch = false;
    private String frequencyText, centsText;
    private String centsUnit, noSoundText;
    public String noteName;

    int backgroundColor;

    int textColor;

    public TunerIndicatorView(Context context, AttributeSet attrs){
        super(context, attrs);
        initPaints();
    }

    private void initPaints() {
        int indicatorBackgroundColor = ContextCompat.getColor(getContext(), R.color.indicator_background_color);
        textColor = ContextCompat.getColor(getContext(), R.color.indicator_text_color);
        backgroundColor = AppUtils.getBackgroundColorAttr(getContext());

        fillPaint.setColor(indicatorBackgroundColor);
        fillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        linePaint.setColor(textColor);
        tickPaint.setColor(textColor);
        noteTextPaint.setTextAlign(Paint.Align.CENTER);
        noteTextPaint.setAntiAlias(true);
        noSoundPaint.setTextAlign(Paint.Align.CENTER);
        noSoundPaint.setAntiAlias(true);
        noSoundPaint.setColor(textColor);
        labelPaint.setColor(textColor);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setAntiAlias(true);
        accidentalPaint.setTextAlign(Paint.Align.CENTER);
        accidentalPaint.setAntiAlias(true);
        centsPaint.setColor(textColor);
        centsPaint.setTextAlign(Paint.Align.CENTER);
        centsPaint.setAntiAlias(true);
        centsPaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.tuner_freq_cents_text_size));

        indicatorPaint.setColor(AppUtils.getMaterialRedColor());
        indicatorPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        indicatorPaint.setAntiAlias(true);

        redPaint.setColor(Color.parseColor("#F44336"));

        centsUnit = getResources().getString(R.string.tuner_indicator_cents);
        noSoundText = getResources().getString(R.string.tuner_indicator_no_sound);
    }

    private void computeLayout(int layoutWidth, int layoutHeight) {
        int centerX = layoutWidth / 2;

        // Below the band, 2.5 text heights are reserved for the cents and frequency lines, so a
        // 300 px view with 40 px text gets a 200 px band.
        indicatorHeight = (int) (layoutHeight - 2.5f * centsPaint.getTextSize());

        linePaint.setStrokeWidth(indicatorHeight / 60.0f);
        tickPaint.setStrokeWidth(indicatorHeight / 60.0f);
        // Adjacent semitones sit a third of the width apart, so only about three notes are visible
        // at a time.
        noteSpacing = (int) (layoutWidth / 3.0f);
        // The band starts one stroke width down, so the top border line, which is drawn centered
        // on its y, is not cut off at the view edge.
        bandTop = (int) linePaint.getStrokeWidth();
        bandBottom = bandTop + indicatorHeight;
        tickLong = indicatorHeight / 5;
        tickShort = indicatorHeight / 9;
        pointerSize = indicatorHeight / 4;

        redPaint.setStrokeWidth(indicatorHeight / 60.0f);

        noteTextPaint.setTextSize(indicatorHeight / 2.0f);
        noSoundPaint.setTextSize(indicatorHeight / 2.0f);
        accidentalPaint.setTextSize(noteTextPaint.getTextSize() / 2.5f);
        // The bounds of "W" at accidental size serve as a reference box for placing accidentals
        // next to the note letter.
        accidentalPaint.getTextBounds("W", 0, 1, referenceBounds);

        labelPaint.setTextSize(indicatorHeight / 6.0f);

        // Each pointer is a triangle whose base lies on a band edge and whose tip points inward by
        // pointerSize - 1 px.
        int halfPointer = pointerSize / 2;
        topPointer = new Path();
        topPointer.moveTo(centerX - halfPointer, bandTop);
        topPointer.lineTo(centerX + halfPointer, bandTop);
        topPointer.lineTo(centerX, bandTop + pointerSize - 1);
        topPointer.lineTo(centerX - halfPointer, bandTop);
        topPointer.close();

        bottomPointer = new Path();
        bottomPointer.moveTo(centerX - halfPointer, bandBottom);
        bottomPointer.lineTo(centerX + halfPointer, bandBottom);
        bottomPointer.lineTo(centerX, bandBottom - pointerSize + 1);
        bottomPointer.lineTo(centerX - halfPointer, bandBottom);
        bottomPointer.close();
    }

    public void setPitch(float offset, int noteIndex, float freq, int cents) {
        this.offset = offset;
        this.noteIndex = noteIndex;
        hasPitch = true;

        // The frequency is formatted with one decimal in the default locale, so a comma may appear
        // as the decimal separator.
        frequencyText = String.format(Locale.getDefault(), "%.1fHz", freq);

        // A cents value of -7 gives "-7" plus the unit, and 0 gives "0" with no sign.
        String sign = "";
        if (cents > 0)
            sign += "+";
        else if (cents < 0)
            sign += "-";
        centsText = sign + Math.abs(cents) + centsUnit;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        NoteNameSystem noteNameSystem = NoteNameSystem.CDEFGAB;

        canvas.drawColor(backgroundColor);

        int width = getWidth();
        int height = getHeight();
        int cx = width / 2;

        canvas.drawRect(0, bandTop, width, bandBottom, fillPaint);

        canvas.drawLine(0, bandTop, width, bandTop, linePaint);
        canvas.drawLine(0, bandBottom, width, bandBottom, linePaint);

        // A set noteName takes priority over both the no-sound message and the pitch scale.
        if (noteName != null) {
            noteTextPaint.getTextBounds(noteName, 0, noteName.length(), textBoundsRect);
            // Offsetting the baseline by a third of the text height roughly centers the glyphs
            // vertically in the band.
            canvas.drawText(noteName, cx, bandTop + indicatorHeight / 2 + textBoundsRect.height() / 3, noteTextPaint);
        } else if (!hasPitch) {
            noSoundPaint.getTextBounds(noSoundText, 0, noSoundText.length(), textBoundsRect);
            canvas.drawText(noSoundText, cx, bandTop + indicatorHeight / 2 + textBoundsRect.height() / 3, noSoundPaint);
        } else {

            // A pitch number n lands at noteSpacing*(n - offset) + cx, so with spacing 100, cx 150
            // and offset 69.3, note 69 is drawn at x = 120, 30 px left of center.
            float rest = offset * noteSpacing;
            float positionOffset = rest - cx;

            // Ten notes are drawn, from noteIndex-5 to noteIndex+4; a negative pitch number gets
            // ticks but no label.
            for (int i = -5; i < 5; i++) {
                int pitchNumber = noteIndex + i;
                int x = (int) (noteSpacing * pitchNumber - positionOffset);
                int y;

                if (pitchNumber >= 0) {
                    Pitch p = Pitch.fromMidiSharp(pitchNumber);
                    String[] parts = p.localizedParts(noteNameSystem);

                    // parts[1] is drawn only when it is non-empty, raised beside the letter, while
                    // parts[2] is always drawn lower at the same x.
                    String note = parts[0];
                    String rightAccidental = parts[2];
                    String leftAccidental = parts[1];

                    noteTextPaint.setColor(textColor);
                    accidentalPaint.setColor(textColor);

                    noteTextPaint.getTextBounds(note, 0, note.length(), textBoundsRect);
                    y = bandTop + indicatorHeight / 2 + textBoundsRect.height() / 2;
                    canvas.drawText(note, x, y, noteTextPaint);
                    if (leftAccidental.length() > 0)
                        canvas.drawText(leftAccidental, x + textBoundsRect.width() / 2 + referenceBounds.width() / 2, y - textBoundsRect.height() + 3 * referenceBounds.height() / 4, accidentalPaint);
                    canvas.drawText(rightAccidental, x + textBoundsRect.width() / 2 + referenceBounds.width() / 2, y + referenceBounds.height() / 4, accidentalPaint);
                }

                // Draw note divider
                canvas.drawLine(x, bandTop, x, bandTop + tickLong, tickPaint);
                canvas.drawLine(x, bandBottom, x, bandBottom - tickLong, tickPaint);

                // Draw ticks for cents
                for (int u = 1; u < 10; u++) {
                    int xf = noteSpacing * u / 10 + x;
                    canvas.drawLine(xf, bandTop, xf, bandTop + tickShort, tickPaint);
                    canvas.drawLine(xf, bandBottom, xf, bandBottom - tickShort, tickPaint);
                }
            }

            // The pointers take textColor on every draw, which replaces the color set in
            // initPaints.
            indicatorPaint.setColor(textColor);
            canvas.drawPath(topPointer, indicatorPaint);
            canvas.drawPath(bottomPointer, indicatorPaint);

            if (centsText != null && frequencyText != null) {
                // The cents line sits 1.2 text heights above the bottom, and the frequency
                // baseline is the view's bottom edge.
                canvas.drawText(centsText, cx, height - 1.2f * centsPaint.getTextSize(), centsPaint);
                canvas.drawText(frequencyText, cx, height, centsPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // All sizes and pointer paths are rebuilt on every measure pass from the measured width
        // and height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int layoutHeight = getMeasuredHeight();
        computeLayout(getMeasuredWidth(), layoutHeight);
    }
}
